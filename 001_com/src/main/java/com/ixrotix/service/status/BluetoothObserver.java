/*
 * Watches the secure Bluetooth-on setting. On each change it runs the Bluetooth wipe check into a
 * fresh alert state and shows a dialog from it; unlike AdbObserver, it sends no broadcast.
 */
package com.ixrotix.service.status;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.ixrotix.policy.PolicyExecutor;

import ixrotix.alert.EmptyWarnAlertState;
import ixrotix.util.AlertDialogUtil;

public class BluetoothObserver extends ContentObserver {

	private Context context;
    private ContentResolver resolver;
	
	public BluetoothObserver( Context context ) {
		// new Handler() ties callbacks to the constructing thread's Looper, so construction needs
		// a thread that has one.
		super(new Handler());
		this.context = context;
		this.resolver = this.context.getContentResolver();
    }
	
	public void register() {
		resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.BLUETOOTH_ON), true, this);
	}
		     
    public void unregister() {
    	resolver.unregisterContentObserver(this);
    }
    
    @Override
    public synchronized void onChange( final boolean selfChange ) {
    	
    	EmptyWarnAlertState warnAlertState = new EmptyWarnAlertState();
		
    	PolicyExecutor.checkBluetoothWipe(this.context, warnAlertState);
		
		AlertDialogUtil.showAlertDialog(this.context, warnAlertState, false, null);
    }
}
