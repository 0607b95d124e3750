package com.zallalor.android.laizhan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServers;

/**
 * The app as it is, on a phone with its storage card in and services that bind, with the stand-in servers started and
 * the settings pointed at them before any of its code reads PublicDefine (robolectric.properties
 * names this class).
 */
public class TestApplication extends MyApplication {

    static {
        StubServers.backend();
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test is a new start of the app: no user is left from the one before
        AccountInfo.releaseInstance();
        super.onCreate();
        // binding creates the service and hands back its binder, as on a phone
        Intent intent = new Intent(this, BackgroundService.class);
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BackgroundService.class),
                service.onBind(intent));
    }
}
