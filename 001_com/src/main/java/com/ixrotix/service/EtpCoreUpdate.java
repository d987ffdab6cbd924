/*
 * Hands the APK path from the filepath extra to the system package installer. When the user comes
 * back to this activity, it restarts the launcher and closes. The first onResume registers a
 * receiver for the core-updating action and starts the installer. Any later onResume means the
 * user has come back from the installer.
 */
package com.ixrotix.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;

public class EtpCoreUpdate extends Activity {

	private boolean firstResume = true;
	private String filePath = "";
	boolean installLaunched = false;

	private final BroadcastReceiver updateReceiver = new EtpCoreUpdateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");

        // If it fails to locate file name
        if (filePath == null){
        	finish();
        }

    }

    @Override
    public void onResume() {
    	super.onResume();
    	EtpLog.verbose("EtpCoreUpdate", "onResume()");
    	if (firstResume) {
    		firstResume = false;
    		// Set before the installer starts, so the next resume runs completeUpdate before
    		// finishing.
    		installLaunched = true;
            IntentFilter coreUpdateFilter = new IntentFilter("com.ixrotix.intent.action.CORE_UPDATING");
            registerReceiver(updateReceiver, coreUpdateFilter);
    		// Both the receiver registration and the installer start happen only on the first
    		// resume, so returning to the activity never starts the installer again.
    		launchInstaller();
    	}
    	else {
    		if (installLaunched) completeUpdate();
    		finish();
    	}
    }

    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // The receiver is only registered on the first resume
        if (!firstResume) unregisterReceiver(updateReceiver);
    }

    private void launchInstaller(){
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // NEW_TASK runs the installer activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void completeUpdate(){
        // Called only on a later resume, after the installer was launched.
        LauncherIntents.startEtpLauncher(this);
    }

}
