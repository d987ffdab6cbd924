/*
 * Process-wide start-up: it sets up permissions, the crash reporter, the theme APK copy, the core
 * service and the start-up routine. It then registers receivers for screen off, screen on and a
 * kill-process action. The screen-off receiver queues message 0 on the shared WipeHandler, and the
 * screen-on receiver removes it, so an unlock within the delay cancels it. A static helper checks
 * the signing certificate of an active theme package.
 */
package com.ixrotix.app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.ServiceConstants;
import com.ixrotix.service.config.ServiceSettings;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpPermission;
import ixrotix.util.EtpPermissionSetup;
import ixrotix.util.KillProcessReceiver;
import ixrotix.util.ThemeResources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CoreApplication extends Application {
	/**
	 * Both receivers hold this application so they can reach the package-private handler field.
	 */
	private final BroadcastReceiver lockScreenReceiver = new CoreApplication$LockScreenReceiver(this);
	private final BroadcastReceiver screenOffReceiver = new CoreApplication$ScreenOffReceiver(this);
	private BroadcastReceiver killProcessReceiver;
	/**
	 * The what=0 message queued by the screen-off receiver and removed by the lock-screen receiver
	 * runs on this handler.
	 */
	final Handler handler = new WipeHandler(this);
	
	@Override
	public void onCreate() {
		super.onCreate();
		EtpPermissionSetup.initPermissions(getApplicationContext());
		ExceptionHandler.register(this, ServiceConstants.exceptionServerUrl, EtpCoreUtil.isNoRoamingData(this));
		
		copyThemeApk();
		EtpCoreService.startAndBindCoreService(this, true);
		
		// The notification is requested only once a database key exists; an empty key skips it.
		if( EtpCoreService.getDatabaseKey(this).equals("") == false ) {
			sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
		}
		
		new CoreAppStarter(this).start();
		
		IntentFilter screenLock = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, screenLock);
		
		IntentFilter screenUnlock = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(lockScreenReceiver, screenUnlock);
		
		IntentFilter killFilter = new IntentFilter("etp.android.intent.action.KILLPROCESS");
		killProcessReceiver = new KillProcessReceiver();
		// Only senders holding the LAUNCH_ETP_APP permission can deliver the kill-process
		// broadcast.
		registerReceiver(killProcessReceiver, killFilter, "com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", null);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		unregisterReceiver(lockScreenReceiver);
		unregisterReceiver(screenOffReceiver);
		unregisterReceiver(killProcessReceiver);
	}
	
	/**
	 * The APK is copied from assets into private files only when opening the existing copy fails.
	 * Copy errors are swallowed, so the next start tries again.
	 */
	private void copyThemeApk() {
		boolean themeApkCopied = true;
		
		try {
			FileInputStream is = openFileInput("theme.apk");
			is.close();
		} catch (FileNotFoundException e) {
			themeApkCopied = false;
		} catch (IOException e) {
			themeApkCopied = false;
		}
		
		if( themeApkCopied == false ) {
			try {
				InputStream themeApk = getAssets().open("theme.apk");
				FileOutputStream outStream = openFileOutput("theme.apk", Context.MODE_WORLD_READABLE);
				
				// The buffer is sized by available(), and the bytes come from a single read()
				// call.
				byte[] fileBytes = new byte[themeApk.available()];
				themeApk.read(fileBytes);
				
				themeApk.close();
				outStream.write(fileBytes);
				outStream.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * When a theme is active and the sandbox setting is off, it reads the theme package's first
	 * signing certificate and passes it to EtpPermission.isAppSignature. If the package cannot be
	 * found, the stack trace is printed and nothing else happens.
	 */
	public static void verifySignature(Context context)
	{
		boolean themeActive = ThemeResources.isThemeActive(context);
		if(themeActive)
		{
			String pkgnm = ThemeResources.getThemePackageName(context);
			if(! ServiceSettings.sandboxEnabled)
			{
				String callerSignature = "";
				try {
					callerSignature = context.getPackageManager().getPackageInfo(pkgnm,
							PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
					boolean trusted = false;
					for (String signature : ThemeResources.trustedSignatures)
						if (signature.equals(callerSignature))
							trusted = true;

					if (!ServiceSettings.sandboxEnabled) {
						EtpPermission.isAppSignature(context, callerSignature);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
