/*
 * Loads the cities for one match in a single request, from index 0 up to ALL rows. The match id is
 * fixed when the loader is built, so another match needs a new loader.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class CityLoader extends ListLoader<SCityModel> {

    final String mMatchId;

    public CityLoader(Context context, String matchId) {
        super(context, 0);
        mMatchId = matchId;
    }

    @Override
    SResponseModel request() {
        return CommonManager.getInstance().findCityByStart(mMatchId, 0, ALL);
    }
}
