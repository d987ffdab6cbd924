package com.ixrotix.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import ixrotix.ServiceNames;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class EtpAppsManager$RemoteUninstallAppActivity extends Activity
{
    private PackageManager packageManager;
    static String TAG = "RemoteUninstall";

    @Override
    public void onCreate(Bundle icicle)
    {
        EtpLog.debug(TAG, "onCreate");
        super.onCreate(icicle);
        packageManager = getPackageManager();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        EtpLog.debug(TAG, "onResume");

        String packageName = findPackageToUninstall();  //获取待卸载的包名
        if (packageName == null) {
            SettingsStore.put(this, SettingsScope.DEFAULT,
                "com.ixrotix.app.launcher.need_check_uninstall_enterprise_app", //需要检测待卸载应用
                false);  //清除该设置
            finish();
            EtpLog.debug(TAG, "complete");
        }
        else
        {
            EtpLog.debug(TAG, "startUninstallComponent:"+packageName);

            EtpAppsManager.uninstallApp(this, packageName, null);
        }

    }
    private String findPackageToUninstall() //查询待卸载的非Enterproid应用
    {


        List<String> packagesList = new LinkedList<String>();
        
     // query for installed enterprise applications
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

        mainIntent.addCategory("ixrotix.intent.category.LAUNCHER");

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(
            mainIntent, 0);

        for (int i = 0; i < apps.size(); i++)
        {
            ResolveInfo info = apps.get(i);
            String packageName = info.activityInfo.packageName;
            if (!packageName.matches("^" + ServiceNames.primaryName + ".*"))
            {
                // skip ETP launchers, only handle installed applications
                packagesList.add(packageName);
            }
        }

        String enterprisePackages =
            PolicyStore.getPolicy(this, "com.ixrotix.app.launcher.policy.enterprise_apps"); //获取私有应用
        
        
        EtpLog.debug(TAG, enterprisePackages);

        List<String> enterpriseApps = 
        	Arrays.asList(StringUtil.getPackageNames(enterprisePackages)); //私有应用列表

        if (packagesList.size() > 0)
        {                
            for (String packageName : packagesList) {
                EtpLog.debug(TAG, "packageName:"+packageName);
                if (enterpriseApps.contains(packageName)) continue;
                else
                return packageName; //返回第一项非企业应用
            }
        }
        return null;
    }
}
