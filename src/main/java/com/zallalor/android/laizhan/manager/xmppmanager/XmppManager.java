/*
 * Connects one account to an XMPP server through Smack and turns every incoming chat message into
 * a stored record plus a local broadcast. connectAndLogin builds a fresh connection on a
 * background thread and wires reconnection, delivery receipts and a chat listener onto it. It then
 * drains server-stored offline messages before announcing availability, and a successful automatic
 * reconnection drains them again. Every received message, live or offline, goes through
 * saveReceiveMsg, which takes a timestamp from parseTime, saves sender and message through DBTools
 * and notifies through sendNotification. The connection, reconnection manager and listeners are
 * held in fields so that logout, which also runs at the start of every login, can detach and close
 * the previous session.
 */
package com.zallalor.android.laizhan.manager.xmppmanager;

import android.content.Intent;
import android.util.Xml;

import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SChatInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.xmlpull.v1.XmlPullParser;

public class XmppManager extends BaseManager {

    private final String KTAG = XmppManager.class.getSimpleName();
    /**
     * Replaced on each connectAndLogin call and stays null until the first login thread builds it;
     * the listener and manager fields below belong to this same connection and are read by logout
     * to undo its setup.
     */
    public XMPPTCPConnection xmpptcpConnection;
    ReconnectionManager reconnectionManager;
    ChatManagerListener chatManagerListener;
    ConnectionListener connectionListener;
    Thread loginThread;
    private static XmppManager instance;

