/*
 * Loads one page of dynamics for a server id through DynamicManager, PAGE_SIZE rows from the start
 * index. The index is final, so each further page needs a new loader.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class DynamicLoader extends ListLoader<DynamicModel> {

    final String mServerid;

    public DynamicLoader(Context context, String serverid, int startIndex) {
        super(context, startIndex);
        mServerid = serverid;
    }

    @Override
    SResponseModel request() {
        return DynamicManager.getInstance().findDynamic(mServerid, mStartIndex, PAGE_SIZE);
    }
}
