/*
 * Loads one page of reviews of the given account through AccountManager, PAGE_SIZE rows from the
 * start index.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SReviewsModel;

public class ReviewLoader extends ListLoader<SReviewsModel> {

    /**
     * Must not be null, because request reads its serverid on the loader's thread without a check.
     */
    final SAccountModel mUser;

    public ReviewLoader(Context context, SAccountModel user, int startIndex) {
        super(context, startIndex);
        mUser = user;
    }

    @Override
    SResponseModel request() {
        return AccountManager.getInstance().findReviewsByStart(mUser.serverid, mStartIndex, PAGE_SIZE);
    }
}
