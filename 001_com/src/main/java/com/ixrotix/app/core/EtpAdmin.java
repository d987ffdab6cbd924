/*
 * A device-admin receiver. When enabled, it sets the maximum time to lock from a stored policy.
 * When disabled, it resets that time to 30 minutes. In both cases it then asks the agent service
 * in the primary package to upload status. The password callbacks do nothing.
 */
package com.ixrotix.app.core;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import ixrotix.ServiceNames;
import ixrotix.data.PolicyStore;
import ixrotix.util.EtpLog;

public class EtpAdmin extends DeviceAdminReceiver {
	static String passwordQualityKey = "password_quality";
	static String passwordLengthKey = "password_length";
	static String maxFailedPasswordsKey = "max_failed_pw";

	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEnabled(Context context, Intent intent)
	{
		showToast(context, context.getString(AppStrings.enabledMessage));
		//This part executed when device admin is enabled
		long newTime = Long.valueOf(PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.maximum_time_to_lock", String.valueOf(MAXIMUM_TIME_TO_LOCK)));	
		DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		policyManager.setMaximumTimeToLock(new ComponentName(context, EtpAdmin.class), newTime);
		
		EtpLog.info("ETP CORE", "Device admin onEnabled: DPM maximum time to lock has been set to: " + newTime);
		
		startStatusUpload(context);
	}
	
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent)
	{
		return context.getString(AppStrings.disableMessage);
	}

	@Override
	public void onDisabled(Context context, Intent intent)
	{
		EtpLog.info("ETP CORE", "onDisabled");
		
		try
		{
		EtpLog.info("ETP CORE", "Device admin onDisabled: DPM maximum time to lock has been set to: 30 minutes");
		
		DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		// 30 × 60 × 1000 = 1,800,000 ms. If setMaximumTimeToLock throws SecurityException, only a
		// log line is written and the status upload below still runs.
		long originTime = 30 * 60 * 1000; //30min
		
		policyManager.setMaximumTimeToLock(new ComponentName(context, EtpAdmin.class), originTime);
		}
		catch(SecurityException ex)
		{
			EtpLog.info("ETP CORE", "crashed but should work");
		}
		
		startStatusUpload(context);
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent)
	{
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent)
	{
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent)
	{
	}
	
	private static final long MAXIMUM_TIME_TO_LOCK = 3600000;
	
	/**
	 * Starts EtpAgentService in the primary package explicitly with the STATUS_UPLOAD action, so
	 * enable and disable both trigger a status report.
	 */
	private void startStatusUpload(Context context) {
		Intent intent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
		intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAgentService"));
		context.startService(intent);
	}
}
