/*
 * An activity that checks preconditions before routing the user onward. On every resume it
 * broadcasts CORE_UPDATING and feeds the launch intent into startUpdate. startUpdate runs a fixed
 * chain of checks: free space, then network, then (only when not yet activated) permissions held
 * by other packages and missing permissions. The first failure shows a dialog and records a code
 * in checkResult; when every check passes, the download starts on a background thread.
 * refreshButtons combines checkResult with backgroundDownloader's state to choose the button
 * label, the status text and which progress bar is shown. routeNextScreen then picks the launcher,
 * the activation wizard, or continueHandler. The lock field guards updateRunning, so only one
 * update starts at a time.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.InstallAppsActivity;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

import ixrotix.ServiceNames;
import ixrotix.util.AccountLister;
import ixrotix.util.ActivationUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;
import ixrotix.util.ThemeResources;
import ixrotix.util.TourView;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Checks permissions and updates, then routes to the next screen.
 */
public class UpdateApps extends Activity {
    
    // Views.
    Button actionButton;
    TextView statusText;
    TextView detailText;
    ProgressBar progressBar;
    ProgressBar waitProgressBar;
    TextView footerText;
    
    TourView tourView;
    
    boolean updateRunning = false; // An update check is already running.
    Object lock = new Object(); // Guards updateRunning.
    boolean dismissed = false;
    boolean skipIntentHandling = false; // When set, onResume no longer handles the launch intent.
    
    private ProgressDialog progressDialog = null; // Cancelled on pause and destroy.
    String dialogTitle = ""; // Title text, depending on whether the device is activated.
    Dialog updateDialog = null; // Store dialog (Play Store or Amazon).
    
    // Result of the last check in startUpdate; refreshButtons uses it to decide which controls to show.
    int checkResult = 0; // 0: nothing wrong, 1: no free space, 2: no network, 3: occupied permissions, 4: missing permissions.
    
    // Handlers that run work on the UI thread.
    Handler mainHandler = new UpdateAppsTextHandler(this);
    final Handler statusHandler = new UpdateAppsRefreshHandler(this);
    final Handler downloadHandler = new UpdateAppsResultHandler(this);
    final Handler finishHandler = new UpdateAppsErrorHandler(this);
    Handler continueHandler = new ErrorDialogHandler(this);
    
    // Background thread started in onCreate.
    static Thread initThread = null;
    
    /**
     * Stays -1 until onCreate reads it, and also when the package is not found.
     */
    private int appVersionCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initViews();
        
        // Start the background thread.
        initThread = new Thread(new HeartbeatRunnable(this));
        // A new thread is started on each onCreate, and its reference is kept in the static field,
        // which every instance shares.
        initThread.start();
        
