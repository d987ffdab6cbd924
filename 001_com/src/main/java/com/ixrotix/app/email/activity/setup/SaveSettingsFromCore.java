package com.ixrotix.app.email.activity.setup;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.EmailSyncHelper;
import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.app.Activity;
import ixrotix.util.EtpLog;

/**
 * Receives the mail account that the activation (core) set up and stores it: an Exchange account
 * from email/password/userName/host/sslRequired, or a stored store/sender URI pair. The new
 * account becomes the default when mEtpDefault says so (or it is the only one); then the sync
 * service starts.
 */
public class SaveSettingsFromCore extends Activity {
    static final String EXCHANGE_ACCOUNT_TYPE = "com.ixrotix.app.exchange";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveAccount(this, getIntent());
        finish();
    }

    /** Stores the account the intent describes; returns its id. */
    public static long saveAccount(Context context, Intent intent) {
        String email = intent.getStringExtra("email");
        EmailContent.Account account = new EmailContent.Account();
        account.mEmailAddress = email;
        account.mDisplayName = email;
        account.mSyncLookback = intent.getIntExtra("mEtpSyncWindow", 3);
        account.mSyncInterval = intent.getIntExtra("mEtpCheckFrequency", 15);
        account.mIsDefault = intent.getBooleanExtra("mEtpDefault", true)
                || EmailContent.Account.getDefaultAccountId(context) == -1L;
        account.mProtocolVersion = intent.getStringExtra("easProtocolVersion");
        account.mKeepDeletedOnServer = !intent.getBooleanExtra("deleteOnServer", false);

        EmailContent.HostAuth recv = new EmailContent.HostAuth();
        String storeUri = intent.getStringExtra("storeUri");
        if (storeUri != null) {
            fromUri(recv, Uri.parse(storeUri));
            String senderUri = intent.getStringExtra("senderUri");
            if (senderUri != null) {
                account.mHostAuthSend = new EmailContent.HostAuth();
                fromUri(account.mHostAuthSend, Uri.parse(senderUri));
            }
        } else {
            recv.protocol = EmailContent.HostAuth.SCHEME_EAS;
            String host = intent.getStringExtra("host");
            int colon = host == null ? -1 : host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                recv.port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
            recv.address = host;
            recv.flags = intent.getBooleanExtra("sslRequired", false) ? EmailContent.HostAuth.FLAG_SSL : 0;
            String userName = intent.getStringExtra("userName");
            recv.login = userName == null || userName.length() == 0 ? email : userName;
            recv.password = intent.getStringExtra("password");
            int backslash = recv.login == null ? -1 : recv.login.indexOf('\\');
            if (backslash > 0) {
                recv.domain = recv.login.substring(0, backslash);
                recv.login = recv.login.substring(backslash + 1);
            }
        }
        account.mHostAuthRecv = recv;
        if (account.mIsDefault) {
            ContentValues notDefault = new ContentValues();
            notDefault.put("isDefault", 0);
            context.getContentResolver().update(EmailContent.Account.CONTENT_URI, notDefault, null, null);
        }
        account.save(context);
        if (storeUri == null) {
            addSystemAccount(context, intent, email, recv.password);
        }
        Email.hasAccounts(context);
        EmailSyncHelper.startSyncService(context);
        return account.id;
    }

    /**
     * The Exchange account also stands in the system's accounts (type com.ixrotix.app.exchange),
     * syncable for mail: the Exchange sync syncs only such accounts. The system then hands the
     * options to the type's authenticator (EasAccountAuthenticator.addAccount), which marks
     * contacts, calendar and tasks syncable as the activation chose (all for a manual setup).
     */
    private static void addSystemAccount(Context context, Intent intent, String email, String password) {
        android.accounts.Account system = new android.accounts.Account(email, EXCHANGE_ACCOUNT_TYPE);
        try {
            AccountManager.get(context).addAccountExplicitly(system, password, null);
        } catch (SecurityException e) {
            EtpLog.warnWithThrowable("SaveSettingsFromCore", "no system account for " + email, e);
        }
        ContentResolver.setIsSyncable(system, EmailContent.AUTHORITY, 1);
        Bundle options = new Bundle();
        options.putString("username", email);
        options.putString("password", password);
        options.putBoolean("email", true);
        options.putBoolean("contacts", intent.getBooleanExtra("mEtpSyncContacts", true));
        options.putBoolean("calendar", intent.getBooleanExtra("mEtpSyncCalendar", true));
        options.putBoolean("tasks", intent.getBooleanExtra("mEtpSyncTasks", true));
        AccountManager.get(context).addAccount(EXCHANGE_ACCOUNT_TYPE, null, null, options, null, null, null);
    }

    /** scheme[+ssl]://user:password@host:port */
    private static void fromUri(EmailContent.HostAuth auth, Uri uri) {
        String scheme = uri.getScheme();
        int plus = scheme.indexOf('+');
        auth.protocol = plus < 0 ? scheme : scheme.substring(0, plus);
        auth.flags = scheme.contains("+ssl") ? EmailContent.HostAuth.FLAG_SSL : 0;
        auth.address = uri.getHost();
        auth.port = uri.getPort();
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            auth.login = colon < 0 ? userInfo : userInfo.substring(0, colon);
            auth.password = colon < 0 ? null : userInfo.substring(colon + 1);
        }
    }
}
