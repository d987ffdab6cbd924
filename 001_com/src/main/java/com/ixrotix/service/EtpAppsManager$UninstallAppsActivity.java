package com.ixrotix.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.EtpAdmin;
import com.ixrotix.app.core.UninstallReceiver;
import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.util.EtpLog;
import ixrotix.util.PolicyChecks;
import ixrotix.util.ThemeResources;
import ixrotix.util.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EtpAppsManager$UninstallAppsActivity extends Activity
{
    ProgressDialog progressDialog;   //进度条
    AppPreferences preferences;
    boolean exceptCore = false;
    IPackageDeleteObserver deleteObserver = new UninstallObserver(this);
    IPackageDeleteObserver silentObserver = new SilentDeleteObserver(this);
    boolean supported = false;
    int step = 0;
    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateDone = 2;
    Handler handler = new UninstallHandler(this);

    static void access$1300(EtpAppsManager$UninstallAppsActivity activity, boolean superDeleteEnabled) {
        activity.uninstallEtpApp(superDeleteEnabled);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        if (ActivityManager.isUserAMonkey())
        {
            finish();
            return;
        }

        preferences = new AppPreferences(this);

        UninstallReceiver.uninstallStarted = true;

        final Intent intent = getIntent();
        if (intent.getBooleanExtra("exceptCore", false)) {
        	exceptCore = true;
        }
        supported = PolicyChecks.isSupported(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();


      //启动卸载流程
        startUninstallFlow();
    }

    private void startUninstallFlow()  //执行卸载
    {
        // inform user
        if (null == progressDialog && supported)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(AppStrings.uninstall_title);
            progressDialog.
                setMessage(getText(AppStrings.uninstall_message));
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            progressDialog
                .setOnKeyListener(new UninstallKeyListener(this));
            progressDialog.show();
        }

        // unregister ETP admin
        final DevicePolicyManager dpm =
            (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);

        try
        {
            final ComponentName etpAdmin =
            		new ComponentName(this, EtpAdmin.class);

            dpm.removeActiveAdmin(etpAdmin);
        }
        catch(SecurityException e)
        {
            EtpLog.verbose("EtpAppsManager", "REMOVE_DEVICE_ADMIN SecurityException");
        }

        try {
            if(ThemeResources.isFeatureDisabled(this))
            {
            	NotificationHelper.cancelNotification(this, null, -1);
                EtpLog.debug("EtpAppsManager", "Theme");
            }
            else
            {
                EtpLog.debug("EtpAppsManager", "No theme");
                sendBroadcast(new Intent("com.ixrotix.app.launcher.action.UNINSTALL_NOTIFICATION"));

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        uninstallOtherApps(this);
        deleteDownloadedApks();

        EtpLog.info("EtpAppsManager", "start to uninstall apps");

        // Special case for uninstall itself
        uninstallEtpApp(supported);
    }

    public static void uninstallOtherApps(Context context) {
        try {
            Set packages = getNonEtpLauncherPackages(context);
            packages.remove(context.getPackageName()); //去除自身
            //卸载其他应用
            if (PolicyChecks.isSupported(context)) {
                for (Object packageName : packages) {
                    EtpLog.info("EtpAppsManager", "uninstalling:" + (String)packageName);
                    EtpAppsManager.superDeletePackage(context, (String)packageName, null);
                }
            } else {
                for (Object packageName : packages) {
                    EtpLog.info("EtpAppsManager", "uninstalling:" + (String)packageName);
                    EtpAppsManager.startNormalUninstall(context, (String)packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void deleteDownloadedApks() {
        String appPath = Utils.getStorageRoot(this) + "/ixrotix_apps/";
        File file = new File(appPath);
        if (file.exists()) {
            for (File apkFile : file.listFiles()) {
                EtpLog.info("EtpAppsManager", "deleting apk file:" + apkFile);
                apkFile.delete();
            }
        }
    }

    /**
     * Return packages of launchers that do not start with com.ixrotix.app.
     */
    private static Set getNonEtpLauncherPackages(Context context) {
    	Set packages = new HashSet();
        final PackageManager manager = context.getPackageManager();

        Intent mainIntent =
            new Intent(Intent.ACTION_MAIN, null); //获取隐式Intent

        mainIntent.addCategory("ixrotix.intent.category.LAUNCHER");

        final List<ResolveInfo> allApps = manager.queryIntentActivities(
		    mainIntent, 0); //获取已注册的应用
        
        int numOfApps = allApps.size();
        for(int i=0; i<numOfApps; i++) {
        	String packageName = allApps.get(i).activityInfo.packageName;  //获取ActivityInfo,应用名
        	if (!packageName.matches("^com.ixrotix.app.*")) { //过滤list
        		packages.add(packageName);
        	}
        }
        
        return packages;
    }

    private void uninstallEtpApp(boolean superDeleteEnabled)
    {
        if (superDeleteEnabled)
        {
            EtpAppsManager.superDeletePackage(this, EtpAppsManager.packageName, deleteObserver);
        }
        else
            EtpAppsManager.startNormalUninstall(this, EtpAppsManager.packageName);
    }
}
