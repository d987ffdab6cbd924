/*
 * Bound service that hands out one EtpNotificationServiceImpl binder per service instance, and
 * stops itself at once on start when the device is not activated. getCallingPackageName resolves
 * the package of the current binder caller for the implementation's access check.
 */
package com.ixrotix.app.installer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ixrotix.util.EtpCoreUtil;

public class EtpNotificationService extends Service {
	
	private final EtpNotificationStub binder = new EtpNotificationServiceImpl(this);
	
	@Override
	public void onCreate() {
		Log.i("EtpNotificationService", "onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("EtpNotificationService", "onStartCommand");
		// stop right away when the device is not activated
		if (!EtpCoreUtil.isActivated(this)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		else {
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Valid only inside an incoming binder call, since it reads Binder.getCallingUid. When the uid
	 * has several packages the first one is used, and a failed lookup returns null.
	 */
	static String getCallingPackageName(Context context) {
		int uid = Binder.getCallingUid();
		String packageName = null;
		PackageManager pm = context.getPackageManager();
		try {
			packageName = pm.getPackageInfo(pm.getPackagesForUid(uid)[0],0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
}
