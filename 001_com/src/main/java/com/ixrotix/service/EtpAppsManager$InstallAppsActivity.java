package com.ixrotix.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.ixrotix.app.core.activation.UpdateApps;

import ixrotix.util.AccountLister;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResources;

import java.io.File;
import java.util.ArrayList;

public class EtpAppsManager$InstallAppsActivity extends Activity //提示系统更新
{
	ProgressDialog progressDialog;
    private boolean firstResume = true;
    private boolean done = false;
    private final int installRequest = 1;
    int step = 0;

    private Handler handler = new InstallAppsHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)   //接收启动的activity返回结果
    {
        super.onActivityResult(requestCode, resultCode, data);
        final Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
        callbackIntent.setClass(this, UpdateApps.class);
        callbackIntent.putExtra("blockInstall", true);
        callbackIntent.putExtra("autoNext", true);
        startActivity(callbackIntent);
        finish();
    }

    private boolean applyUpdatePolicy(UpdateInfo update_apps_tmp) // returns false if the update must not be installed
    {       			            
        boolean doInstall = true;

        if (EtpAppsManager$backgroundDownloader.state.downloads.uninstall) //需要卸载
        {
        	EtpCoreUtil.setEtpMode(this, false); //取消Enterproid管理
            final Intent intent = new Intent();
            intent.setComponent(
                new ComponentName(
                	EtpAppsManager.packageName,
                    "com.ixrotix.service.EtpAppsManager$UninstallAppsActivity")); //跳转到本服务集合内卸载界面，并表明不卸载本服务
            intent.putExtra("exceptCore", true);
            startActivity(intent);
            doInstall = false;
        }
        else if (EtpAppsManager$backgroundDownloader.state.downloads.wipe) //需要重置
        {
        	EtpCoreUtil.setEtpMode(this, false); //取消Enterproid管理

            // clear all app preferences
            AppPreferences prefs = new AppPreferences(this);
            prefs.reset();

            // clear cached state
            EtpCoreService.clearCachedState();
            // AUTO REMOVE ACCOUNTS
            for (Account account: AccountLister.getExchangeAccounts(this)) {
                AccountManager.get(this).removeAccount(account,
                        new InstallCallback(this), null);
            }
        }

        return doInstall;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!done) {
            synchronized (EtpAppsManager$backgroundDownloader.lock) {
                if (EtpAppsManager$backgroundDownloader.state.status != 3) {
                    EtpLog.verbose("EtpAppsManager", "error again");
                }
            }

            if (firstResume) {
                firstResume = false;

                ArrayList<AppInstallInfo> apps = null;
                synchronized (EtpAppsManager$backgroundDownloader.lock) {
                    apps = (ArrayList) EtpAppsManager$backgroundDownloader.state.downloads.apps.clone();
                }
                int count = apps != null ? apps.size() : 0;

                // every downloaded file must exist
                for (int i = 0; i < count; i++) {
                    if (!new File(apps.get(i).localPath).exists()) {
                        finish();
                        return;
                    }
                }

             // handle update
                if (!applyUpdatePolicy(EtpAppsManager$backgroundDownloader.state.downloads)) {
                    finish();
                    return;
                }

                new AppPreferences(this);
                ThemeResources.getThemePackageName(this);

                for (int i = 0; i < count; i++) {
                    File newApkFile = new File(apps.get(i).localPath);
                    if (EnterpriseProxy.isAvailable(this)) {

                        EnterpriseProxy.setUriValue(this,
                                Uri.parse("file:///" + apps.get(i).localPath),
                                apps.get(i).packageName);
                    } else {

                        EtpAppsManager.startNormalInstall(this, apps.get(i).localPath, apps.get(i).packageName);
                        finish();
                    }
                    break; // only the first element will be handled by this app
                }

            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPreferences prefs = new AppPreferences(this);
        prefs.setForceUpdate(true);
        
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
	}
}
