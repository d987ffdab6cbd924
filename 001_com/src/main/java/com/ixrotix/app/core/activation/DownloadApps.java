/*
 * Checks preconditions for downloading the app bundle, starts the download, and shows the
 * downloader's state in a button, a status line and a progress bar. onCreate builds the views,
 * starts a polling thread, sends a broadcast, and passes the launch intent through onNewIntent
 * into startDownload. startDownload checks free space, then network, then conflicting permissions,
 * then missing permissions. Any failed check shows a dialog and clears the running flag under
 * lock; when all pass, it shows the progress dialog and hands off to BackgroundDownloadRunnable.
 * refreshButtons redraws the controls for the downloader state, and continueActivation chooses the
 * next screen from activation and account state.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ColorIds;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.service.ActivationState;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.InstallAppsActivity;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

import ixrotix.util.AccountLister;
import ixrotix.util.ActivationUtil;
import ixrotix.util.LauncherIntents;
import ixrotix.util.EtpLog;
import ixrotix.util.TextProgressBar;
import ixrotix.util.ThemeResources;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

/**
 * Downloads apps.
 */
public class DownloadApps extends Activity {
    /**
     * Static, so all instances of this activity share it; it holds the polling thread started in
     * onCreate and is set to null in onDestroy.
     */
    static Thread downloadThread = null;
    /**
     * Guarded by lock: startDownload sets it on entry and clears it on each early return, so a
     * second call made meanwhile returns at once.
     */
    boolean running = false;
    Object lock = new Object();
    boolean finishRequested = false;
    /**
     * Created once in initViews and kept across configuration changes; it is also the monitor for
     * showProgressDialog and dismissProgressDialog.
     */
    private ProgressDialog progressDialog = null;
    String appTitle = "";

    // Navigation buttons
    Button actionButton;

    // Status
    TextView statusText;
    TextProgressBar progressBar;

    private Handler mainHandler = new InitialTextHandler(DownloadApps.this);

    final Handler downloadHandler = new AppsDownloadHandler(DownloadApps.this);

    final Handler statusHandler = new InfoDialogHandler(DownloadApps.this);


    /**
     * Inits views, strings etc. Can be called multiple times to handle configuration changes
     */
    private void initViews() {

        // Inflating the layout again replaces every view, so the button listener, status colour,
        // title and progress bar reference must be bound again on each call.
        setContentView(LayoutIds.downloadApps);

        boolean activated = new ActivationState(this).isActivated();

        if (activated) {
            appTitle = getString(AppStrings.activatedTitle);
        } else {
            appTitle = getString(AppStrings.activationTitle);
        }

        // Prepare the progress dialog
        if (progressDialog == null) {
            // Built only on the first call, so the dialog title reflects activation state at that
            // moment and does not change on later calls.
            progressDialog = new ProgressDialog(this);
            // Setup the progress dialog
            if (activated) {
                progressDialog.setTitle(getString(AppStrings.activatedTitle));
            } else {
                progressDialog.setTitle(getString(AppStrings.activationTitle));
            }
            progressDialog.setMessage(getString(AppStrings.progressMessage));
            // setCancelable(false) stops the back key from dismissing the dialog, and a key
            // listener is installed as well; the dialog closes through dismissProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyBlocker(this));

        }

        // Bind to the buttons and implement the button actions
        actionButton = (Button) findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(new ActivateClickListener(this));

        // build the status bar
        statusText = (TextView) findViewById(ViewIds.statusText);
        statusText.setTextColor(getResources().getColor(ColorIds.primaryColor));

        // The window title uses different strings from the dialog title, and activation state is
        // read again there.
        updateTitle();

        // progress bar
        progressBar = (TextProgressBar) findViewById(ViewIds.progressBar);

    }

