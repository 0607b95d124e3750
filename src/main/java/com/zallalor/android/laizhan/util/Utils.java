/*
 * Static helpers: network state from ConnectivityManager, SDK level checks, the app's own version
 * read from PackageManager, a relative-time label and a password format check.
 */
package com.zallalor.android.laizhan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zallalor.android.laizhan.R;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for a package that PackageManager cannot find.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty string stands for a package that PackageManager cannot find.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which already holds versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "刚刚", "x分钟前", "x小时前" or "x天前" for a time in epoch milliseconds.
     */
    public static String formatTimeIntervalSinceNow(Context context, long millis) {
        // A time in the future is clamped to 0 and shows as right now. Integer division truncates,
        // so 119 minutes shows as 1 hour, and 2879 minutes is at least 1440 and shows as 1 day.
        long minutes = Math.max(0, System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return context.getString(R.string.right_now);
        } else if (minutes < 60) {
            return context.getString(R.string.x_minutes_before, minutes);
        } else if (minutes < 60 * 24) {
            return context.getString(R.string.x_hours_before, minutes / 60);
        }
        return context.getString(R.string.x_days_before, minutes / (60 * 24));
    }

    /**
     * 6 to 16 letters, digits or underscores.
     */
    public static boolean isValidPassword(String password) {
        // String.matches must match the whole string, so "abc_12" passes, while a 17-character or
        // 5-character password fails.
        return password != null && password.matches("\\w{6,16}");
    }
}
