/*
 * Process-wide application object that, only when the account is active, prepares native SQLite,
 * permissions, settings components and the icon grid. It then builds the shared icon cache and
 * LauncherModel and registers the model for package, media, locale and development-mode
 * broadcasts. Launcher activities reach the model through setLauncher, which binds an activity to
 * the single model instance and returns it. onTerminate undoes the receiver and content observer
 * registrations made in onCreate.
 */
package com.ixrotix.app.launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixrotix.service.EtpAgentService;
import com.ixrotix.service.RequestBackupKey;
import com.ixrotix.service.config.ServerUrls;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.data.AccountStatus;
import ixrotix.init.EtpInitializer;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpPermissionSetup;
import ixrotix.util.KillProcessReceiver;
import ixrotix.util.NativeLibLoader;
import ixrotix.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LauncherApplication extends Application implements LauncherApplicationInterface {
    /**
     * Null until onCreate runs with an active account; getModel and getIconCache return null
     * before then.
     */
    public LauncherModel model = null;
    public AppListListener iconCache = null;
    /**
     * Created in the constructor, so onTerminate unregisters the same observer instance that
     * onCreate registered.
     */
    private final ContentObserver contentObserver;
    private BroadcastReceiver backupKeyReceiver;
    private BroadcastReceiver killProcessReceiver;

    public LauncherApplication() {
        this.contentObserver = new ContentChangeObserver(this, new Handler());
    }

    /**
     * Raises the VM's minimum heap size through reflection, because VMRuntime is not public API;
     * any reflective failure is only printed, and the icon grid size is read in either case.
     */
    private void configureRuntime() {
        try {
            Class<?> cls = Class.forName("dalvik.system.VMRuntime");
            Object value = cls.getMethod("getRuntime", new Class[0]).invoke(cls, new Object[0]);
            if (value != null) {
                Method method = cls.getMethod("setMinimumHeapSize", new Class[]{Long.TYPE});
                // 2097152 * 2 = 4194304 bytes, a 4 MB minimum heap.
                method.invoke(value, new Object[]{2097152L * 2});
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (IllegalArgumentException e4) {
            e4.printStackTrace();
        } catch (IllegalAccessException e5) {
            e5.printStackTrace();
        } catch (InvocationTargetException e6) {
            e6.printStackTrace();
        }
        // Same grid setup as initIconGridSize, so phones and tablets both end with iconGridSize
        // equal to defaultIconGridSize.
        Launcher.iconGridSize = getResources().getInteger(IntegerIds.gridSize);
        Launcher.defaultIconGridSize = Launcher.iconGridSize;
    }

    private void initIconGridSize() {
        Launcher.iconGridSize = getResources().getInteger(IntegerIds.gridSize);
        Launcher.defaultIconGridSize = Launcher.iconGridSize;
    }

    /**
     * Disables the preference-header settings screen and enables the settings activity, so only
     * the latter stays launchable; DONT_KILL_APP avoids restarting the process.
     */
    private void setSettingsComponentState(Context context1){
        PackageManager packageManager = context1.getPackageManager();
        ComponentName componentName = new ComponentName(getPackageName(),
                "com.ixrotix.app.settings.EtpPreferenceHeader");
        ComponentName componentName2 = new ComponentName(getPackageName(),
                "com.ixrotix.app.settings.EtpSettingsActivity");
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(componentName2,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        // With an inactive account nothing below runs, not even super.onCreate, and model and
        // iconCache stay null.
        if (AccountStatus.isActive(this)){
            // The SQLite library is loaded first, ahead of the model and the initializers that
            // follow.
            NativeLibLoader.loadSqliteLibrary(this);
            EtpPermissionSetup.initPermissions(this);
            setSettingsComponentState(this);
            if (Utils.isTablet(this)) {
                initIconGridSize();
            } else {
                configureRuntime();
            }
            super.onCreate();
            ExceptionHandler.register(this, ServerUrls.exceptionServerUrl, EtpCoreUtil.isNoRoamingData(this));
            IntentFilter killProcessFilterw = new IntentFilter("etp.android.intent.action.KILLPROCESS");
            killProcessReceiver = new KillProcessReceiver();
            // Only senders holding the LAUNCH_ETP_APP permission can deliver the kill-process
            // broadcast to this receiver.
            registerReceiver(killProcessReceiver, killProcessFilterw, "com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", null);
            Intent intent2 = new Intent("");
            intent2.setClass(this, NotificationHandler.class);
            sendBroadcast(intent2);
            // The icon cache must exist before the model, which takes it in its constructor.
            iconCache = new AppListListener(this);
            model = new LauncherModel(this, iconCache);
            backupKeyReceiver = new RequestBackupKey();
            IntentFilter backupKeyFilter = new IntentFilter("com.ixrotix.intent.action.REQUEST_BACKUP_KEY");
            registerReceiver(backupKeyReceiver, backupKeyFilter);
            IntentFilter etpPackageFilter = new IntentFilter("etp.android.intent.action.PACKAGE_ADDED");
            etpPackageFilter.addAction("etp.android.intent.action.PACKAGE_REMOVED");
            etpPackageFilter.addAction("etp.android.intent.action.PACKAGE_CHANGED");
            registerReceiver(model, etpPackageFilter);
            IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            // System package broadcasts carry a package: data URI, and a filter without this
            // scheme would not match them.
            packageFilter.addDataScheme("package");
            registerReceiver(model, packageFilter);
            // Kept separate from packageFilter because these actions carry no package data and
            // would not match a filter that requires the package scheme.
            IntentFilter extraPackageFilter = new IntentFilter();
            extraPackageFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
            extraPackageFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
            extraPackageFilter.addAction("com.ixrotix.intent.action.development_mode_changed");
            extraPackageFilter.addAction("android.intent.action.LOCALE_CHANGED");
            registerReceiver(model, extraPackageFilter);
            // true also watches descendant URIs of the favorites content URI.
            getContentResolver().registerContentObserver(Favorites.CONTENT_URI, true, contentObserver);
            EtpAgentService.initialize(this, true);
            EtpInitializer.init(this);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // One call removes the model for all three filters it was registered with.
        unregisterReceiver(model);
        getContentResolver().unregisterContentObserver(contentObserver);
        // These receivers stay null when onCreate skipped setup, so the guards avoid unregistering
        // a receiver that was never registered.
        if (backupKeyReceiver != null) {
            unregisterReceiver(backupKeyReceiver);
        }
        if (killProcessReceiver != null) {
            unregisterReceiver(killProcessReceiver);
        }
    }

    @Override
    public LauncherModel setLauncher(Launcher launcher) {
        this.model.setLauncher(launcher);
        return this.model;
    }

    @Override
    public AppListListener getIconCache() {
        return this.iconCache;
    }

    @Override
    public LauncherModel getModel() {
        return this.model;
    }
}
