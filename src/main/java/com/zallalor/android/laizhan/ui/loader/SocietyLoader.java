/*
 * Loads all societies in one request through AccountManager, from index 0 up to ALL rows with null
 * as the first argument; a failed response becomes an empty list.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SSocietyModel;

public class SocietyLoader extends ListLoader<SSocietyModel> {

    public SocietyLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        return AccountManager.getInstance().findSocietyByStart(null, 0, ALL);
    }
}
