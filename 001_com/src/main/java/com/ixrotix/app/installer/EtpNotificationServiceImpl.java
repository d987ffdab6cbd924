/*
 * Server side of the notification binder. Each call checks that the caller's package equals
 * ServiceNames.primaryName and ignores any other caller without an error. Allowed calls post or
 * cancel through this app's NotificationManager with the caller's identity cleared, and tags get
 * the caller's package name as a prefix.
 */
package com.ixrotix.app.installer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

import ixrotix.ServiceNames;

class EtpNotificationServiceImpl extends EtpNotificationStub {
	
	final EtpNotificationService service;

	EtpNotificationServiceImpl(EtpNotificationService service) {
		this.service = service;
		
	}

	@Override
	public void notify(String tag, int id, Notification notification) {
		String packageName = EtpNotificationService.getCallingPackageName(service);
		if (packageName.equals(ServiceNames.primaryName)) {
			// Clearing the identity makes NotificationManager act for this app rather than the
			// caller, and it is restored afterwards. The tag becomes packageName + tag, so tag "a"
			// is stored as the package name followed by "a", and a null tag becomes the text
			// "null" after the prefix.
			long ident = Binder.clearCallingIdentity();
			((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(packageName + tag, id, notification);
			Log.i("EtpNotificationService", "notify");
			Binder.restoreCallingIdentity(ident);			
		}
	}

	@Override
	public void cancel(String tag, int id) {
		String packageName = EtpNotificationService.getCallingPackageName(service);
		if (packageName.equals(ServiceNames.primaryName)) {
			long ident = Binder.clearCallingIdentity();
			NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			// A null tag together with id -1 cancels every notification of this app, not only
			// those posted for the caller.
			if (tag == null && id == -1) {
				notificationManager.cancelAll();
			}
			else {
				notificationManager.cancel(packageName + tag, id);
			}
			Log.i("EtpNotificationService", "cancel");
			Binder.restoreCallingIdentity(ident);
		}
	}

}
