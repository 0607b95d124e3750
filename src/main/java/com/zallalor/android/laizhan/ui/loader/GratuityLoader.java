package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.model.SResponseModel;

/**
 * Loads the signed-in user's whole gratuity record in one request, keyed by the user's server id,
 * with BOTH as the direction. With nobody signed in, no request is made: the null response makes
 * ListLoader deliver an empty list.
 */
public class GratuityLoader extends ListLoader<SGratuityRecordModel> {

    /** Gifts both sent and received. */
    static final int BOTH = 0;

    public GratuityLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        return user == null ? null : GratuityManager.getInstance().findGraRecordByStart(user.serverid, BOTH, 0, ALL);
    }
}