    /**
     * Lazily creates the single instance under the class lock, so the Smack Android initializer
     * runs only once, together with that first creation.
     */
    public synchronized static XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
            AndroidSmackInitializer androidSmackInitializer = new AndroidSmackInitializer();
            androidSmackInitializer.initialize();
        }
        return instance;
    }

    /**
     * Returns at once, because the whole session setup runs on a new thread; any failure inside it
     * is only printed, so the caller gets no signal of success or failure.
     */
    public void connectAndLogin(final String accountid, String password) {

        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Tears down any previous connection first, so the listeners and automatic
                // reconnection of an old session don't keep running beside the new one.
                logout();
                // Sets the default interval to 60 seconds before the connection object exists, so
                // the ping manager of the new connection starts with it.
                PingManager.setDefaultPingInterval(60);
                // Initial presence is turned off so that login itself does not announce
                // availability; presence is sent by hand only after offline messages are
                // collected.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setDebuggerEnabled(true).
                        setCompressionEnabled(false).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setServiceName("yuezhan").
                        setHost(PublicDefine.KXMPPSERVERIP).setPort(PublicDefine.KXMPPSERVERPORT).setUsernameAndPassword(accountid, "123456")
                        .setSendPresence(false).build();
                xmpptcpConnection = new XMPPTCPConnection(config);
                try {
                    connectionListener = new ConnectionListener() {
                        @Override
                        public void connected(XMPPConnection connection) {
                            FileLog.i(KTAG, "connected");
                        }

                        @Override
                        public void authenticated(XMPPConnection connection, boolean resumed) {
                            FileLog.i(KTAG, "authenticated");
                        }

                        @Override
                        public void connectionClosed() {
                            FileLog.d(KTAG, "connectionClosed");
                        }

                        @Override
                        public void connectionClosedOnError(Exception e) {
                            FileLog.d(KTAG, "connectionClosedOnError");
                        }

                        @Override
                        public void reconnectionSuccessful() {
                            FileLog.d(KTAG, "reconnectionSuccessful");
                            try {
                                // Repeats the login sequence: go unavailable, pull and save the
                                // messages the server stored while the link was down, delete them
                                // on the server, then become available again; any failure stops
                                // the sequence at that step and is only printed.
                                Presence presence = new Presence(Presence.Type.unavailable);
                                xmpptcpConnection.sendStanza(presence);
                                OfflineMessageManager offlineManager = new OfflineMessageManager(
                                        xmpptcpConnection);
                                List<Message> msgs = offlineManager.getMessages();
                                for (Message message : msgs) {
                                    saveReceiveMsg(message);
                                }
                                offlineManager.deleteMessages();
                                Presence presence1 = new Presence(Presence.Type.available);
                                xmpptcpConnection.sendStanza(presence1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void reconnectingIn(int seconds) {
                            FileLog.d("xmpp", "reconnectingIn");
                        }

                        @Override
                        public void reconnectionFailed(Exception e) {
                            FileLog.d("xmpp", "reconnectionFailed");
                        }
                    };
                    // Listener, reconnection policy and receipt settings are attached before
                    // connect so they already cover the very first connection and login.
                    xmpptcpConnection.addConnectionListener(connectionListener);
                    reconnectionManager = ReconnectionManager.getInstanceFor(xmpptcpConnection);
                    reconnectionManager.enableAutomaticReconnection();
                    // Random increasing delay spaces out attempts after an error close; logout
                    // turns automatic reconnection off again before disconnecting.
                    reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
                    // Always answers receipt requests on incoming messages and, through the next
                    // line, asks for receipts on outgoing ones.
                    DeliveryReceiptManager.getInstanceFor(xmpptcpConnection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    DeliveryReceiptManager.getInstanceFor(xmpptcpConnection).autoAddDeliveryReceiptRequests();
                    // connect must finish before login; both throw on failure, which skips
                    // everything below, so then no offline messages are read and no presence or
                    // chat listener is set up.
                    xmpptcpConnection.connect();
                    xmpptcpConnection.login();

                    // Offline messages are read and deleted while presence is still unsent;
                    // deleting only after the loop means that if a save throws, deleteMessages is
                    // skipped and the messages stay on the server.
                    OfflineMessageManager offlineManager = new OfflineMessageManager(xmpptcpConnection);
                    List<Message> msgs = offlineManager.getMessages();
                    for (Message message : msgs) {
                        saveReceiveMsg(message);
                    }
                    offlineManager.deleteMessages();
                    // Only at this point does the account appear online to contacts.
                    Presence presence = new Presence(Presence.Type.available);
                    xmpptcpConnection.sendStanza(presence);

                    // Each chat, opened locally or by a peer, gets a listener that saves every
                    // message and then closes the chat, so the next message from that peer passes
                    // through chatCreated again.
                    chatManagerListener = new ChatManagerListener() {
                        @Override
                        public void chatCreated(final Chat chat, final boolean createdLocally) {
                            chat.addMessageListener(new ChatMessageListener() {
                                @Override
                                public void processMessage(Chat chat, Message message) {
                                    saveReceiveMsg(message);
                                    chat.close();
                                }
                            });
                        }
                    };

                    ChatManager.getInstanceFor(xmpptcpConnection).addChatListener(chatManagerListener);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loginThread.start();
    }

    /**
     * Closes the custom chats every time, but tears down the connection only when a login thread
     * got as far as creating the reconnection manager; otherwise nothing else happens.
     */
    public void logout() {

        XmppCustomChatManager.getInstance().closeAllChat();
        if (xmpptcpConnection != null && reconnectionManager != null) {
            // Automatic reconnection is switched off before disconnecting so that no reconnect
            // attempt follows this deliberate close.
            reconnectionManager.disableAutomaticReconnection();
            xmpptcpConnection.removeConnectionListener(connectionListener);

            xmpptcpConnection.disconnect();
            ChatManager.getInstanceFor(xmpptcpConnection).removeChatListener(chatManagerListener);
        }

    }

    /**
     * Packs the message fields into an SChatInfo and broadcasts it with action KNEWMESSAGE under
     * the extra key SChatInfo; receivers must use exactly these strings to get it.
     */
    private void sendNotification(String from, String to, String message, String readstatus, String time, String friendNickName) {

        SChatInfo sChatInfo = new SChatInfo();
        sChatInfo.fromuserid = from;
        sChatInfo.touserid = to;
        sChatInfo.message = message;
        sChatInfo.readstatus = readstatus;
        sChatInfo.time = time;
        sChatInfo.friendNickName = friendNickName;

        Intent intent = new Intent("KNEWMESSAGE");
        intent.putExtra("SChatInfo", sChatInfo);


        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Messages with an empty or null body are only logged. For the others the time comes from the
     * message XML, falling back to the current clock, and the sender is stored as a friend before
     * the message is saved unread, with readstatus no.
     */
    private void saveReceiveMsg(Message message) {
        String from = message.getFrom();
        String to = message.getTo();
        String body = message.getBody();

        String xmlstr = message.toString();
        String timestr = parseTime(xmlstr);

        // The timestamp text must match an ISO form with milliseconds and a literal Z, read as
        // UTC; anything else makes parse throw, the exception is printed and date stays null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;//给定的日期类型


        try {
            if (PublicDefine.isStringLengthMoreThanZero(timestr)) {
                date = df.parse(timestr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PublicDefine.isStringLengthMoreThanZero(body)) {
            long currentTimeMillis;
            // With no parsable time the message gets the local receive time in epoch milliseconds;
            // either way the value is stored and broadcast as decimal text.
            if (date == null) {
                currentTimeMillis = System.currentTimeMillis();
            } else {

                currentTimeMillis = date.getTime();
            }

            SAccountModel sAccountModel = new SAccountModel();

            // A body equal to this literal is neither stored nor looked up, yet it is still
            // broadcast, carrying the username of a freshly built SAccountModel.
            if (!body.equals("abcd")) {
                SResponseModel responseModel = AccountManager.getInstance().findByName(PublicDefine.jidToAccount(from));
                // When the lookup finds accounts, the first one supplies the profile, otherwise an
                // empty model is used; accountid is set from the JID either way, so the saved
                // friend row is keyed by the sender.
                if (responseModel.list.size() > 0) {
                    sAccountModel = (SAccountModel) responseModel.list.get(0);
                }
                sAccountModel.accountid = PublicDefine.jidToAccount(from);
                DBTools.saveFriendInfo(sAccountModel, "1");
                DBTools.saveChatMsg(PublicDefine.jidToAccount(from), PublicDefine.jidToAccount(to), body, "no", "" + currentTimeMillis);
            }
            sendNotification(PublicDefine.jidToAccount(from), PublicDefine.jidToAccount(to), body, "no", "" + currentTimeMillis, sAccountModel.username);
        }

        FileLog.d(KTAG, "收到离线消息, Received from 【" + message.getFrom() + "】 message: " + message.getBody());
    }

    // Returns the "node" attribute of the first <item> element, used as the message timestamp.
    public String parseTime(String xmlStr) {
        // Stays null when no item tag is found or parsing throws.
        String resultTime = null;
        try {
            XmlPullParser parser = Xml.newPullParser();

            parser.setInput(new StringReader(xmlStr));
            int event = parser.getEventType();

            String tagName;
            // Scanning stops at the first item with a non-empty node attribute; an item with an
            // empty or missing node is passed over and the search goes on. For <message><item
            // node="x"/></message> the loop ends on reaching item and returns x.
            while (!PublicDefine.isStringLengthMoreThanZero(resultTime) && event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.compareTo("item") == 0) {
                            resultTime = parser.getAttributeValue(null, "node");

                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultTime;
    }


}
