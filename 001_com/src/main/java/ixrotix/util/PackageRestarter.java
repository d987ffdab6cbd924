/*
 * Asks the system ActivityManager to kill the background processes of the two packages in
 * packagesToKill, both taken from ServiceNames.
 */
package ixrotix.util;

import android.app.ActivityManager;
import android.content.Context;

import ixrotix.ServiceNames;

public class PackageRestarter {
	
	private static final String[] packagesToKill = new String[]{
		ServiceNames.quaternaryName,
		ServiceNames.quinaryName };

	
	public static void killEtpProcesses(Context context) {
	    EtpLog.info("RestartPackage", "restartEtpPackage");
	    
        int count = packagesToKill.length;
        ActivityManager dActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (int i=0; i<count; i++) {
        	// killBackgroundProcesses leaves foreground processes alone and needs the
        	// KILL_BACKGROUND_PROCESSES permission.
        	dActivityManager.killBackgroundProcesses(packagesToKill[i]);
        }
	}
	
}
