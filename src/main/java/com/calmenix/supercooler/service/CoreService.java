package com.calmenix.supercooler.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.utils.Logger;

import java.util.List;

/**
 * Bound service with an empty binder; onCreate only caches the activity and package managers.
 */
public class CoreService extends Service {

	Context appContext;
	private boolean started = false;
	private boolean initialized = false;
	PackageManager packageManager = null;
	ActivityManager activityManager = null;
	List<AppInfo> runningApps = null;
	List<String[]> appInfoList = null;
	private CoreBinder binder = new CoreBinder();

	public class CoreBinder extends Binder {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		this.appContext = getApplicationContext();
		try {
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			packageManager = getApplicationContext().getPackageManager();
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("CoreService", "onStartCommand: action" + intent.getAction());
		// Not recreated after its process is killed unless it is started again.
		return Service.START_NOT_STICKY;
	}
}
