/*
 * Loads every gratuity of one type in a single request from index 0 up to ALL rows. The type
 * string is fixed at construction, so another type needs a new loader.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager;
import com.zallalor.android.laizhan.model.SGratuityModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class GiftLoader extends ListLoader<SGratuityModel> {

    final String mType;

    public GiftLoader(Context context, String type) {
        super(context, 0);
        mType = type;
    }

    @Override
    SResponseModel request() {
        return GratuityManager.getInstance().findGratuityByStart(mType, 0, ALL);
    }
}
