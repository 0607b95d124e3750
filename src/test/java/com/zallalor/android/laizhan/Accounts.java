package com.zallalor.android.laizhan;

import static org.junit.Assert.assertEquals;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.registermanager.RegisterManager;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import stubserver.StubServers;

/** Accounts made through the app's own register and login calls. */
public class Accounts {

    private static int next = 0;

    /** A mobile no test has used yet. */
    public static synchronized String freshMobile() {
        return String.format("1550%07d", (System.nanoTime() / 1000 + next++) % 10000000);
    }

    public static String register(String mobile, String password, String nickName, String sex) {
        RegisterManager manager = RegisterManager.getInstance();
        assertEquals(102, manager.authCode(mobile).errorcode);
        assertEquals(102, manager.verifyAuthCode(mobile, StubServers.backend().lastSmsCode(mobile)).errorcode);
        SAccountModel account = new SAccountModel();
        account.accountid = mobile;
        account.password = password;
        account.username = nickName;
        account.sex = sex;
        assertEquals(102, manager.register(account).errorcode);
        return mobile;
    }

    /** Registers and logs in a new account; returns a copy of the current user. */
    public static SAccountModel signedIn(String nickName, String sex) {
        String mobile = register(freshMobile(), "abc123", nickName, sex);
        assertEquals(102, new LoginManager().login(mobile, "abc123").errorcode);
        return AccountInfo.getInstance().getCurrentUser().clone();
    }

    /** Another phone logged in to chat as this account, outside the app. */
    public static XMPPTCPConnection otherPhone(String name) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("yuezhan").setHost("127.0.0.1").setPort(StubServers.xmpp().port())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(name, "123456").build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** Gives a chat login that a login started time to finish, then logs out of chat. */
    public static void chatLogout() throws Exception {
        XmppManager chat = XmppManager.getInstance();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end
                && chat.xmpptcpConnection != null && !chat.xmpptcpConnection.isAuthenticated()) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        try {
            chat.logout();
        } catch (IllegalStateException e) {
            // the login was still being set up; its connection is gone anyway
        }
    }
}
