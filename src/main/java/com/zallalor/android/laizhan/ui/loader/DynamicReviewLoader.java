/*
 * Loads one page of reviews of a dynamic, selected by server id and time string, through
 * DynamicManager. Each loader fetches PAGE_SIZE rows from its fixed start index, and ListLoader
 * clears isHasMore when fewer rows come back.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class DynamicReviewLoader extends ListLoader<SDynamicReviewsModel> {

    final String mServerid;
    final String mTime;

    public DynamicReviewLoader(Context context, String serverid, String time, int startIndex) {
        super(context, startIndex);
        mServerid = serverid;
        mTime = time;
    }

    @Override
    SResponseModel request() {
        return DynamicManager.getInstance().findDynamicReviews(mServerid, mTime, mStartIndex, PAGE_SIZE);
    }
}
