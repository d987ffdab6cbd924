package com.ixrotix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.ServiceNames;
import ixrotix.util.EtpLog;
import ixrotix.util.PolicyChecks;
import ixrotix.util.ThemeResource;
import ixrotix.util.ThemeResources;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EtpAppsManager {
    public static final String packageName = ServiceNames.primaryName;  //包名
    static NotificationManager notificationManager = null;   //通知管理器
    static int iconResId = -1;
    private static Boolean themeInstalled = null;
    static boolean themeNameKnown = true;
    public static boolean exceptCoreInstalled = false;

    // the result is cached; the theme's notification icon is kept in iconResId
    static boolean isThemePackageInstalled(Context context) {
    	boolean ret = false;
    	if (themeInstalled != null) {  
    		ret = themeInstalled;
    		EtpLog.info("EtpAppsManager", "isThemePackageInstalled a"+themeInstalled);
            return ret;
    	}
        try {
            if (ThemeResources.isFeatureDisabled(context)) {
                iconResId = ThemeResources.findDrawableResource(context, 
                		ThemeResource.common_ic_stat_update_divide_mode);
                if (iconResId > 0) {
                    themeInstalled = true;
                    EtpLog.info("EtpAppsManager", "isThemePackageInstalled b"+themeInstalled);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EtpLog.info("EtpAppsManager", "isThemePackageInstalled b"+themeInstalled);
        themeInstalled = ret;
        return ret;
    }

    static void showUpdateNotification(Context context)  //显示更新通知
    {
        notificationManager = 
        	(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理器

        int themeIcon = Drawables.notification_icon;
        if (isThemePackageInstalled(context)) themeIcon = iconResId;
        final Notification notification =
 	       new Notification(themeIcon,
 	    		   			context.getString(AppStrings.update_ready_title),
                    		System.currentTimeMillis()); //初始化一个通知
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setClass(context, UpdateApps.class);
        notificationIntent.putExtra("autoNext", true);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, 0); //创建PendingIntent
                  
        if (isThemePackageInstalled(context)) {
	        notification.setLatestEventInfo(
	        		NotificationHelper.createThemeContext(context),
	                context.getString(AppStrings.update_ready_title),
                    context.getText(AppStrings.update_ready_text),
                    contentIntent);

	        NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);

        } else {
			notification.setLatestEventInfo(
					context,
					context.getString(AppStrings.update_ready_title),
					context.getText(AppStrings.update_ready_text), 
					contentIntent);
			notificationManager.notify(AppStrings.update_notification, notification);
        }
    }

	public static ArrayList getInstalledAppPackages(Context context) {  // returns this service's package name if it is installed
		PackageManager packageManager = context.getPackageManager();    //获取PackageManager
        ArrayList ap = new ArrayList();

        
        final List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        int i;
        int len = packages.size();
        for(i=0; i<len; i++) {
        	if(((packages.get(i).packageName.equals(packageName))) ) {
         		ap.add(packageName);
        	}

        }
        
        return ap;
	}

    public static void installApp(Context c, String localPath, String packageName, IPackageInstallObserver observer) {

        EtpLog.info("EtpAppsManager", "path: " + localPath);
        EtpLog.info("EtpAppsManager", "packageName: " + packageName);

        if(PolicyChecks.isSupported(c))
        {
            superInstallPackage(c, localPath, packageName, observer);  //使用隐藏函数静默安装
        } else {
            startNormalInstall(c, localPath, packageName);  //正常手机安装
        }
    }

    public static void uninstallApp(final Context context,
            String packagePath,
            IPackageDeleteObserver deleteObserver) {

        if (PolicyChecks.isSupported(context)) {
            superDeletePackage(context, packagePath,
                    deleteObserver);        	
        } else {
            startNormalUninstall(context, packagePath);
        }
    }

    
    static void startNormalInstall(Context c, String path, String packageName) { //安装apk,只要有路径就为安装
        EtpLog.info("EtpAppsManager", "normalInstallComponent");

        File file = new File(path);
        Intent i = new Intent();
        if(file.exists())
        {
        	i.setAction(Intent.ACTION_VIEW);
        	i.setDataAndType(
        			Uri.parse("file:///"+path),
        			"application/vnd.android.package-archive");
        }
        try
        {
            c.startActivity(i);
        }
        catch(Exception e) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);            
        }
    }
    
    static void startNormalUninstall(Context c, String packageName)
    {
        Uri packageURI = Uri.parse("package:" + packageName);

        Intent uninstallIntent =
            new Intent(Intent.ACTION_DELETE, packageURI);  //启动卸载
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(uninstallIntent);
    }
    
    private static void superInstallPackage(final Context context,
                                            String localPath, String packageName,
                                            final IPackageInstallObserver packageInstallObserver) {
        EtpLog.info("EtpAppsManager", "superInstallComponent");
        
    	File file = new File(localPath);
    	if(file.exists())
    	{
            try {
                Class<?> c = Class.forName("android.content.pm.PackageManager");
                PackageManager pm = context.getPackageManager();
                {
	                Method m = c.getMethod("installPackage",
	                		new Class[]{
	                			Uri.class,
	                			IPackageInstallObserver.class,
	                			int.class,
	                			String.class,
	                	});
	                m.invoke(pm,
	                		Uri.parse("file:///" + localPath),
	                		packageInstallObserver,
	                		2, packageName
	                		);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
    	}
    }

    static void superDeletePackage(Context context,
            String packagePath,
            IPackageDeleteObserver deleteObserver) {
try {
  Class<?> c = Class.forName("android.content.pm.PackageManager");
  PackageManager pm = context.getPackageManager();
  Method m =
      c.getMethod("deletePackage", new Class[]
          {
          String.class,
          IPackageDeleteObserver.class,
          int.class
      });
  m.invoke(pm, packagePath, deleteObserver, 0);
} catch (ClassNotFoundException e) {
  e.printStackTrace();
} catch (SecurityException e) {
  e.printStackTrace();
} catch (NoSuchMethodException e) {
  e.printStackTrace();
} catch (IllegalArgumentException e) {
  e.printStackTrace();
} catch (IllegalAccessException e) {
  e.printStackTrace();
} catch (InvocationTargetException e) {
  e.printStackTrace();
}
}

}
