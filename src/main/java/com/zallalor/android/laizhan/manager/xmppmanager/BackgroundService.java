/*
 * Bound service that holds a partial wake lock for its whole lifetime and tells bound clients
 * whether this app is in the foreground with the screen unlocked. Clients reach the instance
 * through BackgroundBinder. onBind must have run before isAppOnForeground, because onBind sets
 * activityManager and packageName.
 */
package com.zallalor.android.laizhan.manager.xmppmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.List;

public class BackgroundService extends Service {
    private final String KTAG = BackgroundService.class.getSimpleName();
    private ActivityManager activityManager;
    private String packageName;

    public class BackgroundBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        return new BackgroundBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns true only when a process named after this package has IMPORTANCE_FOREGROUND and the
     * keyguard is not in restricted input mode. Example: app in front but screen locked gives
     * false. A null process list also gives false.
     */
    public boolean isAppOnForeground() {

        boolean isApp = false;
        KeyguardManager mKeyguardManager = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardLocked = mKeyguardManager
                .inKeyguardRestrictedInputMode();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return isApp;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isApp = !keyguardLocked;
                break;
            }
        }
        return isApp;
    }

    PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
    }

    /**
     * The null check keeps a second call from acquiring another lock. A partial lock keeps the CPU
     * running while the screen is off.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "PostLocationService");

            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }

    }

    private void releaseWakeLock() {

        if (null != wakeLock) {

            wakeLock.release();
            // Clearing the field lets acquireWakeLock create a new lock later.
            wakeLock = null;

        }

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }
}
