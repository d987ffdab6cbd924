/*
 * Reacts to telephony broadcasts while AccountStatus reports the account active. It cancels
 * outgoing calls and declines ringing calls whose number starts with a prefix from a policy list.
 * For a ringing number that passes the ContactUtils checks, it plays a chosen ringtone on the
 * alarm stream and shows a caller overlay window. An idle or off-hook state tears all of that
 * down. The overlay, widget host, player and saved volume are static so that the later idle
 * broadcast and RemoteViewsReceiver can still reach what the ringing broadcast set up.
 */
package com.ixrotix.app.contacts.callinfo;

import android.app.ActivityManager;
import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.contacts.LayoutIds;
import com.ixrotix.app.contacts.ResourceIdsQuad;
import com.ixrotix.app.contacts.StringIds;
import com.ixrotix.app.contacts.ViewIds;

import ixrotix.ServiceNames;
import ixrotix.data.AccountStatus;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;
import ixrotix.util.ContactUtils;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * Overlay added by showCallerInfo while ringing. It is null when no overlay is on screen,
	 * which the idle/off-hook branch and RemoteViewsReceiver both test before touching it.
	 */
	public static View callInfoView = null;
	/**
	 * Monitor shared with RemoteViewsReceiver; every read and write of widgetHost happens while
	 * holding it.
	 */
	public static Object lock = new Object();
	public static AppWidgetHost widgetHost = null;

	/**
	 * Alarm-stream volume from before a business call raised it. It is written only when no player
	 * exists yet, so a repeated ring does not capture the already raised level.
	 */
	private static int savedStreamVolume;
	/**
	 * Looping ringtone of the current business call; non-null from handleBusinessCall until
	 * restoreAudio stops and releases it.
	 */
	private static MediaPlayer ringtonePlayer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// While the account is not active nothing runs at all, including the blocking checks.
		if (AccountStatus.isActive(context))
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				// A blocked number gets no toast, since blockOutgoingCall has already cancelled
				// the call and opened the block dialog.
				if (!blockOutgoingCall(context, number)) {
					// The warning appears only for a non-empty number that ContactUtils finds in
					// its provider but not among the phone's own contacts.
					if (number != null && !number.equals("") && ContactUtils.hasContactInProvider(context, number) &&
						!ContactUtils.hasPhoneContact(context, number)) {
						String name = ContactUtils.loadContactInfo(context, number).getDisplayName();

						// Uses the raw number when the contact has no display name.
						Toast toast = Toast.makeText(context, context.getString(StringIds.outgoingCallWarning, TextUtils.isEmpty(name) ? number : name), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}
			}
			else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					// When the extra is absent the number is null, and blockIncomingCall then
					// skips the prefix check.
					String number = getCallNumber(intent, "incoming");
					if (!blockIncomingCall(context, number)) handleBusinessCall(context, number);
				}
				else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					// Idle and off-hook share this cleanup, so answering and hanging up both end
					// the ringing phase. restoreAudio may run twice when both the screen and the
					// overlay exist; the second run finds no player and only reapplies the unmute
					// and the saved volume.
					if (CallInfoScreen.activeInstance != null) {
						CallInfoScreen.activeInstance.finish();
						restoreAudio(context);
					}

					// The overlay was added as its own window, so it has to be removed through
					// WindowManager.
					if (callInfoView != null) {
						WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
						windowManager.removeView(callInfoView);
						callInfoView = null;
						restoreAudio(context);
					}

					// Stopping the host ends widget updates, and the null makes
					// RemoteViewsReceiver ignore remote views that arrive late.
					synchronized (lock) {
						if (widgetHost != null) {
							widgetHost.stopListening();
							widgetHost = null;
						}
					}
				}
			}
	}

	/**
	 * Undoes the audio changes from handleBusinessCall. It stops and frees the looping player,
	 * unmutes the ring stream and puts the alarm stream back to savedStreamVolume.
	 */
	private void restoreAudio(Context context) {
		EtpLog.info("PhoneReceiver", "after call: stop work ringtone");
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_RING, false);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Reads the incoming or outgoing number extra for the given state word; any other word yields
	 * the empty string, and a missing extra yields null.
	 */
	private String getCallNumber(Intent intent, String state) {
		String number = "";
		if (state.equals("incoming")) number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		else if (state.equals("outgoing")) number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		return number;
	}

	/**
	 * Builds the caller window at the top of the screen, full width and as tall as its content.
	 */
	private void showCallerInfo(Context context, String callerName) {
		synchronized (lock) {
			// Host id 1000 is created once and reused until the idle/off-hook branch stops it.
			if (widgetHost == null) {
				widgetHost = new AppWidgetHost(context, 1000);
				widgetHost.startListening();
			}
		}

		// Translucent system overlay with no window flags, placed at the top by the gravity below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;

		WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		callInfoView = inflater.inflate(LayoutIds.callerInfo, null);
		windowManager.addView(callInfoView, params);

		// Starts in the ringing layout; RemoteViewsReceiver switches to the widget panel when
		// remote views arrive.
		callInfoView.findViewById(ViewIds.ringingPanel).setVisibility(View.VISIBLE);
		callInfoView.findViewById(ViewIds.widgetPanel).setVisibility(View.GONE);

		((TextView)callInfoView.findViewById(ViewIds.callerName)).setTextColor(context.getResources().getColor(ResourceIdsQuad.textColor));
		((TextView)callInfoView.findViewById(ViewIds.callerNumber)).setText(callerName);
	}

	/**
	 * Only a number that ContactUtils finds in its provider but not in the phone contacts gets
	 * this handling; any other number is only logged.
	 */
	private void handleBusinessCall(Context context, String number) {
		if (ContactUtils.hasContactInProvider(context, number) && !ContactUtils.hasPhoneContact(context, number)) {
			// Only the exact string true enables it; a missing policy or any other value counts as
			// false.
			boolean isBusinessCallerIdInPersonal = PolicyStore.getPolicyWithDefault(context,
				"com.ixrotix.app.contacts.policy.business_callerid_in_personal", "false").equals("true");
			// Outside ETP mode the caller id is shown only when that policy allows it; in ETP mode
			// it is always shown.
			if (!EtpCoreUtil.isEtpMode(context) && !isBusinessCallerIdInPersonal) {
				EtpLog.info("PhoneReceiver", "The user is in personal mode, with BUSINESS_CALLERID_IN_PERSONAL = false, not showing business caller id!");
				return;
			}

			String toastViewComponent = SettingsStore.getString(context, "com.ixrotix.app.contacts.default_incoming_toast_component", "");
			// With a configured component, an explicit broadcast goes to that component so it can
			// update its incoming-call view.
			if (toastViewComponent != null && !toastViewComponent.equals("")) {
				Intent updateIntent = new Intent("ixrotix.intent.action.UPDATE_INCOMING_TOAST_VIEW");
				updateIntent.setComponent(ComponentName.unflattenFromString(toastViewComponent));
				context.sendBroadcast(updateIntent);
			}

			EtpLog.info("PhoneReceiver", "Business contact calling");
			EtpLog.info("PhoneReceiver", "setting notification volume/vibrate settings to follow ring ones");

			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// On the first ring, the alarm volume is saved, the alarm is raised to the ring volume
			// and the ringer is muted, so the player below sounds at ring loudness instead of the
			// system ringtone. Example: ring 5, alarm 2 gives alarm 5 and savedStreamVolume 2. A
			// repeated ring only releases the old player and keeps the first saved volume.
			if (ringtonePlayer == null) {
				savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamVolume(AudioManager.STREAM_RING), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			}
			else ringtonePlayer.release();

			// Ringtone choice is the contact's custom ringtone, else the work ringtone setting,
			// else the system default ringtone. Load or start failures are printed and do not stop
			// the overlay from being shown.
			ringtonePlayer = new MediaPlayer();
			try {
				Uri ringtoneUri = ContactUtils.getCustomRingtone(context, number);
				EtpLog.info("PhoneReceiver", "custom ringtone: " + ringtoneUri);

				if (ringtoneUri == null)
					ringtoneUri = Uri.parse(SettingsStore.getString(context, "com.ixrotix.app.etpsettings.notification.workringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()));

				ringtonePlayer.setDataSource(context, ringtoneUri);
				// The stream type is set before prepare, so playback goes to the alarm stream
				// raised above.
				ringtonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				ringtonePlayer.setLooping(true);
				ringtonePlayer.prepare();
				ringtonePlayer.start();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// getRunningTasks(1) returns at most the top task; an empty list gives an empty class
			// name.
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			String top_activity = runningTasks.isEmpty() ? "" : runningTasks.get(0).topActivity.getClassName();
			EtpLog.info("PhoneReceiver", "top_activity: " + top_activity);

			// Wait up to 20 x 100ms for the in-call screen to come to the front
			for (int retryCount = 0;
				 !top_activity.equals("com.android.phone.InCallScreen") && retryCount < 20; retryCount += 1) {
				EtpLog.info("PhoneReceiver", "delay for a while (100ms)");
				// An interrupted sleep still counts as a try, so the loop ends after 20 passes
				// either way, and onReceive returns up to about two seconds later.
				try {
					Thread.sleep(100);

					runningTasks = activityManager.getRunningTasks(1);
					top_activity = runningTasks.isEmpty() ? "" : runningTasks.get(0).topActivity.getClassName();
					EtpLog.info("PhoneReceiver", "top_activity after delay: " + top_activity);
				}
				catch (InterruptedException e) {
				}
			}

			// The overlay is shown after the wait whether or not the in-call screen came to the
			// front.
			String name = ContactUtils.loadContactInfo(context, number).getDisplayName();

			showCallerInfo(context, name);
		}
		else {
			EtpLog.info("PhoneReceiver", "not an enterprise contact, return!");
		}
	}

	/**
	 * Runs only in ETP mode with a known number. The policy is a JSON array of prefixes, empty by
	 * default. For example, with ["900"] the number 9005551234 matches and is blocked. Returns
	 * true only when a prefix matched.
	 */
	private boolean blockOutgoingCall(Context context, String number) {
		if (number != null && EtpCoreUtil.isEtpMode(context)) {
			String blacklist = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.contacts.policy.blocked_numbers", "[]");
			EtpLog.info("PhoneReceiver", "outgoing call blacklist: " + blacklist);

			try {
				JSONArray prefixes = new JSONArray(blacklist);
				for (int i = 0; i < prefixes.length(); i += 1) {
					String prefix = prefixes.getString(i);
					if (number.startsWith(prefix)) {
						EtpLog.info("PhoneReceiver", "Your IT policy has blocked numbers starting with " + prefix);
						// A null result on the ordered outgoing-call broadcast cancels the call.
						setResultData(null);

						Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is required because the dialog is started from a receiver
						// context rather than an activity.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra("prefix", prefix);
						dialogIntent.setClassName(ServiceNames.primaryName, "com.ixrotix.app.contacts.callinfo.CallBlockDialog");
						context.startActivity(dialogIntent);

						return true;
					}
				}
			}
			catch (JSONException e) {
				// Malformed policy JSON is printed and the call is let through.
				e.printStackTrace();
			}
		}
		else {
			EtpLog.info("PhoneReceiver", "bypass outgoing call block checking");
		}

		return false;
	}

	/**
	 * Same prefix check as blockOutgoingCall, against the inbound list. A match is rejected
	 * through CallInfoScreen.declineCall instead of by cancelling a broadcast, then the same block
	 * dialog opens.
	 */
	private boolean blockIncomingCall(Context context, String number) {
		if (number != null && EtpCoreUtil.isEtpMode(context)) {
			String blacklist = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.contacts.policy.blocked_inbound_numbers", "[]");
			EtpLog.info("PhoneReceiver", "incoming call blacklist: " + blacklist);

			try {
				JSONArray prefixes = new JSONArray(blacklist);
				for (int i = 0; i < prefixes.length(); i += 1) {
					String prefix = prefixes.getString(i);
					if (number.startsWith(prefix)) {
						EtpLog.info("PhoneReceiver", "Your IT policy has blocked numbers starting with " + prefix);
						CallInfoScreen.declineCall(context);

						Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra("prefix", prefix);
						dialogIntent.setClassName(ServiceNames.primaryName, "com.ixrotix.app.contacts.callinfo.CallBlockDialog");
						context.startActivity(dialogIntent);

						return true;
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			EtpLog.info("PhoneReceiver", "bypass incoming call block checking");
		}

		return false;
	}
}
