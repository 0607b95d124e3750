/*
 * Walks the account screens the way a user would: logging in from the me tab, registering with an
 * SMS code, resetting and changing a password, and logging out. The Ui helpers type, click, follow
 * started activities and read toasts. StubServers.backend() supplies the SMS codes and the stored
 * account fields that the tests check. Each step that starts a request is followed by a wait until
 * the activity's task field is null. tearDown runs Accounts.chatLogout after each test.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AccountUiTest {

    @After
    public void tearDown() throws Exception {
        Accounts.chatLogout();
    }

    static Ui.ItemTest menu(final int title) {
        // Matches a menu row by its title resource id. Null rows are skipped rather than cast.
        return item -> item != null && ((MenuAdapter.MenuItem) item).titleResId == title;
    }

    static UserFrag meTab(MainActivity main) {
        // Switches MainActivity to the tab of radio_button3 and returns the fragment tagged
        // "user".
        Ui.click(main, R.id.radio_button3);
        return (UserFrag) main.getSupportFragmentManager().findFragmentByTag("user");
    }

    /** Has a code sent to the mobile, then goes on with that code and the password. */
    static void withSmsCode(RegisterActivity0 step0, String mobile, String password) throws Exception {
        Ui.type(step0, R.id.edit_text1, mobile);
        Ui.click(step0, R.id.text_get_sms_pwd);
        // The SMS request must finish before the code the backend last sent to this mobile can be
        // read.
        Ui.waitFor(() -> step0.mTask == null);
        Ui.type(step0, R.id.edit_text2, StubServers.backend().lastSmsCode(mobile));
        Ui.type(step0, R.id.edit_text3, password);
        // This submits the form, and callers wait for mTask again before following the next
        // screen.
        Ui.click(step0, R.id.button1);
    }

    @Test
    public void logInFromTheMeTab() throws Exception {
        // register returns the mobile it registered, with password abc123.
        String mobile = Accounts.register(Accounts.freshMobile(), "abc123", "登录者", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        UserFrag me = meTab(main);
        // Before login, the me tab shows layout_unlogin.
        assertTrue(Ui.visible(main, R.id.layout_unlogin));
        Ui.click(main, R.id.btn_login);
        LoginActivity login = Ui.follow(main, LoginActivity.class);

        // A seven-digit number is rejected with a toast asking for 11 digits.
        Ui.type(login, R.id.edit_text1, "1390000");
        Ui.click(login, R.id.btn_login);
        assertEquals("请输入11位手机号", Ui.toast());
        Ui.type(login, R.id.edit_text1, mobile);
        Ui.type(login, R.id.edit_text2, "wrong1");
        Ui.click(login, R.id.btn_login);
        // The wait ensures the wrong-password request has finished before its toast is read.
        Ui.waitFor(() -> login.mLoginTask == null);
        assertEquals(login.getString(R.string.error_login_fail), Ui.toast());

        Ui.type(login, R.id.edit_text2, "abc123");
        Ui.click(login, R.id.btn_login);
        Ui.waitFor(login::isFinishing);
        // After the login screen finishes, MainActivity is paused and resumed. The test then waits
        // for layout_login and checks the nickname in text1.
        controller.pause().resume();
        Ui.waitFor(() -> Ui.visible(main, R.id.layout_login));
        assertEquals("登录者", ((TextView) me.getView().findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void registerWithSmsCodeNicknameGenderAndPhoto() throws Exception {
        MainActivity main = Ui.launch(MainActivity.class);
        LoginActivity login = Ui.launch(LoginActivity.class);
        Ui.click(login, R.id.btn_register);
        RegisterActivity0 step0 = Ui.follow(login, RegisterActivity0.class);

        // 13900000001 already has an account on the backend, so asking for a code shows the
        // account-exists error.
        Ui.type(step0, R.id.edit_text1, "13900000001");
        Ui.click(step0, R.id.text_get_sms_pwd);
        Ui.waitFor(() -> step0.mTask == null);
        assertEquals(step0.getString(R.string.error_account_exist_fail), Ui.toast());

        String mobile = Accounts.freshMobile();
        Ui.type(step0, R.id.edit_text1, mobile);
        Ui.click(step0, R.id.text_get_sms_pwd);
        Ui.waitFor(() -> step0.mTask == null);
        assertEquals(step0.getString(R.string.get_dynamic_pwd_success), Ui.toast());
        // Types a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        Ui.type(step0, R.id.edit_text2, "000000".equals(StubServers.backend().lastSmsCode(mobile)) ? "111111" : "000000");
        Ui.type(step0, R.id.edit_text3, "pass99");
        Ui.click(step0, R.id.button1);
        Ui.waitFor(() -> step0.mTask == null);
        assertEquals(step0.getString(R.string.error_verify_account), Ui.toast());

        // The real code moves the flow on to RegisterActivity2.
        Ui.type(step0, R.id.edit_text2, StubServers.backend().lastSmsCode(mobile));
        Ui.click(step0, R.id.button1);
        Ui.waitFor(() -> step0.mTask == null);
        RegisterActivity2 step2 = Ui.follow(step0, RegisterActivity2.class);
        Ui.type(step2, R.id.input_name, "新玩家");
        Ui.click(step2, R.id.gender_female);
        // pickImage sets an avatar on image1. Its upload later shows up as a photo1 URL containing
        // /upload/.
        Ui.pickImage(step2, R.id.image1, "avatar");
        shadowOf(step2).clickMenuItem(R.id.menu_done);
        // The first wait is for the current user to become the new mobile. The second, after
        // returning to MainActivity, is for its serverid to become non-empty.
        Ui.waitFor(() -> AccountInfo.getInstance().getCurrentUser() != null
                && mobile.equals(AccountInfo.getInstance().getCurrentUser().accountid));
        Ui.follow(step2, MainActivity.class);
        Ui.waitFor(() -> AccountInfo.getInstance().getCurrentUser().serverid != null
                && !AccountInfo.getInstance().getCurrentUser().serverid.isEmpty());
        assertEquals("新玩家", StubServers.backend().account(mobile).getString("nickName"));
        // Choosing gender_female is stored on the backend as sex "0".
        assertEquals("0", StubServers.backend().account(mobile).getString("sex"));
        assertTrue(StubServers.backend().account(mobile).getString("photo1").contains("/upload/"));
        assertNotNull(main);

        String second = Accounts.freshMobile();
        RegisterActivity0 again = Ui.launch(RegisterActivity0.class);
        // The second registration gets its code the same way but picks no photo, so photo1 stays
        // an empty string.
        withSmsCode(again, second, "pass99");
        Ui.waitFor(() -> again.mTask == null);
        RegisterActivity2 noPhoto = Ui.follow(again, RegisterActivity2.class);
        Ui.type(noPhoto, R.id.input_name, "第二位");
        Ui.click(noPhoto, R.id.gender_male);
        shadowOf(noPhoto).clickMenuItem(R.id.menu_done);
        Ui.waitFor(() -> noPhoto.mRegisterTask == null);
        assertEquals("", StubServers.backend().account(second).getString("photo1"));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String mobile = Accounts.register(Accounts.freshMobile(), "old111", "健忘", "1");
        LoginActivity login = Ui.launch(LoginActivity.class);
        // The forget-password button opens RegisterActivity0, and the SMS step then sets the new
        // password.
        Ui.click(login, R.id.btn_forget_pwd);
        RegisterActivity0 reset = Ui.follow(login, RegisterActivity0.class);
        withSmsCode(reset, mobile, "new222");
        Ui.waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_success), Ui.toast());
        // After the reset, the old password gets 110 and the new one gets 102.
        assertEquals(110, new LoginManager().login(mobile, "old111").errorcode);
        assertEquals(102, new LoginManager().login(mobile, "new222").errorcode);
    }

    @Test
    public void changeThePasswordFromTheSettingsThenLogInAgain() throws Exception {
        SAccountModel me = Accounts.signedIn("改密", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag tab = meTab(main);
        // menu() finds rows by title, so the taps do not depend on row order.
        Ui.tapRow(tab.getListView(), menu(R.string.menu_setting));
        SettingActivity settings = Ui.follow(main, SettingActivity.class);
        Ui.tapRow(settings.getListView(), menu(R.string.menu_change_password));
        ActivityController<ChangePasswordActivity> screen = Ui.following(settings, ChangePasswordActivity.class);
        ChangePasswordActivity change = screen.get();

        // A wrong old password, with matching new ones, gets the origin-password error toast.
        Ui.type(change, R.id.input_pwd_old, "bad000");
        Ui.type(change, R.id.input_pwd_new, "fresh7");
        Ui.type(change, R.id.input_pwd_new2, "fresh7");
        shadowOf(change).clickMenuItem(R.id.menu_done);
        Ui.waitFor(() -> change.mChangePwdTask == null);
        assertEquals(change.getString(R.string.error_origin_password_fail), Ui.toast());

        Ui.type(change, R.id.input_pwd_old, "abc123");
        shadowOf(change).clickMenuItem(R.id.menu_done);
        // the user leaves the app before the answer comes, then comes back to it
        screen.pause().stop().saveInstanceState(new android.os.Bundle());
        Ui.waitFor(() -> change.mChangePwdTask == null);
        screen.restart().resume();
        Ui.waitFor(() -> change.getSupportFragmentManager().findFragmentByTag("invalidate") != null);
        // The current user is already null when the dialog shows.
        assertNull(AccountInfo.getInstance().getCurrentUser());
        // Confirming the dialog leads to LoginActivity, and the new password then gets 102.
        Ui.pressDialog(change, "invalidate", DialogInterface.BUTTON_POSITIVE);
        Ui.follow(change, LoginActivity.class);
        assertEquals(102, new LoginManager().login(me.accountid, "fresh7").errorcode);
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        Accounts.signedIn("退出", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        UserFrag tab = meTab(main);
        Ui.waitFor(() -> Ui.visible(main, R.id.layout_login));
        Ui.tapRow(tab.getListView(), menu(R.string.menu_setting));
        SettingActivity settings = Ui.follow(main, SettingActivity.class);
        // Logging out needs the positive button of the dialog tagged "logout", and settings then
        // finishes.
        Ui.tapRow(settings.getListView(), menu(R.string.menu_logout));
        Ui.pressDialog(settings, "logout", DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        // After the pause and resume, MainActivity shows the logged-out layout again.
        controller.pause().resume();
        assertTrue(Ui.visible(main, R.id.layout_unlogin));
        // Logging out also removes AUTO_USERNAME from the AUTO_LOGIN preferences.
        assertNull(MyApplication.getInstance().getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE)
                .getString("AUTO_USERNAME", null));
    }
}
