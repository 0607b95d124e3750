/*
 * Creates the location and local-notification singletons on the caller's thread, then fetches
 * reference lists and the welcome page in the background.
 */
package com.zallalor.android.laizhan.manager.initializedmanager;

import android.content.Context;

import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.manager.xmppmanager.LocalNotiManager;

public class InitializedManager
{
	public static void Initialized(final Context context)
	{

		//初始化定位管理
		UpdateLocationManager.getInstance();

		//初始化本地通知管理
		LocalNotiManager.getInstance();

		// These network calls run off the calling thread, one after another; their return values
		// are not used here.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Starting at row 0 with a page size of 10000 asks for up to 10000 rows in one
				// request.
				CommonManager.getInstance().findStoreByStart(null, null, 0, 10000);
				CommonManager.getInstance().findGamesByStart(0, 10000);
				CommonManager.getInstance().findPriceByStart(0, 10000, 1);
				CommonManager.getInstance().findCityByStart(null, 0, 10000);
				//获取应用欢迎页
				CommonManager.getInstance().findAppWel();
			}
		}).start();

	}
}
