/*
 * Holds the signed-in account as a lazily created singleton, loading it from the local database by
 * the username saved for automatic login.
 */
package com.zallalor.android.laizhan.manager.initializedmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAccountModel;

import java.io.Serializable;

public class AccountInfo implements Serializable{

	/**
	 * 线程安全的懒汉式单例模式
	 */
	private static AccountInfo instance;
	public static synchronized AccountInfo getInstance()
	{
		if (instance == null)
		{
			instance = new AccountInfo();
		}
		return instance;
	}

	//存储用户信息
	public SAccountModel sAccountModel = null;

	public void init(Context context)
    {
    	SharedPreferences sharedpre = context.getSharedPreferences("AUTO_LOGIN",Context.MODE_PRIVATE);
    	String username = sharedpre.getString("AUTO_USERNAME", null);
		// With no saved username, the current model is left as it is rather than cleared.
		if(username!=null)
		{
			sAccountModel = DBTools.queryAccountInfoByAccountid(username);
		}
    }

	/**
	 * The next getInstance builds a fresh instance with no user, while references already held
	 * keep the old one.
	 */
	public static synchronized void releaseInstance()
	{
		instance = null;
	}

	public void clearUser()
	{
		sAccountModel = null;
	}

    public SAccountModel getCurrentUser()
	{
    	return sAccountModel;
	}
}
