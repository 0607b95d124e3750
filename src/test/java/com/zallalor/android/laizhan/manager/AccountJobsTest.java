/*
 * Drives the account managers directly against the local backend from StubServers, with no screen,
 * and checks both their result codes and what the backend stored. Registration needs an SMS code,
 * which the test reads back through lastSmsCode. Accounts.signedIn logs a new user in with the
 * password abc123, and the later password steps rely on that. Rejected steps use
 * assertNotEquals(102), so any code other than 102 counts, while accepted steps must return
 * exactly 102.
 */
package com.zallalor.android.laizhan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.registermanager.RegisterManager;
import com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager;
import com.zallalor.android.laizhan.manager.welcomemanager.WelcomeManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void registerNeedsAFreeMobileAndItsSmsCodeThenLogsIn() {
        RegisterManager register = RegisterManager.getInstance();
        // A number the backend already holds answers 122, while a fresh one from freshMobile
        // answers 102.
        assertEquals(122, register.checkMobileExist("13900000001").errorcode);

        String mobile = Accounts.freshMobile();
        assertEquals(102, register.checkMobileExist(mobile).errorcode);
        assertEquals(102, register.authCode(mobile).errorcode);
        // A wrong code is rejected, and register then fails as well, because the number was never
        // verified.
        assertNotEquals(102, register.verifyAuthCode(mobile, "wrong").errorcode);
        SAccountModel account = new SAccountModel();
        account.accountid = mobile;
        account.password = "abc123";
        account.username = "新人";
        assertNotEquals(102, register.register(account).errorcode);

        // Once the real code is verified, register goes through one time, and a second register of
        // the same number is refused with the already-registered message.
        assertEquals(102, register.verifyAuthCode(mobile, StubServers.backend().lastSmsCode(mobile)).errorcode);
        assertEquals(102, register.register(account).errorcode);
        SResponseModel again = register.register(account);
        assertNotEquals(102, again.errorcode);
        assertEquals("该手机号已注册", again.message);

        LoginManager login = new LoginManager();
        // A wrong password gives 110. The right one also fills AccountInfo's current user, which
        // is read back two lines below.
        assertEquals(110, login.login(mobile, "nope12").errorcode);
        assertEquals(102, login.login(mobile, "abc123").errorcode);
        assertEquals("新人", AccountInfo.getInstance().getCurrentUser().username);
    }

    @Test
    public void profileAndPasswordChangesReachTheServer() throws Exception {
        SAccountModel me = Accounts.signedIn("阿明", "1");
        SAccountModel edited = me.clone();
        edited.signature = "周末有空";
        edited.city = "330100";
        // The client sends wallet 99999, but the backend saves the signature and keeps the wallet
        // at 0.
        edited.wallet = "99999";
        assertEquals(102, UpdatePersonInfoManager.getInstance().updatePersonInfo(edited).errorcode);
        assertEquals("周末有空", StubServers.backend().account(me.accountid).getString("signature"));
        assertEquals("0", StubServers.backend().account(me.accountid).getString("wallet"));

        UpdatePersonInfoManager updater = UpdatePersonInfoManager.getInstance();
        assertNotEquals(102, updater.updatePassword("bad000", "new456").errorcode);
        assertEquals(102, updater.updatePassword("abc123", "new456").errorcode);
        // After updatePassword, the old password abc123 gives 110 and only the new one logs in.
        assertEquals(110, new LoginManager().login(me.accountid, "abc123").errorcode);
        assertEquals(102, new LoginManager().login(me.accountid, "new456").errorcode);

        // resetPassword is refused until an SMS code for the number has been sent and verified.
        assertNotEquals(102, updater.resetPassword(me.accountid, "reset9").errorcode);
        RegisterManager.getInstance().authCode(me.accountid);
        RegisterManager.getInstance().verifyAuthCode(me.accountid, StubServers.backend().lastSmsCode(me.accountid));
        assertEquals(102, updater.resetPassword(me.accountid, "reset9").errorcode);
        assertEquals(102, new LoginManager().login(me.accountid, "reset9").errorcode);
    }

    @Test
    public void aRoleApplicationWaitsForReview() throws Exception {
        SAccountModel me = Accounts.signedIn("小美", "0");
        SAccountModel application = me.clone();
        application.hourPrice = "40";
        // hourPrice alone is refused, and adding alipay and alipayName lets the same application
        // pass.
        assertNotEquals(102, AccountManager.getInstance().applyFor(application).errorcode);
        application.alipay = me.accountid;
        application.alipayName = "王美";
        assertEquals(102, AccountManager.getInstance().applyFor(application).errorcode);
        // An accepted application leaves status 1 and manito 0 on the backend record.
        assertEquals("1", StubServers.backend().account(me.accountid).getString("status"));
        assertEquals("0", StubServers.backend().account(me.accountid).getString("manito"));

        application.store = "1";
        application.stores = "1,3";
        // WelcomeManager sends store and stores, and the backend keeps the list 1,3 as given.
        assertEquals(102, WelcomeManager.getInstance().applyFor(application).errorcode);
        assertEquals("1,3", StubServers.backend().account(me.accountid).getString("stores"));
    }
}
