/*
 * Sends chat text over XmppManager's connection through one Smack Chat per friend account id,
 * cached in chatMap. sendXmppMsg first requires a connected and authenticated connection.
 * Otherwise it starts a login unless one is running and returns KXMPPLOGING. After a successful
 * send, any message other than the "abcd" marker is saved to the local database with the friend's
 * info. Chats are closed and removed one at a time or all together.
 */
package com.zallalor.android.laizhan.manager.xmppmanager;

import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;

public class XmppCustomChatManager {

    private final String KTAG = XmppCustomChatManager.class.getSimpleName();

    private static XmppCustomChatManager instance = null;

    public static synchronized XmppCustomChatManager getInstance() {
        if (instance == null) {
            instance = new XmppCustomChatManager();
        }
        return instance;
    }

    /**
     * Keys are plain account ids; they are converted with accountToJid only when a chat is
     * created.
     */
    private ConcurrentHashMap<String, Chat> chatMap = new ConcurrentHashMap<>();

    private Chat getOneChat(String friendNameId) {
        Chat oneChat;
        if (chatMap.containsKey(friendNameId)) {
            oneChat = chatMap.get(friendNameId);
        } else {
            oneChat = ChatManager.getInstanceFor(XmppManager.getInstance().xmpptcpConnection).createChat(
                    PublicDefine.accountToJid(friendNameId), null);
            XmppCustomChatManager.getInstance().chatMap.put(friendNameId, oneChat);
        }
        return oneChat;
    }

    private Chat searchOneChat(String friendNameId) {
        Chat oneChat = null;
        if (chatMap.containsKey(friendNameId)) {
            oneChat = chatMap.get(friendNameId);
        }
        return oneChat;
    }


    public int sendXmppMsg(SAccountModel friendModel, String message) {
        if ((XmppManager.getInstance().xmpptcpConnection != null) && (XmppManager.getInstance().xmpptcpConnection.isConnected()) && (XmppManager.getInstance().xmpptcpConnection.isAuthenticated())) {
            // An empty or null message skips sending but still returns KOPERATIONSUCCESS.
            if (PublicDefine.isStringLengthMoreThanZero(message)) {

                try {
                    Chat oneChat = XmppCustomChatManager.getInstance().getOneChat(friendModel.accountid);
                    oneChat.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    XmppManager.getInstance().connectAndLogin(AccountInfo.getInstance().getCurrentUser().accountid, null);
                    return ErrorCodeDefine.KOPERATIONFAILED;
                }
                // The marker message is sent but is not written to chat history.
                if (!message.equals("abcd")) {
                    String from = AccountInfo.getInstance().getCurrentUser().accountid;
                    String to = friendModel.accountid;
                    DBTools.saveFriendInfo(friendModel, "1");
                    // Stored with the flag "yes" and the current time in milliseconds as a string.
                    DBTools.saveChatMsg(from, to, message, "yes", "" + System.currentTimeMillis());
                }
            }
            return ErrorCodeDefine.KOPERATIONSUCCESS;
        } else {
            FileLog.d(KTAG, "xmpp logining right now");
            Thread login = XmppManager.getInstance().loginThread;
            // Starts a login only when no login thread exists or the last one has finished, so two
            // logins do not run at once.
            if (login == null || !login.isAlive()) {
                XmppManager.getInstance().connectAndLogin(AccountInfo.getInstance().getCurrentUser().accountid, null);
            }
            return ErrorCodeDefine.KXMPPLOGING;
        }
    }

    public void closeOneChat(String friendNameId) {
        Chat oneChat = XmppCustomChatManager.getInstance().searchOneChat(friendNameId);
        if (oneChat != null) {
            oneChat.close();
            XmppCustomChatManager.getInstance().chatMap.remove(friendNameId);
        }
    }

    /**
     * Closes every cached chat, then empties the map so later sends create fresh chats.
     */
    public void closeAllChat() {
        for (Chat oneChat : XmppCustomChatManager.getInstance().chatMap.values()) {
            oneChat.close();
        }
        XmppCustomChatManager.getInstance().chatMap.clear();
    }

}
