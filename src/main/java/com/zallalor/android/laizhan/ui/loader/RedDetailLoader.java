/*
 * Loads the signed-in user's red records from MerchantManager in one call keyed by server id, with
 * no paging arguments. When nobody is signed in, the request is skipped and ListLoader delivers an
 * empty list.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.merchantmanager.MerchantManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class RedDetailLoader extends ListLoader<SRedDetailModel> {

    /**
     * Start index 0 only satisfies ListLoader's constructor, since request never reads it.
     */
    public RedDetailLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        return user == null ? null : MerchantManager.getInstance().findAppUserRedRecord(user.serverid);
    }
}
