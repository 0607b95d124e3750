/*
 * Shows status-bar notifications for incoming chat messages while the app is not in the
 * foreground. The first getInstance call registers mReceiver for local "KNEWMESSAGE" broadcasts
 * carrying an SChatInfo, and binds BackgroundService. Each broadcast asks the bound service
 * whether the app is in the foreground, then either posts a notification or resets the counters.
 * Ordinary messages use notification id 0 and the "abcd" marker message uses id 1, so each kind
 * replaces its own previous notification. Once the service connects, a worker thread logs the
 * current user into XMPP if the app is in the background.
 */
package com.zallalor.android.laizhan.manager.xmppmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SChatInfo;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.ui.MainActivity;

public class LocalNotiManager {

    private final String KTAG = LocalNotiManager.class.getSimpleName();

    private static LocalNotiManager instance = null;

    /**
     * Both counters are set to zero whenever a message arrives while the app is in the foreground.
     */
    private int notiNum;
    private int notiOrderNum;
    protected LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance()
            .getApplicationContext());
    /**
     * Assigned asynchronously in onServiceConnected. It stays null until binding completes, and
     * while it is null the receiver rebinds instead of notifying.
     */
    public BackgroundService backgroundService;

    public static synchronized LocalNotiManager getInstance() {
        if (instance == null) {
            instance = new LocalNotiManager();
            // Registration and binding happen only when the instance is first created, so the
            // receiver is registered once.
            instance.localBroadcastManager.registerReceiver(instance.mReceiver, new IntentFilter("KNEWMESSAGE"));
            instance.bindService();
        }
        return instance;
    }

    public void cancelNoti() {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // These ids match the ones used by normalMsg (0) and orderMsg (1).
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SChatInfo chatInfo = intent.getParcelableExtra("SChatInfo");
            SAccountModel currentUser = AccountInfo.getInstance().getCurrentUser();
            if (currentUser != null) {
                // The order count rises only for a marker message addressed to the current user.
                // This happens before the foreground check, so it counts in both cases.
                if (TextUtils.equals(chatInfo.touserid, currentUser.accountid)) {
                    if (TextUtils.equals(chatInfo.message, "abcd")) {
                        MainActivity.ORDER_MESSAGE_COUNT++;
                    }
                }
            }
            if (backgroundService != null) {
                if (!backgroundService.isAppOnForeground()) {
                    FileLog.d(KTAG, "ok, in Background");
                    pushToNotiBar(chatInfo);
                } else {
                    FileLog.d(KTAG, "ok, in Foreground");
                    notiNum = 0;
                    notiOrderNum = 0;
                }
            } else {
                FileLog.d(KTAG, "maybe some error for service, need reload");
                // A message that arrives before the service is bound produces no notification.
                // Rebinding also starts the service again.
                bindService();
            }
        }
    };

    private void pushToNotiBar(SChatInfo sChatInfo) {
        if (sChatInfo.message.equals("abcd")) {
            orderMsg(sChatInfo);
        } else {
            normalMsg(sChatInfo);
        }
    }

    private void normalMsg(SChatInfo sChatInfo) {
        Context context = MyApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String body = sChatInfo.message;
        int icon = R.drawable.tablelow;
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
        // FLAG_ACTIVITY_SINGLE_TOP reuses a MainActivity already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both notification kinds use request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(body).setWhen(when).setContentTitle(sChatInfo.friendNickName).setContentText(body).setContentIntent(contentIntent).setAutoCancel(true).build();
        // Id 0 means each new ordinary message replaces the previous one. It shows the sender's
        // nickname and the message text.
        notificationManager.notify(0, notification);
    }

    private void orderMsg(SChatInfo sChatInfo) {
        Context context = MyApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String body = "您有新的订单";
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(body).setWhen(when).setContentTitle(context.getString(R.string.app_name)).setContentText(body).setContentIntent(contentIntent).setAutoCancel(true).build();
        // Id 1 with the app name as title and fixed text. A new marker message replaces the
        // earlier one.
        notificationManager.notify(1, notification);
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = MyApplication.getInstance().getApplicationContext().getPackageManager();
            // The NameNotFoundException is swallowed and the label is read afterwards regardless.
            applicationInfo = packageManager.getApplicationInfo(
                    MyApplication.getInstance().getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Each call creates a new ServiceConnection. startService runs before bindService so the
     * service keeps running after this binding ends, and BIND_AUTO_CREATE creates it if needed.
     */
    public void bindService() {
        final ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                backgroundService = ((BackgroundService.BackgroundBinder) service).getService();
                // onServiceConnected is delivered on the main thread, so the login check and call
                // run on a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception in this block, including from the log line, is printed and
                        // ends the attempt without a retry.
                        try {
                            FileLog.d("background", "login xmpp?" + instance.backgroundService + instance.backgroundService.isAppOnForeground() + AccountInfo.getInstance().getCurrentUser().accountid);
                            // Logs in only when the app is in the background and a current user
                            // with a non-empty accountid exists. The password passed is an empty
                            // string.
                            if ((instance.backgroundService != null) && (!instance.backgroundService.isAppOnForeground()) && (AccountInfo.getInstance().getCurrentUser() != null) && (PublicDefine.isStringLengthMoreThanZero(AccountInfo.getInstance().getCurrentUser().accountid))) {

                                FileLog.d("background", "login xmpp");
                                XmppManager.getInstance().connectAndLogin(AccountInfo.getInstance().getCurrentUser().accountid, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        };
        Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), BackgroundService.class);
        MyApplication.getInstance().getApplicationContext().startService(intent);
        MyApplication.getInstance().getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
}
