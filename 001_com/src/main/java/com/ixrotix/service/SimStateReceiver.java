package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import ixrotix.util.EtpLog;

/**
 * Listens for SIM state changes and device storage becoming available.
 */
class SimStateReceiver extends BroadcastReceiver
{
	final EtpAgentService service;
	
	/**
	 * Both broadcasts are handled the same way; onReceive never looks at the action.
	 */
	public SimStateReceiver(EtpAgentService service, Context context) {
		this.service = service;
		IntentFilter filters = new IntentFilter();
		filters.addAction("android.intent.action.SIM_STATE_CHANGED");
		filters.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		context.registerReceiver(this, filters);
	}
	
	/**
	 * Receives an intent, and if the device is registered and no CDMA provisioning is needed,
	 * the observers will be stopped.
	 *
	 * @param context the application's context.
	 * @param intent  the received intent.
	 */
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tMgr == null) {
			EtpLog.warn("MDM - EtpAgentService", "failed to get TelephonyManager");
			return;
		}
		
		if(service.deviceCredentials.isRegistered()) {
			// when the user has registered, verify that it is safe to unregister the observers
			if(tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				IBinder imbinder = ServiceManager.checkService(Context.TELEPHONY_SERVICE);
				if(imbinder == null) {
					EtpLog.warn("MDM - EtpAgentService",
						"call to checkService(TELEPHONY_SERVICE) failed");
					return;
				}
				ITelephony telephony = ITelephony.Stub.asInterface(imbinder);
				if(telephony == null) {
					EtpLog.warn("MDM - EtpAgentService", "failed to get ITelephony interface");
					return;
				}
				
				boolean needsProvisioning = true;
				try {
					needsProvisioning = telephony.needsOtaServiceProvisioning();
				} catch(RemoteException e) {
					EtpLog.warnWithThrowable("MDM - EtpAgentService",
						"exception while checking provisioning", e);
				}
				if(needsProvisioning) {
					return;
				}
			}
			
			service.stopObservers();
		}
	}
}
