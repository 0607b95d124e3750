/*
 * Checks LoginManager.login while no network is active. With no saved account, login returns 104.
 * Once an account row and the AUTO_LOGIN preference are stored, the password is compared with that
 * row. A wrong password gets 110 and leaves no current user. The right one gets 102 and puts the
 * saved row's fields into AccountInfo.
 */
package com.zallalor.android.laizhan.manager.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void offlineLoginChecksTheSavedRow() {
        MyApplication app = MyApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device report no connection to anything that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginManager manager = new LoginManager();
        assertEquals(104, manager.login("13800000001", "secret").errorcode);

        SAccountModel saved = new SAccountModel();
        saved.serverid = "7";
        saved.accountid = "13800000001";
        saved.password = "secret";
        saved.username = "阿飞";
        DBTools.saveAccountInfo(saved);
        // The saved row is paired with AUTO_USERNAME naming the same mobile, and commit writes it
        // at once.
        app.getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE).edit()
                .putString("AUTO_USERNAME", "13800000001").commit();
        // AccountInfo is released so the checks below read a fresh instance rather than one built
        // before the row was saved.
        AccountInfo.releaseInstance();

        // A wrong password against the stored row gets 110, and getCurrentUser stays null.
        assertEquals(110, manager.login("13800000001", "wrong").errorcode);
        assertEquals(null, AccountInfo.getInstance().getCurrentUser());

        assertEquals(102, manager.login("13800000001", "secret").errorcode);
        assertEquals("阿飞", AccountInfo.getInstance().getCurrentUser().username);
        assertEquals("7", AccountInfo.getInstance().getCurrentUser().serverid);
    }
}
