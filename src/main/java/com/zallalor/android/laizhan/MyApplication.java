/*
 * Keeps a static reference to the running application and starts the image loader and the account
 * info when the process starts.
 */
package com.zallalor.android.laizhan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the initializers run, so anything they reach through
        // getInstance sees this application. Before onCreate, getInstance returns null.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AccountInfo.getInstance().init(this);
    }
}
