package com.zallalor.android.laizhan;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.manager.xmppmanager.BackgroundService;
import com.zallalor.android.laizhan.manager.xmppmanager.LocalNotiManager;
import com.zallalor.android.laizhan.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import stubserver.StubServers;

/**
 * The app as it is, on a phone with its storage card in, an accelerometer, location by network
 * and services that bind, with the stand-in servers started and the settings pointed at them
 * before any of its code reads PublicDefine (robolectric.properties names this class).
 */
public class TestApplication extends MyApplication {

    static {
        StubServers.backend();
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // each test is a new start of the app: nothing is left from the one before
        AccountInfo.releaseInstance();
        MainActivity.ORDER_MESSAGE_COUNT = 0;
        try {
            Field location = UpdateLocationManager.class.getDeclaredField("instance");
            location.setAccessible(true);
            if (location.get(null) != null) {
                UpdateLocationManager.release();
            }
            Field noti = LocalNotiManager.class.getDeclaredField("instance");
            noti.setAccessible(true);
            LocalNotiManager old = (LocalNotiManager) noti.get(null);
            if (old != null) {
                Field receiver = LocalNotiManager.class.getDeclaredField("mReceiver");
                receiver.setAccessible(true);
                LocalBroadcastManager.getInstance(this).unregisterReceiver((BroadcastReceiver) receiver.get(old));
                noti.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // binding creates the service and hands back its binder, as on a phone
        Intent intent = new Intent(this, BackgroundService.class);
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BackgroundService.class),
                service.onBind(intent));
    }
}
