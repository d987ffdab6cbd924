/*
 * Answers a backup-key request by sending the key held in AccountStatus, and does nothing while
 * that key is empty.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.data.AccountStatus;

public class RequestBackupKey extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccountStatus.backupKey.equals("")){
            AccountStatus.sendBackupKey(context, AccountStatus.backupKey);
        }
    }
}
