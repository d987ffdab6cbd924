/*
 * Watches the secure ADB-enabled setting. On each change it runs the debug wipe check into a fresh
 * alert state, shows a dialog from that state, then broadcasts a status upload request. register
 * must come before unregister.
 */
package com.ixrotix.service.status;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.ixrotix.policy.PolicyExecutor;

import ixrotix.alert.EmptyWarnAlertState;
import ixrotix.util.AlertDialogUtil;

public class AdbObserver extends ContentObserver {

	private Context context;
    private ContentResolver resolver;
	
	public AdbObserver( Context context ) {
		// new Handler() binds to the calling thread's Looper, so construction needs a thread that
		// has one, and onChange is delivered on that thread.
		super(new Handler());
		this.context = context;
		this.resolver = this.context.getContentResolver();
    }
	
	public void register() {
		resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ADB_ENABLED), true, this);
	}
		     
    public void unregister() {
    	resolver.unregisterContentObserver(this);
    }
    
    @Override
    public synchronized void onChange( final boolean selfChange ) {
    	
    	EmptyWarnAlertState warnAlertState = new EmptyWarnAlertState();
		
		// The check fills warnAlertState and the dialog call then reads it; a new state per change
		// keeps one event's warnings out of the next.
		PolicyExecutor.checkDebugWipe(this.context, warnAlertState);
		
		AlertDialogUtil.showAlertDialog(this.context, warnAlertState, false, null);
    	
    	// request a status upload
        Intent uploadStatusIntent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
        context.sendBroadcast(uploadStatusIntent);
    }
}
