/*
 * Loads all stores for one match and city code in a single request through CommonManager, from
 * index 0 up to ALL rows. Both keys are fixed at construction, so a different city needs a new
 * loader.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SStoreModel;

public class StoreLoader extends ListLoader<SStoreModel> {

    final String mMatchId;
    final String mCityCode;

    public StoreLoader(Context context, String matchId, String cityCode) {
        super(context, 0);
        mMatchId = matchId;
        mCityCode = cityCode;
    }

    @Override
    SResponseModel request() {
        return CommonManager.getInstance().findStoreByStart(mMatchId, mCityCode, 0, ALL);
    }
}
