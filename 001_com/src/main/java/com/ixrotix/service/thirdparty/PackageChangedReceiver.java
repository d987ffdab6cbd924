/*
 * Reacts to package-added and package-changed broadcasts by checking whether the affected
 * package's first signing certificate matches a signature string kept in settings. Only on a match
 * does it send that package an explicit broadcast that points at this app's bundled SQLite native
 * library. onReceive does the filtering and checking, then hands off to installSqliteLink, which
 * builds the library path and sends the request.
 */
package com.ixrotix.service.thirdparty;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

public class PackageChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null || !(action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_CHANGED)))
			return;

		// The package name comes from the data URI's scheme-specific part, so "package:com.foo"
		// gives "com.foo". When the intent has no data URI, a "package_name" extra is used
		// instead.
		String packageName = null;
		if (intent.getData() != null)
			packageName = intent.getData().getSchemeSpecificPart();
		else
			packageName = intent.getStringExtra("package_name");
		if (packageName == null)
			return;

		PackageManager pm = context.getPackageManager();
		// With no stored signature the default is null, so the equals check below never matches
		// and nothing is sent.
		final String etpDomainPkgSignature = SettingsStore.getString(context, "com.ixrotix.app.etp_domain_apk_signature", null);
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only a package signed with the configured domain signature gets the install request
			if (!pi.signatures[0].toCharsString().equals(etpDomainPkgSignature)) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Install the sqlite link
		installSqliteLink(context, packageName);
	}

	/**
	 * Asks the given package to install the sqlite link library.
	 */
	private void installSqliteLink(Context context, String packageName) {
		final String TAG = "PackageChangedReceiver";
		EtpLog.info(TAG, "installSqliteLink");
		
		// dataDir + "/lib/" is only the starting value; nativeLibraryDir replaces it whenever
		// reading it succeeds.
		String soFilePath = context.getApplicationInfo().dataDir + "/lib/";
		try {
			soFilePath = context.getApplicationInfo().nativeLibraryDir + "/";
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		Intent intent = new Intent("ixrotix.intent.action.INSTALL_DB");
		intent.putExtra("soFilePath", soFilePath + "libetpsqlite.so");
		intent.putExtra("soFileName", "libetpsqlite.so");
        // The explicit component means the library path goes only to the named receiver class
        // inside the package that passed the signature check.
        intent.setComponent(new ComponentName(packageName, "com.divide.EncryptedDBInstaller"));
        context.sendBroadcast(intent);		
	}
}
