/*
 * Account authenticator for the exchange account type. When addAccount gets options with both
 * username and password, it creates the account directly, chooses which of contacts, calendar,
 * tasks and email sync, and returns the account name and type. Otherwise it returns an intent that
 * opens the launcher's activation flow if the device is not yet activated, or an error asking for
 * app activation if it is. The remaining callbacks return null. The constructor also stores the
 * context on the owning service, and the activation check reads it from there.
 */
package com.ixrotix.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;

class EasAccountAuthenticator extends AbstractAccountAuthenticator {
    final EasAuthenticatorService service;

    /**
     * Writes the context into service.context as a side effect; the non-option path of addAccount
     * depends on it.
     */
    public EasAccountAuthenticator(EasAuthenticatorService service, Context context) {
        super(context);
        this.service = service;
        service.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle bundle = new Bundle();
        // Both keys are required. A bundle carrying only one of them takes the activation path.
        if (options != null && options.containsKey("password") && options.containsKey("username")) {
            /**
             * Add account with selected data types when EAS activation
             */
            final Account account = new Account(options.getString("username"), "com.ixrotix.app.exchange");
            AccountManager.get(service).addAccountExplicitly(account, "Steal me, if you can =) ", null);
            // A missing eas key counts as enabled. Only an explicit false takes the branch that
            // disables sync.
            if (!options.containsKey("eas") || (options.containsKey("eas") && options.getBoolean("eas"))) {

                // if gmail configured on device, disable sync of tasks
                final SecureSharedPreferences ssp = new SecureSharedPreferences(service.getApplicationContext(), "preferences", Context.MODE_PRIVATE);
                // When this stored flag is true, tasks sync stays off whatever the options say.
                boolean isGoogleAutoSync = ssp.getBoolean("gmail", false);

                // set enable/disable sync
                boolean mCanSyncContact = options.containsKey("contacts") && options.getBoolean("contacts");
                ContentResolver.setIsSyncable(account, "etp.com.android.contacts", 1);
                ContentResolver.setSyncAutomatically(account, "etp.com.android.contacts", mCanSyncContact);
                boolean mCanSyncCalendar = options.containsKey("calendar") && options.getBoolean("calendar");
                ContentResolver.setIsSyncable(account, "etp.com.android.calendar", 1);
                ContentResolver.setSyncAutomatically(account, "etp.com.android.calendar", mCanSyncCalendar);
                // Tasks differ from the others: they are syncable and auto-synced only when tasks
                // is true and the gmail flag is false. For example, tasks=true with gmail=true
                // gives 0.
                boolean mCanSyncTasks = (options.containsKey("tasks") && options.getBoolean("tasks")) && !isGoogleAutoSync;
                ContentResolver.setIsSyncable(account, "etp.com.android.tasks", mCanSyncTasks ? 1 : 0);
                ContentResolver.setSyncAutomatically(account, "etp.com.android.tasks", mCanSyncTasks);
            } else {
                // disable sync of contacts, calendars and tasks
                ContentResolver.setIsSyncable(account, "etp.com.android.contacts", 0);
                ContentResolver.setIsSyncable(account, "etp.com.android.calendar", 0);
                ContentResolver.setIsSyncable(account, "etp.com.android.tasks", 0);
            }
            // Email sync is only switched on here, never off. A missing or false email option
            // leaves the provider's settings unchanged.
            if (options.containsKey("email") && options.getBoolean("email")) {
                ContentResolver.setIsSyncable(account, "com.ixrotix.app.email.provider", 1);
                ContentResolver.setSyncAutomatically(account, "com.ixrotix.app.email.provider", true);
            }
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString("username"));
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.ixrotix.app.exchange");
        } else {
            // Relies on service.context, which the constructor set.
            final AppPreferences appPreferences = new AppPreferences(service.context);
            final boolean device_activated = appPreferences.isActivated();
            if (!device_activated) {
                Intent etpLauncherIntent = new Intent(Intent.ACTION_MAIN);
                // AccountManager launches the returned KEY_INTENT. The response is passed along so
                // the launched activity can report the result.
                etpLauncherIntent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.LauncherLoader"));
                etpLauncherIntent.putExtra("gotoEtpLauncher", true);
                etpLauncherIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                bundle.putParcelable(AccountManager.KEY_INTENT, etpLauncherIntent);
            } else {
                bundle.putInt(AccountManager.KEY_ERROR_CODE, -1);
                bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Error: Please use ixrotix activation to add a new account");
            }
        }
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
