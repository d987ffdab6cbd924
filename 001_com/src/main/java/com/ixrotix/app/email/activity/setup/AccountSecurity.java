/*
 * An Android activity that takes an account id from its launching intent and hands that account's
 * security setup to a background task, configured by the intent's boolean extras. It can also show
 * a confirm dialog for the account, open a screen-lock screen, and handle the result of request
 * code 1. On that result it either clears hold flags, or asks for a new password when the device
 * is not compliant, or restarts the account. A static helper posts an ongoing notification. The
 * account field has to hold an account before a dialog is built, because onCreateDialog reads its
 * display name.
 */
package com.ixrotix.app.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixrotix.app.email.SecurityPolicy;
import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.compliance.ComplianceChecker;

import ixrotix.app.Activity;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

public class AccountSecurity extends Activity {

    private final static String packageName = ixrotix.CoreApp.PACKAGE_NAME;
	
    /**
     * Intent extra keys shared by the factory methods and onCreate. None of the factory methods
     * puts FORCE_CHANGE_PASSWORD, so onCreate reads it as false unless a caller adds it to the
     * intent.
     */
    private final static String EXTRA_ACCOUNT_ID = "com.ixrotix.app.email.activity.setup.ACCOUNT_ID";
    private final static String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";
    private final static String EXTRA_SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    private final static String EXTRA_SHOW_ACTIVITY = "SHOW_ACTIVITY";
    private final static String EXTRA_FORCE_CHANGE_PASSWORD = "FORCE_CHANGE_PASSWORD";
    
    EmailContent.Account account;    

    /**
     * Create an intent to invoke this Activity
     */
    public static Intent createIntent(final Context context, final long accountId) {
    	
        // Defaults to no dialog, a notification, and no activity.
        return createIntentWithOptions(context, accountId, false, true);
    }

    /**
     * Create an intent to invoke this Activity
     */
    public static Intent createIntentWithOptions(final Context context, final long accountId, final boolean showDialog, final boolean showNotification) {
    	
        // The showActivity option is always false here.
        return createIntentWithFlags(context, accountId, showDialog, showNotification, false);
    }

    
    /**
     * Create an intent to invoke this Activity
     */
    public static Intent createIntentWithFlags(final Context context, final long accountId, final boolean showDialog, final boolean showNotification, final boolean showActivity) {
    	
        final Intent i = new Intent(context, AccountSecurity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        i.putExtra(EXTRA_SHOW_NOTIFICATION, showNotification);
        i.putExtra(EXTRA_SHOW_ACTIVITY, showActivity);
        return i;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A value of -1 means the extra is missing, since it is the default passed to
        // getLongExtra.
        final long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        final boolean showDialog = intent.getBooleanExtra(EXTRA_SHOW_DIALOG, false);
        final boolean showNotification = intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, false);
        final boolean showActivity = intent.getBooleanExtra(EXTRA_SHOW_ACTIVITY, false);
        final boolean forceChange = intent.getBooleanExtra(EXTRA_FORCE_CHANGE_PASSWORD, false);
        
        if (accountId == -1) {
        	
            // Without an account id the activity closes before any task is started.
            finish();
            
			return;
		} 

        (new ActivationActivity2(this, accountId, forceChange, showNotification, showDialog, showActivity)).execute();        
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

    	// The id is not checked, so every dialog id gets the same confirm dialog.
    	final AlertDialog.Builder b = new AlertDialog.Builder(this);
        final Resources res = getResources();
        b.setTitle(StringIds.account_security_dialog_title)
        	.setCancelable(true)
    		.setIcon(android.R.drawable.ic_dialog_alert)
        	.setMessage(res.getString(StringIds.account_security_dialog_content_fmt, account.getDisplayName()))
        	.setPositiveButton(StringIds.dialog_positive_label, new ConfirmListener(this))
        	.setNegativeButton(StringIds.dialog_negative_label, new CancelListener(this));
        
        return b.create();
    }

    /**
     * Launch the Screen Lock activity
     */
    final void launchScreenLock() {

    	// Only in that mode is the screen-lock screen opened. The activity finishes either way.
    	if (EtpCoreUtil.isEtpMode(this)) {
            
        	final Intent intent = new Intent();
            intent.setClassName(packageName, "com.ixrotix.app.core.screenlock.ChangeScreenLockActivity");
	        startActivity(intent);
    	}
    	finish();
    }

    void applyPolicy(final EmailContent.Account account, final SecurityPolicy policy) {

		(new ApplyPolicyTask(this, policy, account)).execute();
	    // Finish is called right after the task is started, without waiting for it to end.
	    finish();    	
    }

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        
    	switch (requestCode) {

	    	// Request code 1 is the only one handled. Any other code falls straight through to
	    	// finish.
	    	case 1:
	
		        if (resultCode == Activity.RESULT_OK) {
		            
	        		activateDeviceAdmin();
	            } else {
	            
	            	// The id is read again from the launching intent because onCreate kept it only
	            	// in a local variable. The account thread is started only when the id is
	            	// valid.
	            	final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
			        
	            	if (accountId != -1) {
	            	
				        new AccountStartThread(this, accountId).start();
	            	}
	            }
	            break;
    	}    

        // Finish runs for every request code, handled or not.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void activateDeviceAdmin() {
        
    	EtpLog.debug("ETPPOLICY", "active device admin");
    	
    	final SecurityPolicy policy = SecurityPolicy.getInstance(this);
        
    	// A compliant device has its hold flags cleared. Otherwise the system new-password screen
    	// is opened so the user can meet the policy.
    	if (ComplianceChecker.checkCompliance(this)) {

        	// it is compliant turn off hold
        	
            policy.clearHoldFlags();
        }
        else {

        	startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));        	
        }
    }

    public static void showSecurityNotification(Context c, long accountId, boolean launchScreenLock) {
    	
        // The display name of the loaded account goes into the ticker text, so the account has to
        // exist for this id.
        EmailContent.Account account = EmailContent.Account.loadAccount(c, accountId);
        String tickerText = c.getString(StringIds.security_notification_ticker_fmt, account.mDisplayName);

        
        String contentTitle = c.getString(StringIds.security_notification_content_title);
        String contentText = c.getString(StringIds.security_notification_content_text);

        Intent notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setClassName(packageName, "com.ixrotix.app.core.screenlock.ChangeScreenLockActivity");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras instead of creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(DrawableIds.security_notification_icon, tickerText, System.currentTimeMillis());        
        // An ongoing notification cannot be cleared by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(c, contentTitle, contentText, contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // A single notification ID is used for the "security needed" notification
        // for all accounts
        final int notificationId = 2;
        // Because the id is fixed at 2, a call for a second account replaces the notification for
        // the first.
        notificationManager.notify(notificationId, notification);
        
        // The screen-lock screen opens only when the caller asks for it and the device is in that
        // mode. For example, launchScreenLock true outside that mode posts the notification but
        // starts nothing.
        if (launchScreenLock && EtpCoreUtil.isEtpMode(c)) {
        	final Intent intent = new Intent();
            intent.setClassName(packageName, "com.ixrotix.app.core.screenlock.ChangeScreenLockActivity");
	        c.startActivity(intent);
        }
    }
}
