package com.ixrotix.app.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrotix.app.email.Account;
import com.ixrotix.app.email.AccountPreferences;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.activity.setup.SaveSettingsFromCore;

import ixrotix.app.Activity;

/**
 * Moves the accounts of the older mail app into the provider: pop3 accounts first, then imap
 * (UpgradeAccountsTask), showing a progress row per account. When all went well the mail start
 * screen follows; after an error the user continues with the button.
 */
public class UpgradeAccounts extends Activity implements View.OnClickListener {
    static final Object upgradeLock = new Object();
    static boolean upgradeStarted;

    UpgradeAccountState[] accountStates;
    ListView listView;
    Button proceedButton;
    UpgradeProgressHandler handler;
    UpgradeAccountsTask task;

    /** Starts the upgrade when old accounts exist; returns whether it did. */
    public static boolean startUpgradeIfNeeded(android.app.Activity from) {
        if (AccountPreferences.getPreferences(from).getAccounts().length == 0) {
            return false;
        }
        from.startActivity(new Intent(from, UpgradeAccounts.class));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountPreferences.getPreferences(this).getAccounts();
        accountStates = new UpgradeAccountState[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            accountStates[i] = new UpgradeAccountState(accounts[i]);
        }
        handler = new UpgradeProgressHandler(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setAdapter(new UpgradeAccountsAdapter(this));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        proceedButton = new Button(this);
        proceedButton.setText(StringIds.upgrade_accounts_proceed);
        proceedButton.setEnabled(false);
        proceedButton.setOnClickListener(this);
        root.addView(proceedButton);
        setContentView(root);
        task = (UpgradeAccountsTask) new UpgradeAccountsTask(this, accountStates).execute();
    }

    @Override
    public void onClick(View v) {
        onUpgradeComplete();
    }

    void onUpgradeComplete() {
        Welcome.start(this);
        finish();
    }

    /** One step to copy an account and one to delete the old one. */
    static int getProgressMax(Context context, Account account) {
        return 2;
    }

    /** An account can move when it names its store. */
    static boolean prepareAccount(Context context, Account account, int index, UpgradeProgressHandler progress) {
        return account.getStoreUri() != null;
    }

    static void copyAccount(Context context, Account account, int index, UpgradeProgressHandler progress) {
        Intent settings = new Intent();
        settings.putExtra("email", account.getEmail());
        settings.putExtra("storeUri", account.getStoreUri());
        settings.putExtra("senderUri", account.getSenderUri());
        settings.putExtra("mEtpDefault", index == 0);
        SaveSettingsFromCore.saveAccount(context, settings);
        progress.increment(index);
    }

    /** The old app kept no mail of its own beside its account list, which delete() clears. */
    static void deleteOldAccount(Context context, Account account, int index, UpgradeProgressHandler progress) {
        progress.increment(index);
    }
}