    Handler pollHandler = new DownloadTextHandler(DownloadApps.this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before startDownload runs from onNewIntent, because it uses
        // actionButton.
        initViews();

        // Poll initial status
        downloadThread = new Thread(new DownloadProgressPoller(this));
        downloadThread.start();

        // Sent on every creation of this activity, before the launch intent is handled.
        sendBroadcast(new Intent("com.ixrotix.intent.action.CORE_UPDATING"));

        // Sends the launch intent down the same path as later intents, so the first launch also
        // calls startDownload.
        onNewIntent(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        EtpLog.debug("DownloadApps", "onConfigurationChanged");

        // Inflates the layout again without recreating the activity, so fields such as running and
        // progressDialog keep their values.
        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean isAutoNext = intent.getBooleanExtra("autoNext", false);

        if (isAutoNext) {
            intent.putExtra("autoNext", false);
        }

        // blockInstall is passed to startDownload as notifyOnly; after reading, the extra is set
        // to false on the intent.
        boolean blockInstall = intent.getBooleanExtra("blockInstall", false);

        if (blockInstall) {
            intent.putExtra("blockInstall", false);
        }

        boolean fromSettings = intent.getBooleanExtra("fromSettings", false);

        if (fromSettings) {
            intent.putExtra("fromSettings", true);
        }

        // On this path showProgress and openInstallNext are always false.
        startDownload(false, blockInstall, false, fromSettings);

    }

    /**
     * Reads activation state on each call: the download title is used before activation and the
     * update title after it.
     */
    private void updateTitle() {
        boolean activated = new ActivationState(this).isActivated();

        if (!activated) {
            setTitle(getString(AppStrings.downloadAppsTitle));
        } else {
            setTitle(getString(AppStrings.updateAppsTitle));
        }
    }

    /**
     * Runs the checks in a fixed order, and only when all of them pass does it disable the button,
     * show the progress dialog and start BackgroundDownloadRunnable on a new thread. Each failed
     * check shows a dialog and resets running so the user can try again.
     */
    final void startDownload(final boolean showProgress, final boolean notifyOnly,
                             final boolean openInstallNext, final boolean fromSettings) {

        // The check and the set happen in one synchronized block, so two callers cannot both get
        // past it.
        synchronized (lock) {
            if (running)
                return;
            running = true;
        }

        if (!Utils.hasEnoughSpace(Utils.getStorageRoot(this))) {
            ActivationUtil.showMessageDialog(this, getString(AppStrings.notEnoughSpaceMessage));
            synchronized (lock) {
                running = false;
            }

            return;
        }

        if (!ActivationUtil.isNetworkAvailable(this)) {
            ActivationUtil.showMessageDialog(this, getString(AppStrings.noNetworkMessage));
            synchronized (lock) {
                running = false;
            }

            return;
        }

        // Checking conflicting permission
        Hashtable<String, String> conflictingPermissions = ActivationUtil.getConflictingPermissions(this);
        // Any conflict stops the download; the dialog lists each distinct package that holds a
        // conflicting permission.
        if (conflictingPermissions.size() > 0) {

            ArrayList<String> occupiedPackages = new ArrayList<String>();
            Set keySet = conflictingPermissions.keySet();
            for (String per : (Set<String>) keySet) {
                EtpLog.debug("DownloadApps", "Permission occpuied: \n" + per + "," + conflictingPermissions.get(per));
            }
            Collection values = conflictingPermissions.values();
            // Packages are de-duplicated because one package can hold several of the permissions;
            // for example, two permissions held by the same package give one line.
            for (String value : (Collection<String>) values) {
                if (!occupiedPackages.contains(value)) {
                    occupiedPackages.add(value);
                }
            }

            String occupiedInfo = getString(AppStrings.permissionsOccupiedMessage);

            for (String packageName : occupiedPackages) {
                try {

                    // Uses the app label when the package resolves; on NameNotFoundException it
                    // falls back to the raw package name.
                    ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                    occupiedInfo += "\n" + getPackageManager().getApplicationLabel(info).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    occupiedInfo += "\n" + packageName;
                }
            }

            ActivationUtil.showMessageDialog(this, occupiedInfo);

            synchronized (lock) {

                running = false;
            }

            return;

        }

        // check if there are any missing permissions.
        String[] missingPermissions = ActivationUtil.getMissingPermissions(this);
        // The user sees only a general message for missing permissions; their names go to the
        // debug log.
        if (missingPermissions.length > 0) {
            ActivationUtil.showMessageDialog(this, getString(AppStrings.permissionsMissingMessage));

            for (String per : missingPermissions) {
                EtpLog.debug("DownloadApps", "Permission missing: \n" + per);
            }

            synchronized (lock) {

                running = false;
            }

            return;
        }

        // Disabled before the worker starts; refreshButtons enables it again in the states that
        // offer an action.
        actionButton.setEnabled(false);

        // The toast is built here on the UI thread and passed to the runnable instead of being
        // shown now.
        Toast toast = Toast.makeText(this,
                getString(AppStrings.downloadStartedToast), Toast.LENGTH_LONG);

        showProgressDialog(this);

        // This is a local variable; the static downloadThread field still refers to the polling
        // thread.
        Thread downloadThread = new Thread(new BackgroundDownloadRunnable(this, toast, openInstallNext, showProgress, notifyOnly, fromSettings));
        downloadThread.start();

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        dismissProgressDialog();
        downloadThread = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog also closes on pause and appears again only when showProgressDialog is
        // called.
        dismissProgressDialog();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * cancel() also runs any cancel listener; a BadTokenException from a window that is already
     * gone is printed and ignored.
     */
    final void dismissProgressDialog() {
        synchronized (progressDialog) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.cancel();
                } catch (WindowManager.BadTokenException bt) {
                    bt.printStackTrace();
                }
            }
        }
    }


    /**
     * Clears the update notification and, when EtpAppsManager.exceptCoreInstalled is set, clears
     * this app's notifications, resets theme resources and starts CoreAppStartThread. It then
     * checks in order: activation in progress, then activated, then pending accounts. In-progress
     * activation or pending accounts send message 0 to completionHandler; an activated device
     * opens the launcher and finishes; otherwise ActivationActivity opens and this activity
     * finishes.
     */
    final void continueActivation() {
        backgroundDownloader.clearUpdateNotification(this);

        if (EtpAppsManager.exceptCoreInstalled) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
            ThemeResources.reset();
            new CoreAppStartThread(this).start();
        }

        ActivationState dm = new ActivationState(
                DownloadApps.this);
        // The order matters: an activation in progress takes priority over an already activated
        // state.
        if (dm.isInProgress()) {

            completionHandler.sendEmptyMessage(0);

        } else if (dm.isActivated()) {

            LauncherIntents.startEtpLauncher(this);
            finish();

        } else if (hasPendingApps()) {

            completionHandler.sendEmptyMessage(0);

        } else {
            openActivationActivity();
            finish();
        }


    }

    final void openActivationActivity() {
        Intent intent = new Intent(this, ActivationActivity.class);
        startActivity(intent);
    }


    Handler completionHandler = new FinishDialogHandler(DownloadApps.this);

    final Handler installHandler = new RefreshHandler(DownloadApps.this);

    final Handler activationHandler = new ConfirmRetryHandler(DownloadApps.this);

    /**
     * Redraws the UI to reflect current download state.
     */
    final void refreshButtons() {

        // Maps the downloader state to the UI: 0 and 6 ready to continue, 1 preparing, 2
        // downloading, 3 ready to install, 4 ready to download, 5 interrupted with a retry button;
        // any other value is only logged. Cases 0, 4 and 6 leave the progress bar's visibility
        // unchanged.
        switch (backgroundDownloader.getState()) {
            case 0:
                actionButton.setText(getString(AppStrings.continueLabel));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                statusText.setText(getString(AppStrings.appsReadyStatus));
                break;
            case 1:
                actionButton.setText(getString(AppStrings.preparingLabel));
                actionButton.setEnabled(false);
                actionButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(AppStrings.preparingStatus));
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                actionButton.setText(getString(AppStrings.downloadingLabel) + " "
                        + backgroundDownloader.getDownloadProgress() + "%");
                actionButton.setEnabled(false);
                // The button text is updated but the button is hidden; the bar shows the same
                // label, so a progress of 42 reads as the downloading label followed by 42%.
                actionButton.setVisibility(View.GONE);
                statusText.setText(getString(AppStrings.downloadingStatus));
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(backgroundDownloader.getDownloadProgress());
                progressBar.setText(getString(AppStrings.downloadingLabel) + " "
                        + backgroundDownloader.getDownloadProgress() + "%");
                break;
            case 3:
                progressBar.setVisibility(View.GONE);

                actionButton.setText(getString(AppStrings.installLabel));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                statusText.setText(getString(AppStrings.readyToInstallStatus));
                break;
            case 4:
                actionButton.setText(getString(AppStrings.downloadLabel));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                statusText.setText(getString(AppStrings.readyToDownloadStatus));
                break;
            case 5:
                progressBar.setVisibility(View.GONE);

                actionButton.setText(getString(AppStrings.retryLabel));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                statusText.setText(getString(AppStrings.interruptedStatus));
                break;
            case 6:
                actionButton.setText(getString(AppStrings.continueLabel));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                statusText.setText(getString(AppStrings.appsReadyStatus));
                break;
            default:
                EtpLog.error("DownloadApps", "unespected situation encountered");
                break;
        }

    }


    /**
     * Opens EtpAppsManager's InstallAppsActivity with a VIEW action and does not finish this
     * activity.
     */
    final void openInstallApps() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, InstallAppsActivity.class);
        startActivity(intent);
    }


    /**
     * Shows the progress dialog
     */
    private void showProgressDialog(Context context) {

        // Shows the dialog only if it is not already showing, so repeated calls do not stack; a
        // BadTokenException from a window that is not attached is printed and ignored.
        synchronized (progressDialog) {
            if (!progressDialog.isShowing()) {
                try {
                    progressDialog.show();

                } catch (WindowManager.BadTokenException bt) {
                    bt.printStackTrace();

                }
            }
        }
    }


    /**
     * Apps count as pending when AccountLister returns at least one exchange account; zero
     * accounts means none.
     */
    private boolean hasPendingApps() {
        return AccountLister.getExchangeAccounts(this).length > 0;
    }
}
