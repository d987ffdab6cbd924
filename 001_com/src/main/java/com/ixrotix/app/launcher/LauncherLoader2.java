/*
 * Entry activity that shows a loading screen until the launcher has loaded, and otherwise forwards
 * straight to the home Launcher. It first defers to the terms-of-use check, then copies any
 * forwarded intent and the resume flag into Launcher's static fields. If loading is still pending,
 * it listens for the launcher-resume broadcast, shows a progress dialog, posts a delayed handler
 * message and starts a LoaderThread.
 */
package com.ixrotix.app.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;
import ixrotix.util.EtpCoreUtil;

public class LauncherLoader2 extends Activity {
    ProgressDialog loadingDialog;
    final Handler handler = new LoaderHandler(this);
    private final BroadcastReceiver resumeReceiver = new LoaderReceiver(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EtpLog.info("LauncherLoader2", "onCreate");
        // When the terms screen is shown instead, this activity ends without loading or launching
        // anything.
        if (TermOfUse.showIfAcceptanceExpired(this)) {
            finish();
            return;
        }

        Intent intent = (Intent) getIntent().getParcelableExtra("extraIntent");
        if (intent != null) {
            EtpLog.verbose("LauncherLoader2", "extraIntent");
            Launcher.extraIntent = intent;
        }
        if (getIntent().getBooleanExtra("resumeApps", false)) {
            EtpLog.verbose("LauncherLoader2", "resumeApps");
            Launcher.resumeApps = true;
        }
        // Launcher.isLoaded picks the path: if loading has not finished the activity waits here,
        // and if it has the activity jumps straight home.
        if (!Launcher.isLoaded) {
            registerResumeReceiver();
            EtpLog.info("LauncherLoader2", "showLoadingDialog");
            // A dialog still held by this instance is dismissed before it is replaced.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new ProgressDialog(this);
            try {
                loadingDialog.setTitle(getString(StringIds.loadingTitle));
                loadingDialog.setMessage(getString(StringIds.loadingMessage));
                loadingDialog.setCancelable(false);
                // Uses a system-alert window type; if showing fails, the exception is printed and
                // loading continues without the dialog.
                loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                loadingDialog.show();
                EtpLog.info("LauncherLoader2", "showLoadingDialog show !!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Message 0 is posted to LoaderHandler after 10000 ms (10 seconds), whether or not
            // loading has finished by then.
            handler.sendEmptyMessageDelayed(0, 10000);
            new LoaderThread(this).start();
        } else {
            launchHome();
            finish();
        }
    }

    private void registerResumeReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("com.ixrotix.intent.action.LAUNCHER_RESUME");
            registerReceiver(resumeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions, such as unregistering a receiver that was never registered, are printed instead
     * of thrown.
     */
    final void unregisterResumeReceiver() {
        try {
            unregisterReceiver(resumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void launchHome() {
        Intent intent = new Intent("android.intent.action.MAIN");
        // The home intent reuses the flags and extras of the intent that started this activity, so
        // forwarded data reaches Launcher.
        intent.setFlags(getIntent().getFlags());
        intent.setClassName(this, Launcher.class.getName());
        intent.addCategory("android.intent.category.HOME");
        intent.putExtras(getIntent());
        startActivity(intent);
        // The custom transition applies only outside ETP mode and only when launcher animations
        // are enabled.
        if (!EtpCoreUtil.isEtpMode(this) && LauncherIntents.isAnimationEnabled(this)) {
            overridePendingTransition(AnimResIds.enterAnim, AnimResIds.exitAnim);
        }
    }
}
