/*
 * Loads all gratuity types in one unpaged request through GratuityManager, from index 0 up to ALL
 * rows; a null or failed response reaches the caller as an empty list.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager;
import com.zallalor.android.laizhan.model.SGratuitypeModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class GiftTypeLoader extends ListLoader<SGratuitypeModel> {

    public GiftTypeLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        return GratuityManager.getInstance().findGratuityTypeByStart(0, ALL);
    }
}
