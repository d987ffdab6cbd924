/*
 * Stands between app code and the platform notification service. postNotification wraps the delete
 * intent in a token-tagged broadcast back to this receiver, posts natively only in ETP mode and
 * records the notification in NotificationStorage; cancel2 undoes both. The receiver is registered
 * when storage goes from empty to one entry and unregistered when storage empties. The collapse,
 * expand and delete broadcasts it receives hide, repost or drop the stored notifications, and
 * count changes are pushed to the service through AsyncServiceHelper.
 */
package ixrotix.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.ixrotix.service.AsyncServiceHelper;

import ixrotix.divide.DivideUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * NotificationManager is a wrapper around the native NotificationManager-class.
 *
 * Posted notifications are kept in NotificationStorage. They are shown directly in ETP mode,
 * removed from the status bar on a collapse broadcast and posted again on an expand broadcast.
 * Delete intents are wrapped so that the stored copy is removed before the original intent fires.
 */
public class NotificationManager extends BroadcastReceiver {

	private static NotificationManager instance = null;

	private Context context = null;
	
	private boolean registered = false;
	private Random random;
	/**
	 * Random secret put into every wrapped delete intent; a notificationDeleted broadcast is acted
	 * on only if it carries the same value, which holds for the life of this instance.
	 */
	private final String deleteToken;

	private NotificationManager(Context context) {
		Log.i("NotificationManager", "contructor()");
		// Keeping the application context lets the singleton outlive the activity that first asked
		// for it.
		this.context = context.getApplicationContext();
		this.random = new Random();
		// Two 64-bit SecureRandom values rendered as hex give a token of up to 32 characters.
		this.deleteToken = Long.toHexString(new SecureRandom().nextLong())
				+ Long.toHexString(new SecureRandom().nextLong());
	}

	public static NotificationManager getInstance2(Context context) {
		Log.i("NotificationManager", "getInstance()");
		// Created on the first call; later calls ignore their context argument.
		if (NotificationManager.instance == null) {
			NotificationManager.instance = new NotificationManager(context);
		}
		return NotificationManager.instance;
	}

	private void registerBroadcastReceiver2() {
		Log.i("NotificationManager", "registerBroadcastReceiver()");

		// The flag keeps a second registration from happening while one is active.
		if (!registered) {
			registered = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("ixrotix.app.NotificationManager.action.collapse");
			intentFilter
					.addAction("ixrotix.app.NotificationManager.action.expand");
			// Collapse and expand are accepted only from senders holding the launcher permission.
			this.context.registerReceiver(this, intentFilter,
					"com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP",
					null);

			intentFilter = new IntentFilter(
					"ixrotix.app.NotificationManager.action.notificationDeleted");
			// The delete broadcast requires no permission; it is guarded instead by the package
			// set on the intent and by the token check in onReceive.
			this.context.registerReceiver(this, intentFilter, null, null);
		}
	}

	private void unregisterBroadcastReceiver2() {
		Log.i("NotificationManager", "unregisterBroadcastReceiver()");
		if (registered) {
			this.registered = false;
			// One unregister call drops both filters, since both were registered with this same
			// receiver object.
			this.context.unregisterReceiver(this);
		}
	}

	public void postNotification(String tag, int id,
			Notification notification) {
		Log.i("NotificationManager", "notify() tag:" + tag + ", id:" + id + ", notification:" + notification);

		//Copy all values except the ones that are actualy Pointers (non-values)
		Notification realNotification = new Notification();
		if (notification.sound != null) {
			Log.i("NotificationManager", "notification.sound is not null: " + notification.sound);
			realNotification.sound = Uri.parse(new String(notification.sound.toString()));			
		}
		
		//here we pass new Integer and new String so we don't actually point to the same object as the original notification
		realNotification.ledOnMS = new Integer(notification.ledOnMS);
		realNotification.ledOffMS = new Integer(notification.ledOffMS);
		realNotification.ledARGB = new Integer(notification.ledARGB);
		realNotification.defaults = new Integer(notification.defaults);
		realNotification.flags = new Integer(notification.flags);

		// Catch the deleteIntent. We wrap it, so we get the event before
		// the original intent is fired.
		PendingIntent oldDeleteIntent = notification.deleteIntent;

		// Replace it with a broadcast to ourselves carrying the original
		// intent, tag and id.
		Intent newDeleteIntent = new Intent(
				"ixrotix.app.NotificationManager.action.notificationDeleted");
		newDeleteIntent.putExtra(
				"ixrotix.app.NotificationManager.extra.realPendingIntent",
				oldDeleteIntent);
		newDeleteIntent.putExtra(
				"ixrotix.app.NotificationManager.extra.tag", tag);
		newDeleteIntent.putExtra(
				"ixrotix.app.NotificationManager.extra.id", id);
		newDeleteIntent.putExtra(
				"ixrotix.app.NotificationManager.extra.token", deleteToken);
		newDeleteIntent.setPackage(context.getPackageName());
		// PendingIntents match on request code and on intent fields other than extras, so a fresh
		// random request code keeps each notification's tag, id and original intent from being
		// folded into an earlier PendingIntent.
		int newRequestCode = random.nextInt();
		PendingIntent wrappedNewDeleteIntent = PendingIntent.getBroadcast(
				context, newRequestCode, newDeleteIntent, 0);
		// The caller's Notification object is changed in place, so the native post and the stored
		// copy both carry the wrapped intent.
		notification.deleteIntent = wrappedNewDeleteIntent;

		if (DivideUtils.isEtpMode(context)) {
			// Posted before the sound is cleared, so this native post keeps its sound.
			this.realNotify2(tag, id, notification);
		}
		// The stored object loses its sound, so reposts triggered by an expand broadcast are
		// silent.
		notification.sound = Uri.EMPTY;

		// Registering before the first entry is stored keeps the receiver active whenever storage
		// holds anything.
		if (NotificationStorage.getInstance().size2() == 0) {
			this.registerBroadcastReceiver2();
		}
		NotificationStorage.getInstance().putNotification2(tag, id,
				notification);
		// Outside ETP mode, report the copied notification to the service.
		if (!DivideUtils.isEtpMode(context)) {
			// realNotification was copied before the sound was cleared, so the service still sees
			// the original sound and LED settings.
			this.notifyCountChanged(realNotification);
		}
	}

