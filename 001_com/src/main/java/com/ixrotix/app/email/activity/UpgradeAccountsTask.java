/*
 * Upgrades every listed account in one background run, guarded by a shared lock and a started
 * flag. It sizes each progress bar, prepares each account, then copies and deletes accounts whose
 * store URI starts with "pop3" before those starting with "imap". Failures set each state's failed
 * flag and go to the UI thread as errors through the activity's progress handler.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrotix.app.email.AccountPreferences;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.StringIds;
import ixrotix.util.EtpLog;

class UpgradeAccountsTask extends AsyncTask<Void, Void, Void> {
    final Context context;

    final UpgradeAccounts activity;

    final AccountPreferences accountManager;

    UpgradeAccountState[] accountStates;

    @Override
    protected Void doInBackground(Void... params) {
        return upgradeAccounts(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onUpgradeDone(result);
    }

    public UpgradeAccountsTask(UpgradeAccounts upgradeActivity,
                               UpgradeAccountState[] states) {
        super();
        activity = upgradeActivity;
        accountStates = states;
        context = upgradeActivity;
        accountManager = AccountPreferences.getPreferences(context);
    }

    //升级所有账户
    protected Void upgradeAccounts(Void... params) {
        synchronized (UpgradeAccounts.upgradeLock) {
            // Any later run sees the flag and returns at once. The flag is set inside the lock, so
            // two runs cannot both get past this check.
            if (UpgradeAccounts.upgradeStarted) {
                return null;
            }

            //可以防止任务在以后的调用中重新初始化
            UpgradeAccounts.upgradeStarted = true;

            final UpgradeProgressHandler progress = activity.handler;

            //检查每个账户以确定最大的停靠点
            for (int i = 0; i < accountStates.length; i++) {
                int count =
                        UpgradeAccounts.getProgressMax(context, accountStates[i].account);
                // A result of -1 from getProgressMax marks the account as failed, yet setMax still
                // runs with -1 for that row.
                if (count == -1) {
                    accountStates[i].failed = true;
                    activity.handler.setError(i, context.getString(StringIds.upgrade_accounts_error));
                }

                activity.handler.setMax(i, count);
            }

            // 准备每个账户
            for (int i = 0; i < accountStates.length; i++) {
                // Accounts that already failed are not prepared, and a false result from
                // prepareAccount marks failure.
                if (!accountStates[i].failed) {
                    if (!UpgradeAccounts.prepareAccount(context, accountStates[i].account, i, progress)) {
                        accountStates[i].failed = true;
                        activity.handler.setError(i, context.getString(StringIds.upgrade_accounts_error));
                    }
                }
            }

            // 将所有给定类型的账户先转移
            for (int i = 0; i < accountStates.length; i++) {
                // Each pass handles only accounts whose store URI starts with the given prefix, so
                // an account is copied in at most one pass.
                copyAndDeleteAccount(accountStates[i], i, progress, "pop3");
            }

            // 将所有给定类型的账户转移
            for (int i = 0; i < accountStates.length; i++) {
                copyAndDeleteAccount(accountStates[i], i, progress, "imap");
            }

            Email.hasAccounts(context);

            return null;
        }
    }

    /**
     * 进行复制所需的工作和清除原始版本的工作.
     */
    private void copyAndDeleteAccount(
            UpgradeAccountState current, int index, UpgradeProgressHandler progress, String storeType) {
        try {
            if (storeType != null) {
                // Accounts that do not match return before any copy, delete or progress update.
                if (!current.account.getStoreUri().startsWith(storeType)) {
                    return;
                }
            }

            // 第一次转换账户数据的
            if (!current.failed) {
                // Failed accounts skip the copy but still go through the deletion below.
                UpgradeAccounts.copyAccount(context, current.account, index, progress);
            }
        } catch (RuntimeException re) {
            EtpLog.debug("Email", "Exception while copying account " + re);
            activity.handler.setError(index, context.getString(StringIds.upgrade_accounts_error));

            //标记账户错误
            current.failed = true;
        }

        // 清理原始账户 (出错时也清理)
        try {
            // Deletion errors are only logged and do not mark the account failed. Either way the
            // row's progress is then set to Integer.MAX_VALUE, which ProgressBar clamps to its
            // max, for example 40 of 40.
            UpgradeAccounts.deleteOldAccount(context, current.account, index, progress);

            //最后删除原始的数据
            current.account.delete(accountManager);
        } catch (RuntimeException re) {
            EtpLog.debug("Email", "Exception while deleting account " + re);
        }

        //将进度设为完成
        progress.setProgress(index, Integer.MAX_VALUE);
    }

    protected void onUpgradeDone(Void v) {
        // setError enables the proceed button, so completion is reported here only when no error
        // message was handled. Cancelled tasks skip this as well.
        if (!isCancelled() && !activity.proceedButton.isEnabled()) {
            activity.onUpgradeComplete();
        }
    }
}
