package com.ixrotix.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrotix.policy.PolicyExecutor;

import ixrotix.util.EtpLog;

public class PolicyChangeReceiver extends BroadcastReceiver {
    private static final String TAG_POLICY_RUNNER = "PolicyChangeReceiver";
    private static final String EXTRA_SKIP_WHITELIST_APP_WIPE = "skipWhitelistAppWipe";
    private static final String EXTRA_SKIP_BLACKLIST_APP_WIPE = "skipBlacklistAppWipe";
    private static final String EXTRA_SKIP_IME_WIPE = "skipIMEWipe";

    @Override
    public void onReceive(Context context, Intent intent) {
        EtpLog.info(TAG_POLICY_RUNNER, "onReceive");
        Bundle extras = intent.getExtras();
        if(extras.containsKey(EXTRA_SKIP_WHITELIST_APP_WIPE)) {
            PolicyExecutor.skipWhitelistAppWipe = intent.getBooleanExtra(
                    EXTRA_SKIP_WHITELIST_APP_WIPE, true);

            EtpLog.info(TAG_POLICY_RUNNER, "skipWhitelistAppWipe: " +
                    PolicyExecutor.skipWhitelistAppWipe);
        }
        if(extras.containsKey(EXTRA_SKIP_BLACKLIST_APP_WIPE)) {
            PolicyExecutor.skipBlacklistAppWipe = intent.getBooleanExtra(
                    EXTRA_SKIP_BLACKLIST_APP_WIPE, true);

            EtpLog.info(TAG_POLICY_RUNNER, "skipBlacklistAppWipe: " +
                    PolicyExecutor.skipBlacklistAppWipe);
        }
        if(extras.containsKey(EXTRA_SKIP_IME_WIPE)) {
            PolicyExecutor.skipIMEWipe = intent.getBooleanExtra(
                    EXTRA_SKIP_IME_WIPE, true);

            EtpLog.info(TAG_POLICY_RUNNER, "skipIMEWipe: " +
                    PolicyExecutor.skipIMEWipe);
        }
    }
}
