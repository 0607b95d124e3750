/*
 * Robolectric tests that drive chat against stub XMPP and backend servers: a chat screen that
 * sends, receives and pages in older stored messages, arriving messages that raise badges, session
 * counts and notifications while the app is marked as background, and the background notifier
 * logging back into chat. The helpers wait for the app's connection to be authenticated and seen
 * as available by the stub server, send a message from a separate connection for another account,
 * and fake the process importance through the ActivityManager shadow. XmppManager is reached as a
 * singleton, so its connection state is shared between tests and is reset by logging out after
 * each one.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.LocalNotiManager;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.ChatUserAdapter;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ChatUiTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, because the singleton XmppManager connection would otherwise
        // still be logged in when the next test signs in.
        Accounts.chatLogout();
    }

    /**
     * Blocks until three things hold together: the app's connection exists, it is authenticated,
     * and the stub server lists the current user as available. The null check comes first because
     * xmpptcpConnection can be null before any login.
     */
    static void chatReady() throws Exception {
        Ui.waitFor(() -> XmppManager.getInstance().xmpptcpConnection != null
                && XmppManager.getInstance().xmpptcpConnection.isAuthenticated()
                && StubServers.xmpp().isAvailable(AccountInfo.getInstance().getCurrentUser().accountid));
        // A fixed pause follows the condition, so the steps right after login do not start the
        // moment availability is first seen.
        Thread.sleep(300);
    }

    static void sendFrom(String from, String to, String text) throws Exception {
        XMPPTCPConnection phone = Accounts.otherPhone(from);
        ChatManager.getInstanceFor(phone).createChat(to + "@yuezhan", null).sendMessage(text);
        Thread.sleep(200);
        phone.disconnect();
    }

    /**
     * Replaces the shadow's process list with one entry for this pid and package, at background or
     * foreground importance. Any code that checks the app's importance through ActivityManager
     * then sees that state.
     */
    static void inBackground(boolean background) {
        ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                MyApplication.getInstance().getPackageName(), android.os.Process.myPid(), null);
        app.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(app));
    }

    static NotificationManager notifications() {
        return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void chatWithACompanionSendsReceivesAndLoadsOlderMessages() throws Exception {
        // Signing in as the friend first creates that account. Logging out of chat after each
        // sign-in leaves the app disconnected, so the first send below fails.
        SAccountModel friend = Accounts.signedIn("聊友", "0");
        Accounts.chatLogout();
        SAccountModel me = Accounts.signedIn("我自己", "1");
        Accounts.chatLogout();
        // Stores 25 messages from the friend to me with times 1000000 to 1000024, which the
        // pull-to-refresh further down pages in.
        for (int i = 0; i < 25; i++) {
            DBTools.saveChatMsg(friend.accountid, me.accountid, "旧消息" + i, "yes", String.valueOf(1000000 + i));
        }
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class, new Intent().putExtra("SellerHomeActivity:user", friend));
        Ui.click(home, R.id.button1);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChatActivity chat = screen.get();
        // Sending before chat has connected must give the error_xmpp_login toast.
        Ui.type(chat, R.id.edit_text1, "你好");
        Ui.click(chat, R.id.button1);
        assertEquals(chat.getString(R.string.error_xmpp_login), Ui.toast());
        chatReady();

        // Once connected, a send adds exactly one row to the adapter.
        int before = chat.mAdapter.getCount();
        Ui.click(chat, R.id.button1);
        assertEquals(before + 1, chat.mAdapter.getCount());
        // The friend's connection collects the body of every incoming Message stanza. It announces
        // available presence so that it receives the messages sent to it.
        XMPPTCPConnection friendsPhone = Accounts.otherPhone(friend.accountid);
        java.util.List<String> got = new java.util.ArrayList<>();
        friendsPhone.addAsyncStanzaListener(s -> got.add(((org.jivesoftware.smack.packet.Message) s).getBody()),
                new org.jivesoftware.smack.filter.StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class));
        friendsPhone.sendStanza(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));
        Thread.sleep(300);
        Ui.type(chat, R.id.edit_text1, "在吗");
        Ui.click(chat, R.id.button1);
        Ui.waitFor(() -> got.contains("在吗"));
        ChatManager.getInstanceFor(friendsPhone).createChat(me.accountid + "@yuezhan", null).sendMessage("在的");
        // The friend's reply must arrive as the last row of the open chat.
        Ui.waitFor(() -> "在的".equals(chat.mAdapter.getItem(chat.mAdapter.getCount() - 1).getContent()));
        friendsPhone.disconnect();
        // With this chat open, queryChatMsgCount for the pair is expected to be 0, even though 25
        // rows were stored earlier.
        assertEquals(0, DBTools.queryChatMsgCount(friend.accountid, me.accountid));

        int shown = chat.mAdapter.getCount();
        // The pull must bring in older stored messages, so the count has to grow past `shown`.
        Ui.pull(chat.getPullRefreshListView(), false);
        Ui.waitFor(() -> chat.mAdapter.getCount() > shown);
        // Builds row 0 on its own. Clicking the first view inside the row's second child group
        // must open the friend's page, titled with the friend's name.
        android.view.ViewGroup row = (android.view.ViewGroup) chat.mAdapter.getView(0, null, chat.getListView());
        android.view.ViewGroup line = (android.view.ViewGroup) row.getChildAt(1);
        line.getChildAt(0).performClick();
        SellerHomeActivity friendsPage = Ui.follow(chat, SellerHomeActivity.class);
        assertEquals("聊友", friendsPage.getTitle().toString());
        Ui.click(chat, R.id.imageButton1);
        assertNotNull(Ui.follow(chat, GiftActivity.class));
        int beforeGift = chat.mAdapter.getCount();
        // A pause and resume must not reload or duplicate messages, so the row count stays the
        // same.
        screen.pause().resume();
        assertEquals(beforeGift, chat.mAdapter.getCount());
    }

    @Test
    public void arrivingMessagesRaiseBadgesAndNotifyInTheBackground() throws Exception {
        SAccountModel me = Accounts.signedIn("收信人", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag tab = AccountUiTest.meTab(main);
        chatReady();
        // The app is marked as background before the message arrives, so the arrival posts a
        // notification.
        inBackground(true);
        sendFrom("13900000002", me.accountid, "有空吗");
        Ui.waitFor(() -> shadowOf(notifications()).getNotification(0) != null);
        assertEquals("1", MainActivity.mBadgeView.getText().toString());
        assertTrue(MainActivity.mBadgeView.isShown());
        // onResume is called by hand so the menu rebuilds its badges. The loop then finds the
        // sessions item, whose badge must be 1.
        tab.onResume();
        MenuAdapter.MenuItem sessions = null;
        for (int i = 0; i < tab.getListView().getCount(); i++) {
            Object item = tab.getListView().getItemAtPosition(i);
            if (item != null && ((MenuAdapter.MenuItem) item).titleResId == R.string.menu_sessions) {
                sessions = (MenuAdapter.MenuItem) item;
            }
        }
        assertEquals(1, sessions.badge);

        // A second message from the same sender must give the second notification id, an
        // ORDER_MESSAGE_COUNT of 1 and a main badge of 2.
        sendFrom("13900000002", me.accountid, "abcd");
        Ui.waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
        assertEquals(1, MainActivity.ORDER_MESSAGE_COUNT);
        assertEquals("2", MainActivity.mBadgeView.getText().toString());

        // Back in the foreground, launching any activity must clear notification 0.
        inBackground(false);
        Ui.launch(HelpActivity.class);
        assertNull(shadowOf(notifications()).getNotification(0));

        // A friend record for an account that sent nothing. The sessions list is still expected to
        // hold exactly one ChatSession.
        SAccountModel silent = new SAccountModel();
        silent.accountid = "13900000003";
        DBTools.saveFriendInfo(silent, "1");
        Ui.tapRow(tab.getListView(), AccountUiTest.menu(R.string.menu_sessions));
        ChatSessionListActivity list = Ui.follow(main, ChatSessionListActivity.class);
        Ui.waitFor(() -> BrowsingUiTest.count(list.getListView().getAdapter(), ChatUserAdapter.ChatSession.class) == 1);
        ChatUserAdapter.ChatSession session = (ChatUserAdapter.ChatSession) list.getListView().getAdapter()
                .getItem(BrowsingUiTest.first(list.getListView().getAdapter(), ChatUserAdapter.ChatSession.class));
        // The session shows "有空吗" as its recent message and 1 unread, although "abcd" was also
        // sent.
        assertEquals("有空吗", session.recentMessage.getContent());
        assertEquals(1, session.unReadCount);
        // Tapping the session opens ChatActivity for the sender's account.
        Ui.tapRow(list.getListView(), item -> item == session);
        ChatActivity chat = Ui.follow(list, ChatActivity.class);
        assertEquals("13900000002", ((SAccountModel) chat.getIntent().getSerializableExtra("ChatActivity:user")).accountid);
    }

    @Test
    public void theBackgroundServiceLogsInToChatAgainInTheBackground() throws Exception {
        SAccountModel me = Accounts.signedIn("后台", "0");
        Accounts.chatLogout();
        // chatLogout leaves the connection object in place but not connected.
        assertTrue(!XmppManager.getInstance().xmpptcpConnection.isConnected());
        inBackground(true);
        // Getting the LocalNotiManager instance while the app is in the background is enough to
        // start a new login. The wait needs both authentication and availability on the stub
        // server.
        LocalNotiManager.getInstance();
        Ui.waitFor(() -> XmppManager.getInstance().xmpptcpConnection.isAuthenticated()
                && StubServers.xmpp().isAvailable(me.accountid));
    }
}
