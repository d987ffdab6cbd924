/*
 * A screenless activity that routes call-log requests. The settingDefault extra shows the
 * set-default tutorial. Call-log MIME types go to this app's own call log when
 * EtpOutgoingCallBroadcaster.bizCallPlaced is set, and otherwise to the stored default call-log
 * app, or to EtpPicker when none is stored. The shared bizCallPlaced flag is cleared after each
 * call-log launch.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ixrotix.app.core.activation.SetDefaultTutorial;
import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.ServiceNames;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpLog;

public class CalllogLoaderImpl extends Activity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() only marks the activity to close once onCreate returns, so the routing below
		// still runs and no window is ever shown.
		finish();
		
		Intent i = getIntent();
		boolean isCalllog = false;
		// Either the platform call-log directory type or this app's own variant counts as a
		// call-log request; a missing intent or type leaves isCalllog false.
		if( i != null && i.getType() != null && (i.getType().equals("vnd.android.cursor.dir/calls") || i.getType().equals("vnd.ixrotix.cursor.dir/calls"))) {
			isCalllog = true;
		} 
		
		// The settingDefault request wins over a call-log type, and the tutorial starts only when
		// neither the primary package nor the theme package is reported as holding a foreign
		// call-log default.
		if( i.getBooleanExtra("settingDefault", false) == true ) {
			EtpLog.info("CalllogLoader", "yyy");
			
			String themePackage = NotificationHelper.getThemePackage(this);
			
			if( DefaultAppHelper.hasForeignDefault(this, ServiceNames.primaryName, DefaultAppHelper.calllogType) == false && DefaultAppHelper.hasForeignDefault(this, themePackage, DefaultAppHelper.calllogType) == false) {
				SetDefaultTutorial.start(this, false, true, true);
			}

			finish();
		}		
		else if( isCalllog ) {
			if( EtpOutgoingCallBroadcaster.bizCallPlaced ) {
				EtpLog.verbose("CalllogLoader", "Use Etp Calllog");

				Intent iii = new Intent(Intent.ACTION_VIEW);
				iii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				iii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iii.setClassName(EtpPicker.defaultPackageAlias, "com.ixrotix.app.contacts.DialtactsActivity");
				iii.setType("vnd.ixrotix.cursor.dir/calls");
				startActivity(iii);
			} else {
				EtpLog.verbose("CalllogLoader", "Use Default Calllog");
				launchDefaultCalllog();
			}
			// Clearing the flag here means the next call-log request goes to the default app
			// unless another business call sets it again first.
			EtpOutgoingCallBroadcaster.bizCallPlaced = false; //Reset bizCallPlaced
		} else {
			EtpLog.verbose("CalllogLoader", "Who comes here?");
		}
	}

	/**
	 * The stored default is a flattened component string. If starting it throws
	 * ActivityNotFoundException, the stored value is overwritten with "" and the method calls
	 * itself, so the retry should take the picker branch.
	 */
	private void launchDefaultCalllog() {
		String defaultCalllogS = DefaultAppHelper.getStoredCalllogDefault(this);
		if( defaultCalllogS != null && !defaultCalllogS.equals("") ) {
			Intent defaultIntent = new Intent(Intent.ACTION_VIEW);
			defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			defaultIntent.setComponent(ComponentName.unflattenFromString(defaultCalllogS));
			defaultIntent.setType("vnd.android.cursor.dir/calls");
			try {
				startActivity(defaultIntent);
			} catch( ActivityNotFoundException e ) {
				EtpLog.info("CalllogLoader", "Default Calllog not found, please pick one");
				DefaultAppHelper.saveCalllogDefault(this, ""); //Remove the wrong default
				launchDefaultCalllog();
			}
		} else {
			// EtpPicker receives run=true and type=calllog so it can ask the user to choose a
			// call-log app; the flag is reset on this path too.
			Intent pickerIntent = new Intent(Intent.ACTION_MAIN, null);
			pickerIntent.setClassName(this, EtpPicker.class.getName());
			pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pickerIntent.putExtra("run", true);
			pickerIntent.putExtra("type", "calllog");
			startActivity(pickerIntent);
			EtpOutgoingCallBroadcaster.bizCallPlaced = false; //Reset bizCallPlaced
		}
	}
}
