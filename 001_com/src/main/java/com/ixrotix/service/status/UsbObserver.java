/*
 * Handles USB mass-storage and media broadcasts. A storage connection runs the USB wipe check into
 * a fresh alert state and shows a dialog, a disconnection clears warning 8L, and media events are
 * only logged. The class holds no registration code, so which actions arrive depends on the filter
 * it is registered with.
 */
package com.ixrotix.service.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.policy.PolicyExecutor;

import ixrotix.alert.EmptyWarnAlertState;
import ixrotix.alert.WarnAlertState;
import ixrotix.util.AlertDialogUtil;
import ixrotix.util.EtpLog;

public class UsbObserver extends BroadcastReceiver {
	
	private Context context;

    public UsbObserver(Context context) {
    	this.context = context;
    }
    
    @Override
    public void onReceive( Context context, Intent intent ) {
    	EtpLog.info("ETP UsbObserver", "intent.getAction(): " + intent.getAction());
        // The action is compared with each branch in turn; an action that matches none gets only
        // the entry log.
        if ( intent.getAction().equals(Intent.ACTION_UMS_CONNECTED) ) {
        	EtpLog.info("ETP UsbObserver", "ACTION_UMS_CONNECTED");
        	
        	EmptyWarnAlertState warnAlertState = new EmptyWarnAlertState();
        	
        	PolicyExecutor.checkUsbWipe(this.context, warnAlertState);
    		
    		AlertDialogUtil.showAlertDialog(this.context, warnAlertState, false, null);
        } else if ( intent.getAction().equals(Intent.ACTION_UMS_DISCONNECTED) ) {
        	EtpLog.info("ETP UsbObserver", "ACTION_UMS_DISCONNECTED");
        	
        	// Uses the callback's context parameter, not the stored context that the connect
        	// branch uses.
        	WarnAlertState.clearWarning(context, 8L);
        } else if ( intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) ) {
        	EtpLog.info("ETP UsbObserver", "ACTION_MEDIA_MOUNTED");
        } else if ( intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ) {
        	EtpLog.info("ETP UsbObserver", "ACTION_MEDIA_UNMOUNTED");
        } else if ( intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ) {
        	EtpLog.info("ETP UsbObserver", "ACTION_MEDIA_REMOVED");
        } 
    }
}
