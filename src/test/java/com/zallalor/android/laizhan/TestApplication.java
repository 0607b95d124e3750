package com.zallalor.android.laizhan;

import stubserver.StubServers;

/**
 * The app as it is, with the stand-in servers started and the settings pointed at them before
 * any of its code reads PublicDefine (robolectric.properties names this class).
 */
public class TestApplication extends MyApplication {

    static {
        StubServers.backend();
    }
}
