/*
 * Logs the user out: it wipes the private AUTO_LOGIN preferences, releases the cached AccountInfo
 * and asks XmppManager to log out, then returns true once all three steps finish.
 */
package com.zallalor.android.laizhan.manager.logoutmanager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;

public class LogoutManager {
    public boolean logout(){
        ContextWrapper cw = new ContextWrapper(MyApplication.getInstance().getApplicationContext());
        SharedPreferences sp = cw.getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // commit() writes synchronously, so the cleared auto-login data is on disk before the
        // account and XMPP session are torn down.
        editor.commit();
        AccountInfo.releaseInstance();
        XmppManager.getInstance().logout();
        return true;
    }
}