        // Reads the version of the package named by ServiceNames.primaryName, which is not
        // necessarily this app's own package.
        appVersionCode = getVersionCode();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EtpLog.info("UpdateApps", "onConfigurationChanged");
        // Re-inflating the layout after a configuration change re-binds every view and re-attaches
        // the button listener; the progress dialog is kept because initViews creates it only when
        // it is null.
        initViews();
    }
    
    /**
     * Initialize action and update views.
     */
    private void initViews() {
        setContentView(LayoutIds.update_apps);
        
        Utils.setTiledBackground(this, findViewById(ViewIds.background_root), Drawables.tiled_background);
        
        // Retrieve controls from resources.
        tourView = (TourView) findViewById(ViewIds.tour_view);
        actionButton = (Button)findViewById(ViewIds.action_button);
        progressBar = (ProgressBar)findViewById(ViewIds.progress_bar);
        waitProgressBar = (ProgressBar) findViewById(ViewIds.wait_progress_bar);
        statusText = (TextView)findViewById(ViewIds.status_text);
        detailText = (TextView)findViewById(ViewIds.progress_text);
        
        footerText = (TextView) findViewById(ViewIds.footer_text);
        
        // Read once per inflate, and used to pick both the title text and the dialog title.
        boolean activated = new AppPreferences(this).isActivated();
        TextView titleText = (TextView) findViewById(ViewIds.tour_title);
        if( titleText != null )
            titleText.setText(getString(AppStrings.tour_title));
        final TextView step1 = (TextView) findViewById(ViewIds.step_update);
        
        step1.setText(getString(AppStrings.step_update));
        final TextView step2 = (TextView) findViewById(ViewIds.step_activation);
        
        step2.setText(getString(AppStrings.step_activation));
        
        if (activated) dialogTitle = getString(AppStrings.dialog_title_activated);
        else dialogTitle = getString(AppStrings.dialog_title_not_activated);
        
        // Create dialog if necessary.
        if (progressDialog == null) {
            // Created once and reused; it cannot be cancelled by the user, and a key listener is
            // attached to it as well.
            progressDialog = new ProgressDialog(this);
            
            if (activated) progressDialog.setTitle(getString(AppStrings.dialog_title_activated));
            else progressDialog.setTitle(getString(AppStrings.dialog_title_not_activated));
            
            progressDialog.setMessage(getString(AppStrings.dialog_message));
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyBlocker2(this));
        }
        
        // Set listeners for controls.
        actionButton.setOnClickListener(new UpdateButtonListener(this));
        updateTitle();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        tourView.startAutoAdvance();
        // Sent on every resume, including resumes that skip intent handling.
        sendBroadcast(new Intent("com.ixrotix.intent.action.CORE_UPDATING"));
        // Set by refreshButtons when the downloader reports state 3, so later resumes stop
        // restarting the update.
        if (!skipIntentHandling) {
            // getIntent returns the launching intent, because onNewIntent here does not call
            // setIntent; each resume therefore replays that same intent object.
            onNewIntent(getIntent());
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if (intent.getBooleanExtra("autoNext", false)) {
            // The flags are cleared on the intent object after being read, so a replay on a later
            // resume sees false: a launch with blockInstall true calls startUpdate(true, false)
            // once, and later resumes call startUpdate(false, false).
            intent.putExtra("autoNext", false);
        }
        
        boolean blockInstall = intent.getBooleanExtra("blockInstall", false);
        if( blockInstall )
            intent.putExtra("blockInstall", false);
        
        if (intent.getBooleanExtra("fromSettings", false)) intent.putExtra("fromSettings", true);
        
        // Every intent path uses refresh false; only other callers can pass true.
        startUpdate(blockInstall, false);
    }
    
    /**
     * Update title according to activation state.
     */
    private void updateTitle() {
        AppPreferences appPrefs = new AppPreferences(this);
        if (!appPrefs.isActivated())
            setTitle(getString(AppStrings.title_not_activated));
        else
            setTitle(getString(AppStrings.title_activated));
    }
    
    /**
     * Check preconditions and start the update in the background.
     * Must be called on the UI thread.
     * @param blockInstall Whether to block app installation.
     * @param refresh Passed on to the download task.
     */
    final void startUpdate(boolean blockInstall, boolean refresh) {
        
        // The check and the set happen under one lock, so a second call made while an update runs
        // returns at once and leaves checkResult unchanged.
        synchronized (lock) {
            if (updateRunning) return;
            updateRunning = true;
        }
        
        // Check free space first.
        if (!Utils.hasEnoughSpace(Utils.getStorageRoot(this))) {
            // Failing checks clear updateRunning so a retry can start again, and record a code
            // that refreshButtons later maps to the retry button: 1 here, 2 for the network check.
            ActivationUtil.showMessageDialog(this, getString(AppStrings.no_free_space));
            synchronized (lock) {
                updateRunning = false;
            }
            checkResult = 1;
            return;
        }
        
        // Then check the network.
        if (!ActivationUtil.isNetworkAvailable(this)) {
            // Display simple alert.
            ActivationUtil.showMessageDialog(this, getString(AppStrings.no_network));
            synchronized (lock) {
                updateRunning = false;
            }
            checkResult = 2;
            return;
        }
        
        // When not activated, check for permissions held by other packages and for missing permissions.
        AppPreferences appPrefs = new AppPreferences(this);
        // Permission checks run only before activation; an activated device goes straight to the
        // download.
        if (!appPrefs.isActivated()) {
            // Keys are permission names and values are the packages holding them, as the log line
            // below shows.
            Hashtable<String, String> blockingPermissions = ActivationUtil.getConflictingPermissions(this);
            
            if (blockingPermissions.size() > 0) {
                // Packages are collected without duplicates, so two permissions held by one
                // package produce one line in the message.
                ArrayList<String> blockingPackages = new ArrayList<String>();
                
                // Build the blocking packages list.
                Iterator<String> blockingItr = blockingPermissions.keySet().iterator();
                while (blockingItr.hasNext()) {
                    String next = blockingItr.next();
                    EtpLog.info("UpdateApps", "Permission occpuied: \n" + next + "," + blockingPermissions.get(next));
                }
                
                blockingItr = blockingPermissions.values().iterator();
                while (blockingItr.hasNext()) {
                    String next = blockingItr.next();
                    if (!blockingPackages.contains(next)) blockingPackages.add(next);
                }
                
                // Construct the error message before passing to the dialog.
                String errorMessage = getString(AppStrings.permissions_occupied);
                for (String next : blockingPackages) {
                    try {
                        // The app label is shown when the package can be resolved; otherwise the
                        // raw package name is used.
                        ApplicationInfo info = getPackageManager().getApplicationInfo(next, 0);
                        errorMessage += "\n" + getPackageManager().getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        errorMessage += "\n" + next;
                    }
                }
                
                ActivationUtil.showMessageDialog(this, errorMessage);
                synchronized (lock) {
                    updateRunning = false;
                }
                checkResult = 3;
                return;
            }
            
            // Checked only after no conflicting permissions were found, so a device with both
            // problems reports code 3.
            String[] missingPermissions = ActivationUtil.getMissingPermissions(this);
            
            if (missingPermissions.length > 0) {
                ActivationUtil.showMessageDialog(this, getString(AppStrings.permissions_missing));
                // Print missing permissions to the log.
                for (String next : missingPermissions)
                    EtpLog.info("UpdateApps", "Permission missing: \n" + next);
                synchronized (lock) {
                    updateRunning = false;
                }
                checkResult = 4;
                return;
            }
        }
        
        // Reset the check result.
        checkResult = 0;
        
        // The button stays disabled until refreshButtons enables it again for a downloader state.
        actionButton.setEnabled(false); // Disable the action button during update.
        
        // Toast.makeText needs a thread with a Looper, so the toast is built here on the UI thread
        // and handed to the background task.
        final Toast preToast = Toast.makeText(this, getString(AppStrings.update_toast), Toast.LENGTH_LONG);
        
        // Run the update in a background thread.
        Thread updateThread = new Thread(new UpdateAppsDownloadTask(this, preToast, refresh, blockInstall));
        // On this path updateRunning stays true, so further calls to startUpdate return early
        // until it is cleared.
        updateThread.start();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled before the activity goes away, the static thread reference is
        // cleared, and the downloader's shared state is reset.
        dismissProgressDialog();
        initThread = null;
        backgroundDownloader.resetState();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
        tourView.stopAutoAdvance();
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
     * Close progress dialog.
     */
    final void dismissProgressDialog() {
        // Locks on the dialog object itself. cancel can throw BadTokenException when the window is
        // no longer valid, and that is caught and logged.
        synchronized (progressDialog) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.cancel();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Decide which screen comes next and go there.
     */
    final void routeNextScreen() {
        // The update notification is cleared on every route, before any branch below is taken.
        backgroundDownloader.clearUpdateNotification(this);
        
        // When this flag is set, every notification of the app is cancelled, theme resources are
        // reset and a core thread is started; routing then continues below.
        if (EtpAppsManager.exceptCoreInstalled) {
            NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancelAll();
            
            ThemeResources.reset();
            
            new UpdateAppsCoreThread(this).start();
        }
        
        AppPreferences appPrefs = new AppPreferences(UpdateApps.this);
        // Order matters: a pending wipe takes priority over activation, and pending accounts over
        // the wizard. The continueHandler branches leave this activity open, while the other two
        // branches finish it.
        if (appPrefs.needsWipe()) {
            continueHandler.sendEmptyMessage(0);
        } else if (appPrefs.isActivated()) {
            LauncherIntents.startEtpLauncher(this);
            finish();
        } else if ( hasPendingPackages() ) {
            continueHandler.sendEmptyMessage(0);
        } else {
            openActivationScreen();
            finish();
        }
    }
    
    /**
     * Move to the next activation wizard screen.
     */
    final void openActivationScreen() {
        Intent intent = new Intent(this, ActivationActivity.class);
        startActivity(intent);
    }
    
    /**
     * Make sure appropriate buttons are visible & enabled.
     * IMPORTANT: Must be invoked from the UI thread.
     */
    final void refreshButtons() {
        boolean refresh = false;
        
        // Decide between different situations:
        // 0: nothing wrong, 1: no free space, 2: no network, 3: occupied permissions, 4: missing permissions.
        switch (checkResult) {
        case 0:
            refresh = true;
            break;
        case 1:
            actionButton.setText(getString(AppStrings.retry));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            statusText.setText(getString(AppStrings.no_free_space));
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 2:
            actionButton.setText(getString(AppStrings.retry));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            statusText.setText(getString(AppStrings.network_error));
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 3:
            refresh = true;
            break;
        case 4:
            refresh = true;
            break;
        default:
            EtpLog.warn("UpdateApps", "unespected situation encountered");
            break;
        }
        // Continue with the download state only for results 0, 3 and 4.
        if (!refresh) return;
        
        // Then check for current download status.
        switch (backgroundDownloader.getState()) {
        // Downloader states: 0 and 6 idle, 1 waiting, 2 downloading, 3 update required, 4
        // complete, 5 network error.
        case 0:
            actionButton.setText(getString(AppStrings.action_check));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            statusText.setText(getString(AppStrings.status_idle));
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 1:
            actionButton.setText(getString(AppStrings.action_wait));
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.VISIBLE);
            statusText.setText(getString(AppStrings.status_waiting));
            progressBar.setVisibility(View.GONE);
            waitProgressBar.setVisibility(View.VISIBLE);
            break;
        case 2:
            // The label is set even though the button is hidden in this state; for example,
            // progress 40 gives the downloading text followed by " 40%".
            actionButton.setText(getString(AppStrings.downloading) + " " + backgroundDownloader.getDownloadProgress() + "%");
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);
            statusText.setText(getString(AppStrings.status_downloading));
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(backgroundDownloader.getDownloadProgress());
            // This replaces the text set three lines above, so the status line shows the
            // percentage.
            statusText.setText(getString(AppStrings.downloading) + " " + backgroundDownloader.getDownloadProgress() + "%");
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 3:
            progressBar.setVisibility(View.GONE);
            actionButton.setText(getString(AppStrings.action_update));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            statusText.setText(getString(AppStrings.status_update_required));
            waitProgressBar.setVisibility(View.GONE);
            // From now on onResume stops replaying the launch intent, so returning to this screen
            // does not start another check.
            skipIntentHandling = true;
            break;
        case 4:
            actionButton.setText(getString(AppStrings.action_continue));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            statusText.setText(getString(AppStrings.status_complete));
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 5:
            progressBar.setVisibility(View.GONE);
            actionButton.setText(getString(AppStrings.retry));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            statusText.setText(getString(AppStrings.network_error));
            waitProgressBar.setVisibility(View.GONE);
            break;
        case 6:
            actionButton.setText(getString(AppStrings.action_check));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            statusText.setText(getString(AppStrings.status_idle));
            waitProgressBar.setVisibility(View.GONE);
            break;
        default:
            EtpLog.warn("UpdateApps", "unespected situation encountered");
            break;
        }
    }
    
    /**
     * Open the app installation screen.
     */
    final void openInstallApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The explicit class makes this intent open only InstallAppsActivity, even though its
        // action is ACTION_VIEW.
        intent.setClass(this, InstallAppsActivity.class);
        startActivity(intent);
    }
    
    /**
     * Open a URL in the browser or any other app that handles it.
     * @param url Destination URL.
     */
    final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }
    
    /**
     * Display a dialog with a link to this app in the store.
     * Chooses between Play Store and Amazon store by the device manufacturer.
     */
    final void showStoreDialog() {
        updateDialog = new Dialog(this);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(LayoutIds.store_dialog);
        
        ImageButton storeButton = (ImageButton) updateDialog.findViewById(ViewIds.store_button);
        TextView headerText = (TextView) updateDialog.findViewById(ViewIds.store_dialog_message);
        headerText.setText(getString(AppStrings.store_dialog_message));
        String url = "";
        // The manufacturer string is compared without regard to case; every other device gets a
        // market URI built from this package's name.
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
            storeButton.setImageResource(Drawables.amazon_store);
            url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
        } else {
            storeButton.setImageResource(Drawables.play_store);
            url = "market://details?id=" + getPackageName();
        }
        
        // The button listeners are attached after show; the dialog's views already exist because
        // setContentView was called earlier.
        updateDialog.show();
        
        storeButton.setOnClickListener(new UpdateUrlClickListener(this, url));
        
        View cancelButton = updateDialog.findViewById(ViewIds.store_dialog_cancel);
        cancelButton.setOnClickListener(new DismissDialogClickListener(this));
    }
    
    private int getVersionCode() {
        // Returned unchanged when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(ServiceNames.primaryName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    private boolean hasPendingPackages() {
        return AccountLister.getExchangeAccounts(this).length > 0;
    }
}