	public void postNotificationById(int id,
			Notification notification) {
		Log.i("NotificationManager", "notify() id:" + id);

		// A null tag leaves the id alone to identify the notification.
		this.postNotification(null, id, notification);
	}

	public void cancel2(String tag, int id) {
		Log.i("NotificationManager", "cancel() tag:" + tag + ", id:" + id);

		// Real cancel first, then our record of it.
		this.realCancel2(tag, id);

		// The boolean from storage decides whether a count change is reported; passing null tells
		// the service that no new notification came with it.
		boolean needUpdateNotification = NotificationStorage.getInstance().removeNotification2(tag, id);
		if (needUpdateNotification == true) {
			this.notifyCountChanged((Notification) null);
		}

		// If nothing is stored anymore, stop receiving broadcast messages.
		if (NotificationStorage.getInstance().size2() == 0) {
			// Once storage is empty, the service is told there are no notifications before the
			// receiver is dropped.
			AsyncServiceHelper.notifyThirdPartyNotificationCountChanged(
					this.context, false, null);
			this.unregisterBroadcastReceiver2();
		}
	}

	private void notifyCountChanged(Notification newNotification) {
		Log.i("NotificationManager", "notificationCountChanged: newNotification=" + newNotification);
		AsyncServiceHelper.notifyThirdPartyNotificationCountChanged(
				this.context, NotificationStorage.getInstance().hasNotifications(), newNotification);
	}

	private void realNotify2(String tag, int id,
			Notification notification) {
		Log.i("NotificationManager", "realNotify() tag:" + tag + ", id:" + id + ", context:" + context + ", notification:" + notification);
		final android.app.NotificationManager nativeNotificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nativeNotificationManager.notify(tag, id, notification);
	}

	private void realCancel2(String tag, int id) {
		Log.i("NotificationManager", "realCancel() tag:" + tag + ", id:" + id);
		final android.app.NotificationManager nativeNotificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nativeNotificationManager.cancel(tag, id);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("NotificationManager", "onReceive() action:" + intent.getAction());
		String action = intent.getAction();
		final android.app.NotificationManager nativeNotificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationKey[] identifiers = NotificationStorage
				.getInstance().getKeys();
		Log.i("NotificationManager", "onReceive() identifiers.length: " + identifiers.length);

		if (action
				.equals("ixrotix.app.NotificationManager.action.collapse")) {
			for (NotificationKey identifier : identifiers) {
				// Collapse removes notifications from the status bar only; storage keeps them so a
				// later expand can repost them.
				nativeNotificationManager.cancel(
						identifier.tag, identifier.id);
			}
			// With no stored keys nothing changed, so no report is sent.
			if (identifiers.length > 0) {
				this.notifyCountChanged((Notification) null);
			}
		} else if (action
				.equals("ixrotix.app.NotificationManager.action.expand")) {
			for (NotificationKey identifier : identifiers) {
				Notification notification = NotificationStorage
						.getInstance().getNotification2(identifier.tag, identifier.id);
				this.realNotify2(identifier.tag, identifier.id,
						notification);
			}
		} else if (action
				.equals("ixrotix.app.NotificationManager.action.notificationDeleted")) {
			// The token is compared before any other extra is used; a broadcast without the token
			// reads a null extra and is ignored.
			if (!deleteToken.equals(intent
					.getStringExtra("ixrotix.app.NotificationManager.extra.token"))) {
				Log.i("NotificationManager", "ignoring notificationDeleted broadcast not created by this app");
				return;
			}
			// Read before cancel2, which can unregister this receiver when the last stored
			// notification goes; a missing id extra falls back to -1 in that call.
			PendingIntent oldPendingIntent = (PendingIntent) intent
					.getParcelableExtra("ixrotix.app.NotificationManager.extra.realPendingIntent");

			// Regardless, always need to remove it from storage.
			this.cancel2(
					intent.getStringExtra("ixrotix.app.NotificationManager.extra.tag"),
					intent.getIntExtra(
							"ixrotix.app.NotificationManager.extra.id",
							-1));

			// Fire the original delete intent, if any.
			if (oldPendingIntent != null) {
				try {
					Log.i("NotificationManager", "firing original pending intent: " + oldPendingIntent);
					// Sent after cancel2, so storage and the service count are already updated
					// when the app's own delete intent runs; a canceled PendingIntent is only
					// printed.
					oldPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					// ignore, just log & continue
					e.printStackTrace();
				}
			}

		} else {
			//Should not happen
			Log.i("NotificationManager", "this should not happen, unknown action received: " + action);
		}

	}
}
