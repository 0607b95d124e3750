/*
 * Keeps a process-wide copy of the device's latitude and longitude and pushes it to the server.
 * Creating the singleton registers a location listener and starts a timer. Every 5 seconds the
 * timer thread refreshes the coordinates from the last known fix and, when a user is logged in,
 * sends them through AccountManager. locationDistance reads the same shared fields, and release
 * stops both sources.
 */
package com.zallalor.android.laizhan.manager.updatelocationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateLocationManager {
    private final String KTAG = UpdateLocationManager.class.getSimpleName();

    private static UpdateLocationManager instance;
    /**
     * Zero in either field means no fix is known, and locationDistance refuses to measure in that
     * case. The fields are volatile because the main-looper listener and the timer thread both
     * write them while other threads read them.
     */
    public volatile double latitude = 0;
    public volatile double longitude = 0;
    private LocationManager locationManager = (LocationManager) MyApplication.getInstance().
            getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    private final Timer timer = new Timer();
    private TimerTask task;

    private UpdateLocationManager() {
        getLocation();

        task = new TimerTask() {
            @Override
            public void run() {
                uploadLocation();
            }
        };
        // The first upload runs after 5000 ms and then every 5000 ms, on the Timer's own
        // background thread.
        timer.schedule(task, 5 * 1000, 5 * 1000);
    }

    public static synchronized UpdateLocationManager getInstance() {
        if (instance == null) {
            instance = new UpdateLocationManager();
        }
        return instance;
    }

    /**
     * Registers the listener on the network provider when it is enabled, otherwise on GPS, with
     * updates at most every 1000 ms, no minimum distance, and delivery on the main looper. It then
     * overwrites both coordinates with that provider's last known fix, or with 0/0 when there is
     * none, which replaces anything an earlier listener callback wrote.
     */
    private void getLocation() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        }
        Location location = locationManager.getLastKnownLocation(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    /**
     * Only onLocationChanged changes state, and it ignores a null fix.
     */
    LocationListener locationListener = new LocationListener() {
        // Provider状态变化时调用，如卫星搜索到星数变化
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            FileLog.d(KTAG, "onStatusChanged");
        }

        // Provider被enable时调用
        @Override
        public void onProviderEnabled(String provider) {
            FileLog.d(KTAG, "onProviderEnabled");
        }

        // Provider被disable时调用
        @Override
        public void onProviderDisabled(String provider) {
            FileLog.d(KTAG, "onProviderDisabled");
        }

        // 当坐标改变时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latitude = location.getLatitude(); // 纬度
                longitude = location.getLongitude(); // 经度
            }
        }
    };

    /**
     * Runs on the timer thread. Nothing is sent while no user is logged in. Longitude goes before
     * latitude, as plain decimal strings, and zeros are sent as they are.
     */
    private void uploadLocation() {
        getLocation();
        if (AccountInfo.getInstance().getCurrentUser() != null) {
            AccountManager.getInstance().updateLongAndLat(
                    AccountInfo.getInstance().getCurrentUser().serverid,
                    "" + longitude,
                    "" + latitude);
        }
    }


    //当前的位置跟对方的距离，返回km，如果返回-1，则认为出错了
    public static float locationDistance(String latitude, String longitude) {
        // Stays -1 unless the singleton exists, both arguments are non-empty and nonzero, and the
        // own fix is nonzero.
        float distance = -1; // 0 m ; -1 error
        if (instance != null
                && PublicDefine.isStringLengthMoreThanZero(latitude)
                && PublicDefine.isStringLengthMoreThanZero(longitude)
                && Double.parseDouble(latitude) != 0
                && Double.parseDouble(longitude) != 0
                && instance.latitude != 0
                && instance.longitude != 0) {
            try {
                float[] results = new float[1];
                Location.distanceBetween(instance.latitude, instance.longitude, Double.parseDouble(latitude), Double.parseDouble(longitude), results);
                // For example, 2500 metres in results[0] gives 2.5 km.
                distance = results[0] / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return distance;
    }


    /**
     * Needs a prior getInstance, since instance is dereferenced unchecked. A later getInstance
     * builds a new object with a fresh Timer, because a cancelled Timer accepts no new tasks.
     */
    public static synchronized void release() {
        instance.locationManager.removeUpdates(instance.locationListener);
        instance.timer.cancel();
        instance = null;
    }
}
