/*
 * Drives chat through XmppManager and XmppCustomChatManager against the XMPP server from
 * StubServers. A second Smack connection from Accounts.otherPhone acts as the peer's phone.
 * Incoming messages are checked in three places: DBTools rows, the friend table, and KNEWMESSAGE
 * local broadcasts that listen() gathers into the shared broadcasts list. Tests that sign in wait
 * in waitForChatLogin before acting, and logOut runs Accounts.chatLogout after each test.
 */
package com.zallalor.android.laizhan.manager.xmppmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SChatInfo;
import com.zallalor.android.laizhan.model.SOrderModel;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * This list is filled by the broadcast receiver, and tests read it only after a Ui.waitFor on
     * its size.
     */
    private final List<SChatInfo> broadcasts = new ArrayList<>();

    @After
    public void logOut() throws Exception {
        Accounts.chatLogout();
    }

    private void listen() {
        // Each KNEWMESSAGE intent adds its SChatInfo extra, so the list size counts the broadcasts
        // received since listen was called.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add((SChatInfo) intent.getParcelableExtra("SChatInfo"));
            }
        }, new IntentFilter("KNEWMESSAGE"));
    }


    private static void waitForChatLogin() throws Exception {
        // Waits until three things hold: a connection exists, it is authenticated, and the server
        // lists the current user as available. The 200 ms sleep adds a margin after all three are
        // true.
        Ui.waitFor(() -> XmppManager.getInstance().xmpptcpConnection != null
                && XmppManager.getInstance().xmpptcpConnection.isAuthenticated()
                && StubServers.xmpp().isAvailable(AccountInfo.getInstance().getCurrentUser().accountid));
        Thread.sleep(200);
    }

    static XMPPTCPConnection otherPhone(String name) throws Exception {
        return Accounts.otherPhone(name);
    }

    @Test
    public void aMessageToAnOnlineUserIsStoredUnreadAndBroadcast() throws Exception {
        // b signs in last, so b is the current user in the app. a is used only through its other
        // phone.
        SAccountModel a = Accounts.signedIn("甲", "1");
        SAccountModel b = Accounts.signedIn("乙", "0");
        listen();
        waitForChatLogin();

        XMPPTCPConnection phoneOfA = otherPhone(a.accountid);
        // The peer is addressed as the account id at domain yuezhan.
        ChatManager.getInstanceFor(phoneOfA).createChat(b.accountid + "@yuezhan", null).sendMessage("在吗");
        // The test waits on the stored row count before disconnecting a's phone and reading the
        // row.
        Ui.waitFor(() -> DBTools.queryChatMsgCount(a.accountid, b.accountid) == 1);
        phoneOfA.disconnect();

        ContentValues row = DBTools.queryLatestChatMsg(a.accountid, b.accountid);
        assertEquals("在吗", row.getAsString("message"));
        // The received message is stored with readstatus "no" and a's id as fromuserid.
        assertEquals("no", row.getAsString("readstatus"));
        assertEquals(a.accountid, row.getAsString("fromuserid"));
        ContentValues friend = (ContentValues) DBTools.queryFriendInfo("1").get(0);
        assertEquals("甲", friend.getAsString("friendusername"));
        // The broadcast carries the message text and the sender's nickname.
        Ui.waitFor(() -> broadcasts.size() == 1);
        assertEquals("在吗", broadcasts.get(0).message);
        assertEquals("甲", broadcasts.get(0).friendNickName);
    }

    @Test
    public void aMessageToAnOfflineUserArrivesAtLoginWithItsSendTime() throws Exception {
        // c signs in first and d last, so d is the online sender and c is offline when the message
        // goes out.
        SAccountModel b = Accounts.signedIn("丙", "0");
        SAccountModel a = Accounts.signedIn("丁", "1");
        waitForChatLogin();
        // sent is read before sending, so the stored time can be compared with it.
        long sent = System.currentTimeMillis();
        assertEquals(102, XmppCustomChatManager.getInstance().sendXmppMsg(b, "晚上一起"));
        Ui.waitFor(() -> StubServers.xmpp().offlineCount(b.accountid) == 1);
        // The 1.5 s pause separates the send from c's login, so a time stamped at delivery would
        // fall outside the window checked below.
        Thread.sleep(1500);

        listen();
        // Logging c in with abc123 brings in the offline message. The broadcast arrives and the
        // server's offline count drops to 0.
        assertEquals(102, new LoginManager().login(b.accountid, "abc123").errorcode);
        Ui.waitFor(() -> broadcasts.size() == 1);
        assertEquals(0, StubServers.xmpp().offlineCount(b.accountid));
        ContentValues row = DBTools.queryLatestChatMsg(a.accountid, b.accountid);
        assertEquals("晚上一起", row.getAsString("message"));
        long stamped = Long.parseLong(row.getAsString("time"));
        // The window runs from 1 s before to 1.2 s after sent, so the stored time must be the send
        // time. An arrival time at least 1.5 s later would fail.
        assertTrue(stamped >= sent - 1000 && stamped < sent + 1200);
    }

    @Test
    public void anOrderNoticeReachesTheCompanionWithoutAChatRow() throws Exception {
        String companion = "13900000001";
        SAccountModel booker = Accounts.signedIn("雇主", "1");
        waitForChatLogin();
        StubServers.backend().recharge(booker.serverid, "500");
        XMPPTCPConnection phoneOfCompanion = otherPhone(companion);
        final List<String> received = new ArrayList<>();
        // Gathers the body of every Message stanza that reaches the companion's connection. The
        // available presence sent next announces that connection to the server.
        phoneOfCompanion.addAsyncStanzaListener(stanza -> received.add(
                ((org.jivesoftware.smack.packet.Message) stanza).getBody()),
                new org.jivesoftware.smack.filter.StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class));
        phoneOfCompanion.sendStanza(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));

        SOrderModel order = new SOrderModel();
        order.id1 = booker.serverid;
        order.id2 = StubServers.backend().account(companion).getString("id");
        order.name2 = companion;
        order.game = "1";
        order.store = "1";
        order.type = "1";
        order.duration = "1";
        // The time is cut to whole minutes and moved 30 minutes ahead. For example, at 1000000000
        // ms: 1000000000 / 60000 = 16666, plus 30 is 16696, and times 60000 gives 1001760000.
        order.time = String.valueOf((System.currentTimeMillis() / 60000 + 30) * 60000);
        order.price = "0";
        assertEquals(102, OrderManager.getInstance().saveOrder(order).errorcode);
        // Saving the order must bring a message with body abcd to the companion's phone.
        Ui.waitFor(() -> received.contains("abcd"));
        phoneOfCompanion.disconnect();
        // The order notice leaves no chat row between booker and companion.
        assertEquals(0, DBTools.queryChatMsg(booker.accountid, companion, 1, 10).size());
    }

    @Test
    public void sendsWhileTheChatLoginIsLostMakeOneNewLoginAndEndTheOldOne() throws Exception {
        SAccountModel me = Accounts.signedIn("断线", "1");
        waitForChatLogin();
        // The old connection is kept so the test can check afterwards that it was ended.
        XMPPTCPConnection lost = XmppManager.getInstance().xmpptcpConnection;
        // drop cuts the user's session on the server side, and the client then sees its connection
        // close.
        StubServers.xmpp().drop(me.accountid);
        Ui.waitFor(() -> !lost.isConnected());
        SAccountModel friend = new SAccountModel();
        friend.accountid = "13900000001";
        // Three sends while disconnected must lead to one new login, not three.
        for (int i = 0; i < 3; i++) {
            XmppCustomChatManager.getInstance().sendXmppMsg(friend, "在吗");
        }
        waitForChatLogin();
        // Automatic reconnect is off on the old connection, so it cannot open a second session
        // next to the new one.
        assertFalse(ReconnectionManager.getInstanceFor(lost).isAutomaticReconnectEnabled());
        // The pause gives any extra session time to appear before the server's count is read.
        Thread.sleep(500);
        assertEquals(1, StubServers.xmpp().sessionCount(me.accountid));
    }

    @Test
    public void sendingWithoutAChatLoginIsRefused() {
        // This account is made current without any chat login, and sending from it returns 112.
        SAccountModel me = new SAccountModel();
        me.accountid = "13800009999";
        AccountInfo.getInstance().sAccountModel = me;
        SAccountModel friend = new SAccountModel();
        friend.accountid = "13900000001";
        assertEquals(112, XmppCustomChatManager.getInstance().sendXmppMsg(friend, "你好"));
    }
}
