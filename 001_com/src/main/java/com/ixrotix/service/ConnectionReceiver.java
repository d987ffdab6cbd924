package com.ixrotix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrotix.app.launcher.StringIds;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.DebugBroadcaster;
import ixrotix.util.EtpLog;
import ixrotix.util.TimeFormatUtil;

/**
 * Tracks the MDM connection state for the passive wipe timer.
 *
 * When disconnected, the disconnection time is recorded.
 * When connected, the recorded time is cleared and the self-wipe alarm is cancelled.
 */
class ConnectionReceiver extends BroadcastReceiver
{
	final EtpAgentService service;
	
	/**
	 * Registers for both broadcasts first, then arms or cancels the wipe timer from the connection
	 * state at construction.
	 */
	public ConnectionReceiver(EtpAgentService service, Context context) {
		this.service = service;
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixrotix.mdm.connected");
		filter.addAction("ixrotix.mdm.disconnected");
		context.registerReceiver(this, filter);
		
		if(MdmConnection.isStarted() &&
				MdmConnection.isConnected() &&
				MdmConnection.isDeviceValid()) {
			EtpLog.info("MDMDebug", "Initially connected (seems to be impossible)");
			cancelSelfWipe(context);
		} else {
			EtpLog.info("MDMDebug", "Initially disconnected");
			scheduleSelfWipe(context);
		}
	}
	
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("ixrotix.mdm.connected")) {
			EtpLog.info("MDMDebug", "Disconnected -> Connected");
			EtpLog.info("MDMDebug", "Clear last connected time (set to -1)");
			// -1 in this key means no disconnection is being counted. Any other value is the time
			// in ms when the disconnection began.
			SettingsStore.put(context, SettingsScope.LOCAL,
				"com.ixrotix.app.launcher.etp_mdm_last_disconnected_time",
				String.valueOf(-1L));
			cancelSelfWipe(context);
		} else if(intent.getAction().equals("ixrotix.mdm.disconnected")) {
			// The stored value must parse as a long; otherwise parseLong throws
			// NumberFormatException.
			long lastTime = Long.parseLong(SettingsStore.getString(context,
				"com.ixrotix.app.launcher.etp_mdm_last_disconnected_time", String.valueOf(-1L)));
			// The disconnect time is only recorded on a -1 to timestamp transition. Repeated
			// disconnected broadcasts therefore do not restart the elapsed time.
			if(lastTime == -1L) {
				// Connected -> Disconnected
				EtpLog.info("MDMDebug", "Connected -> Disconnected");
				EtpLog.info("MDMDebug", "set last connected time to now");
				SettingsStore.put(context, SettingsScope.LOCAL,
					"com.ixrotix.app.launcher.etp_mdm_last_disconnected_time",
					String.valueOf(System.currentTimeMillis()));
				scheduleSelfWipe(context);
			} else {
				// Unknown -> Disconnected
				EtpLog.info("MDMDebug", "Unknown state -> Disconnected");
				// 일단 아무것도 하지 않고 Connected -> Disconnected 일 때까지 기다린다.
			}
		}
	}
	
	/**
	 * Reads passive wipe time from the policy.
	 * Reads last disconnected time from the device preference file and subtracts the time elapsed
	 * since then.
	 */
	private void scheduleSelfWipe(Context context) {
		EtpLog.info("MDMDebug", "set self wipe timer");
		long passiveWipeTime = Long.parseLong(PolicyStore.getPolicyWithDefault(context,
			"com.ixrotix.app.launcher.policy.passive_wipe_time",
			String.valueOf(30L * 24 * 60 * 60 * 1000)));
		EtpLog.info("MDMDebug", "get last connected time, default to now to be generous");
		long lastConnectedTime = Long.parseLong(SettingsStore.getString(context,
			"com.ixrotix.app.launcher.etp_mdm_last_disconnected_time", String.valueOf(-1L)));
		if(lastConnectedTime == -1L) {
			// 현재 연결 살아 있음. 최대한 passive wipe time을 허용.
			EtpLog.info("MDMDebug", "last known to be online continuously. set alarm to max. allowance.");
		} else {
			// 현재 연결 끊어진 상태. 끊어졌던 시간만큼 마이너스.
			EtpLog.info("MDMDebug", "last time from settings: " + lastConnectedTime);
			long timeElapsed = System.currentTimeMillis() - lastConnectedTime;
			EtpLog.info("MDMDebug", "time elapsed from last connection: " + timeElapsed);
			passiveWipeTime -= timeElapsed;
		}
		EtpLog.info("MDMDebug", "passive wipe time - time elapsed: " + passiveWipeTime);
		// A negative remainder means the allowance has run out: the alarm set below is already due
		// and fires at once.
		if(passiveWipeTime < 0) {
			EtpLog.info("MDMDebug", "wipe now!");
			DebugBroadcaster.sendDebugMessage(context, "Debug - MDM Passive Wipe");
		}
		EtpLog.info("MDMDebug", "set self-wipe timer since " +
			TimeFormatUtil.formatTime(System.currentTimeMillis()) + " for " +
			passiveWipeTime + " ms.");
		EtpAgentService.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingSelfCommandIntent = selfWipeIntent(context);
		EtpAgentService.alarmManager.set(AlarmManager.RTC_WAKEUP,
			System.currentTimeMillis() + passiveWipeTime, pendingSelfCommandIntent);
	}
	
	/**
	 * The one wipe command that both setting and cancelling the alarm use. Alarm matching uses the
	 * action, the package and request code 0; extras do not take part. FLAG_UPDATE_CURRENT only
	 * refreshes the extras on an existing PendingIntent.
	 */
	private static PendingIntent selfWipeIntent(Context context) {
		Intent alarmIntent = new Intent("com.ixrotix.intent.action.ETP_CORE_COMMAND");
		alarmIntent.putExtra("command", ixrotix.alert.CoreCommands.cmdWipeEtp);
		alarmIntent.setPackage(context.getPackageName());
		alarmIntent.putExtra("value", context.getString(StringIds.passiveWipeValue));
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void cancelSelfWipe(Context context) {
		EtpLog.info("MDMDebug", "cancel self-wipe timer");
		// This writes the static field shared through EtpAgentService.
		EtpAgentService.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingSelfCommandIntent = selfWipeIntent(context);
		EtpAgentService.alarmManager.cancel(pendingSelfCommandIntent);
	}
}
