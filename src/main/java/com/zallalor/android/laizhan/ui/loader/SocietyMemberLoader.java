/*
 * Loads every member of the signed-in user's society in one request from index 0 up to ALL rows.
 * The society is read from the current user at load time, and with nobody signed in an empty list
 * is delivered.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class SocietyMemberLoader extends ListLoader<SAccountModel> {

    public SocietyMemberLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        return user == null ? null : AccountManager.getInstance().findSocietyMemberByStart(user.society, 0, ALL);
    }
}
