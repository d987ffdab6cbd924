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
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.ixrotix.app.core.EtpAdmin;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.UninstallReceiver;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AccountLister;
import ixrotix.util.ActivationUtil;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.HttpUtil;
import ixrotix.util.ServerApi;
import ixrotix.util.StringUtil;
import ixrotix.util.Utils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EtpAppsManager {
    public static final String packageName = ServiceNames.primaryName;  //包名
    /**
     * Shared by the notification methods of this class and of backgroundDownloader; each of them
     * reassigns it from the context before posting, so it is never read before being set in the
     * same call.
     */
    static NotificationManager notificationManager = null;   //通知管理器
    /**
     * Holds the theme's status-bar drawable id once isThemePackageInstalled finds it; it stays -1
     * when no theme was found, and callers use it only after that method returned true.
     */
    static int iconResId = -1;
    /**
     * Tri-state cache: null means not checked yet, and after the first call it holds the answer
     * for the rest of the process, so a theme installed later is not noticed.
     */
    private static Boolean themeInstalled = null;
    /**
     * Starts true; buildRequestJson sets it false when no theme package is found and, if a theme
     * appears on a later request, sets exceptCoreInstalled to true and puts this flag back to
     * true.
     */
    static boolean themeNameKnown = true;
    public static boolean exceptCoreInstalled = false;

    // the result is cached; the theme's notification icon is kept in iconResId
    static boolean isThemePackageInstalled(Context context) {
    	// A theme counts as installed only when ThemeResources.isFeatureDisabled is true and the
    	// theme also provides the update icon; for example, if that icon lookup returns 0, the
    	// result is cached as false. Any exception from the lookup is printed and also leads to a
    	// cached false.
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
        // Posts an ongoing notification that cannot be swiped away and opens UpdateApps with
        // autoNext when tapped. It replaces whatever download notification was showing, because
        // all of them share the update_notification id.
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
                  
        // The themed path builds the notification content in the theme's context and posts it
        // through NotificationHelper, so it must be cancelled the same way, as
        // clearUpdateNotification does.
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

	/**
	 * Returns a raw list that holds packageName when a package with that exact name is installed,
	 * and is empty otherwise. buildRequestJson then appends the theme package to this list and
	 * reports versions for every entry.
	 */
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

    /**
     * The path is logged and then passed on unchanged: the silent route needs system-level support
     * checked by PolicyChecks, and the other route only opens the system installer. In the second
     * case the observer is never called.
     */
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

        // The silent route reports back through deleteObserver, while the fallback only shows the
        // system uninstall prompt for the package and never calls the observer.
        if (PolicyChecks.isSupported(context)) {
            superDeletePackage(context, packagePath,
                    deleteObserver);        	
        } else {
            startNormalUninstall(context, packagePath);
        }
    }

    
    static void startNormalInstall(Context c, String path, String packageName) { //安装apk,只要有路径就为安装
        EtpLog.info("EtpAppsManager", "normalInstallComponent");

        // When the file is missing, the intent is left without an action or data.
        File file = new File(path);
        Intent i = new Intent();
        if(file.exists())
        {
        	i.setAction(Intent.ACTION_VIEW);
        	i.setDataAndType(
        			Uri.parse("file:///"+path),
        			"application/vnd.android.package-archive");
        }
        // A first startActivity from a non-Activity context throws on Android because no task is
        // given; the retry adds FLAG_ACTIVITY_NEW_TASK so the same call works from services and
        // application contexts.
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
        // ACTION_DELETE with a package: URI shows the system uninstall confirmation for that
        // package name. NEW_TASK lets callers that hold only a plain Context, such as
        // uninstallOtherApps, start it.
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
        
    	// Nothing happens when the APK file does not exist. When it does, the hidden
    	// installPackage(Uri, IPackageInstallObserver, int, String) is looked up by reflection,
    	// because it is not part of the public PackageManager API, and is invoked on the real
    	// PackageManager instance.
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
                // Every reflection failure is only printed, so a caller waiting on
                // packageInstallObserver gets no callback from this method in that case.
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
// Calls the hidden deletePackage(String, IPackageDeleteObserver, int) through reflection with
// flags 0. Despite the parameter name, packagePath is passed as the package name. Failures are
// printed and swallowed, and deleteObserver may be null, as in uninstallOtherApps.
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


/**
 * Install step reached through UpdateApps once downloads are ready. It acts only on its first
 * resume, applies the server's uninstall or wipe orders, and then hands the first downloaded APK
 * to the enterprise proxy or to the system installer.
 */
public static class InstallAppsActivity extends Activity //提示系统更新
{
	ProgressDialog progressDialog;
    private boolean firstResume = true;
    private boolean done = false;
    /**
     * Request code kept for results coming back to onActivityResult; any result there goes back to
     * UpdateApps with blockInstall and autoNext set, and this activity finishes.
     */
    private final int installRequest = 1;
    int step = 0;

    private Handler handler = new InstallAppsHandler(this);
    int pendingInstalls = 0;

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

    /**
     * Reads the shared download state rather than its argument. An uninstall order turns managed
     * mode off, opens UninstallAppsActivity with exceptCore, and stops the install. A wipe order
     * turns managed mode off, resets preferences and cached state, and removes every Exchange
     * account, but the install still goes ahead.
     */
    private boolean applyUpdatePolicy(UpdateInfo update_apps_tmp) // returns false if the update must not be installed
    {       			            
        boolean doInstall = true;

        if (EtpAppsManager.backgroundDownloader.state.downloads.uninstall) //需要卸载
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
        else if (EtpAppsManager.backgroundDownloader.state.downloads.wipe) //需要重置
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
            synchronized (EtpAppsManager.backgroundDownloader.lock) {
                // A status other than 3 (ready to install) is only logged; the install below still
                // runs with whatever app list the state holds.
                if (EtpAppsManager.backgroundDownloader.state.status != 3) {
                    EtpLog.verbose("EtpAppsManager", "error again");
                }
            }

            // firstResume makes the install run once per activity instance, so returning from the
            // system installer, which resumes this activity again, does not start a second
            // install.
            if (firstResume) {
                firstResume = false;

                ArrayList<AppInstallInfo> apps = null;
                synchronized (EtpAppsManager.backgroundDownloader.lock) {
                    // The list is cloned under the lock so the checks and installs below work on a
                    // fixed copy while the background service may still change the shared state.
                    apps = (ArrayList) EtpAppsManager.backgroundDownloader.state.downloads.apps.clone();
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
                if (!applyUpdatePolicy(EtpAppsManager.backgroundDownloader.state.downloads)) {
                    finish();
                    return;
                }

                // Both objects are built and their results discarded; the calls are kept only for
                // whatever side effects they have inside those helpers.
                new AppPreferences(this);
                ThemeResources.getThemePackageName(this);

                // Although this is a loop, the break after the first pass means only apps.get(0)
                // is installed. When the enterprise proxy is available, the file URI and package
                // name are handed to it; otherwise the system installer is opened and this
                // activity finishes.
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
        // Setting force update on every create means that reaching this screen by itself marks the
        // update as forced in preferences. startDownloadIfNeeded clears that flag only when no
        // APKs are offered.
        prefs.setForceUpdate(true);
        
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
	}
}

/**
 * Removes, one per resume, launcher apps of the ixrotix.intent.category.LAUNCHER category that are
 * neither core packages nor listed in the enterprise_apps policy. When none are left, it clears
 * the need_check_uninstall_enterprise_app setting and finishes.
 */
public static class RemoteUninstallAppActivity extends Activity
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

        // Each resume picks at most one package, so with the system uninstall prompt the next
        // package is handled when this activity comes back to the foreground.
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
            // primaryName is used inside a regular expression, so the test is a prefix match in
            // which any dot in the name also matches any character.
            if (!packageName.matches("^" + ServiceNames.primaryName + ".*"))
            {
                // skip ETP launchers, only handle installed applications
                packagesList.add(packageName);
            }
        }

        // The policy string is turned into package names by StringUtil.getPackageNames. The first
        // launcher package found that is not in that list is returned, and the result depends on
        // the order of queryIntentActivities.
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

/**
 * Full teardown of the managed setup, run on every resume. It shows a system-alert progress dialog
 * when silent removal is supported, removes the EtpAdmin device admin, clears or asks to clear the
 * notifications, uninstalls the other launcher apps, deletes the downloaded APKs and finally
 * removes the core package.
 */
public static class UninstallAppsActivity extends Activity
{
    ProgressDialog progressDialog;   //进度条
    AppPreferences preferences;
    boolean exceptCore = false;
    /**
     * deleteObserver receives the result of removing the core package in uninstallEtpApp;
     * silentObserver and the uninstall handler are created here for the other helper classes that
     * work with this activity.
     */
    IPackageDeleteObserver deleteObserver = new UninstallObserver(this);
    IPackageDeleteObserver silentObserver = new SilentDeleteObserver(this);
    boolean supported = false;
    int step = 0;
    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateDone = 2;
    Handler uninstallHandler = new UninstallHandler(this);
    int removedAccounts = 0;

    /**
     * Static bridge so helper classes outside this activity can trigger the private
     * uninstallEtpApp.
     */
    static void uninstallEtpApp(EtpAppsManager.UninstallAppsActivity activity, boolean superDeleteEnabled) {
        activity.uninstallEtpApp(superDeleteEnabled);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // Automated UI exercisers are sent away at once so a test run cannot wipe the device.
        if (ActivityManager.isUserAMonkey())
        {
            finish();
            return;
        }

        preferences = new AppPreferences(this);

        // Sets the receiver's static flag before any removal starts, so UninstallReceiver can tell
        // that this flow is in progress.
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

            // Only the admin component of this package is removed. A SecurityException is logged
            // and the flow continues, so the app uninstalls still run.
            dpm.removeActiveAdmin(etpAdmin);
        }
        catch(SecurityException e)
        {
            EtpLog.verbose("EtpAppsManager", "REMOVE_DEVICE_ADMIN SecurityException");
        }

        try {
            // With the theme feature disabled, all notifications are cancelled through
            // NotificationHelper with id -1. Otherwise a broadcast asks the launcher side to clear
            // its notification. Any exception here is printed and does not stop the teardown.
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

    /**
     * The set comes from getNonEtpLauncherPackages minus the calling package itself. On the silent
     * path each package is deleted without an observer; otherwise one system uninstall prompt is
     * started per package in quick succession. Any exception stops the loop and is only printed.
     */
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
        // Only the files inside the ixrotix_apps folder under the storage root are deleted; the
        // folder itself stays, and downloadApk recreates its contents on the next update.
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
        	// The pattern matches names that start with "com" followed by any character and then
        	// "ixrotix", because the dots are regex wildcards; such packages are kept off the
        	// removal list.
        	if (!packageName.matches("^com.ixrotix.app.*")) { //过滤list
        		packages.add(packageName);
        	}
        }
        
        return packages;
    }

    private void uninstallEtpApp(boolean superDeleteEnabled)
    {
        // When silent removal is supported, the result of removing packageName reaches
        // deleteObserver; otherwise the user sees the system prompt and no observer is involved.
        if (superDeleteEnabled)
        {
            EtpAppsManager.superDeletePackage(this, EtpAppsManager.packageName, deleteObserver);
        }
        else
            EtpAppsManager.startNormalUninstall(this, EtpAppsManager.packageName);
    }
}

/**
 * Background download service. Its static state and lock are shared with the activities above.
 * Static methods check for updates and drive the status, while onStart posts a downloading
 * notification and starts BackgroundDownloadLoop, which fetches the files through downloadApk.
 */
public static class backgroundDownloader extends Service {
	public static Context appContext = null;
	// status: 0 idle, 1 checking, 2 downloading, 3 ready to install,
	// 4 up to date, 5 no update info, 6 waiting for the user to download
	static DownloadState state = new DownloadState();
	/**
	 * Every read or write of state and its downloads list should hold this lock, because the UI,
	 * the static check and the download thread all touch the same object.
	 */
	static Object lock = new Object();
    /**
     * Time of the last progress notification in milliseconds, used by updateProgressNotification
     * to post at most once a second.
     */
    static long lastNotifyTime = 0;
	
    Context context = null;
	final Handler handler = new DownloadProgressHandler(this);

	/**
	 * Static bridges that let code outside this class, such as the download loop and progress
	 * handler, reach the private instance methods.
	 */
	static String downloadApk(EtpAppsManager.backgroundDownloader downloader, String serverUrl, String filename,
			Handler handler, int index) {
		return downloader.downloadApk(serverUrl, filename, handler, index);
	}

	static void updateProgressNotification(EtpAppsManager.backgroundDownloader downloader, Context context, String percentage,
			int max, int progress) {
		downloader.updateProgressNotification(context, percentage, max, progress);
	}
	
	/**
	 * Cancels whichever of the themed or plain update notifications was posted, using the same id
	 * and tag that the posting methods use.
	 */
	public static void clearUpdateNotification(Context context) {
        if (EtpAppsManager.isThemePackageInstalled(context)) {
    		NotificationHelper.cancelNotification(
    				context, "", AppStrings.update_notification);
        } else {
        	NotificationManager notificationManager = 
            		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppStrings.update_notification);
        }
	}
	
	public static boolean startDownload(Context context) {
		return startDownloadWithToast(context, null);
	}
	
	public static boolean startDownloadWithToast(Context context, Toast toast) {
		return startDownloadIfNeeded(context, toast, false);
	}

	/**
	 * @return false only if all update files are already present and verified
	 */
	public static boolean startDownloadIfNeeded(Context context, Toast toast, boolean force) {
		boolean startDownthread = false;
		
		// unless it is already running
		synchronized(lock) {
			// Only the idle, ready, up-to-date, no-info and waiting-for-user codes (0, 3, 4, 5, 6)
			// may start a check. Codes 1 and 2 mean a check or download is already running, so the
			// call returns true without doing anything.
			if(state.status == 0 || 
			   state.status == 3 ||
			   state.status == 4 ||
			   state.status == 5 ||
			   state.status == 6) {
				// do not start it twice
				state.status = 1;
				startDownthread = true;
			}
		}
		
		if (startDownthread) {
    		appContext = context.getApplicationContext();
    		// The server call runs outside the lock and on the caller's thread; it returns null on
    		// any failure, which ends in status 5 below.
    		UpdateInfo latestinfo = fetchUpdateInfo(appContext);
    		int count = 0;
    		// put latest information
            synchronized (lock) {
            	state.downloads = latestinfo;
            	
            	String server = ServerApi.getAppServer(appContext);
            	if (latestinfo != null
            			&& latestinfo.appServer != null 
            			&& !latestinfo.appServer.equals("")) {
            		// A server address sent back by the server is stored only when it differs from
            		// the saved one, so later requests use it.
            		if (server == null || !server.equals(latestinfo.appServer)) {
                    	ServerApi.saveAppServer(appContext, latestinfo.appServer);
            		}
            	}
            	
	            if (state.downloads != null &&
	            		state.downloads.apps != null) {
	            	count = state.downloads.apps.size();
	            }
	            else
	            {
		        	// no info comes back
	            	state.status = 5;
	            	return true;
	            }
	        }
            
        	synchronized(lock) {
	        	AppPreferences prefs = new AppPreferences(appContext);
	        	if(state.downloads.hasApks && state.downloads.force) {
	        		prefs.setForceUpdate(true);
	        	}
        	}
      	
        	// When there is not enough free space, true is returned and the status stays 1
        	// (checking) until resetState puts it back to 0.
        	String storageRoot = Utils.getStorageRoot(appContext);
        	if(Utils.hasEnoughSpace(storageRoot)) {
	        	boolean noupdate = true;
	            for(int i=0; i<count; i++) {
	            	synchronized(lock) {
	            		File file = 
	            			new File(state.downloads.apps.get(i).localPath);
	                	// A local file counts as done only if it exists and its SHA-256 hex string
	                	// equals the server's checksum. Such an entry gets downloadState 101,
	                	// which getDownloadProgress clamps to 100. Any other file is deleted so it
	                	// can be downloaded again.
	                	if(file.exists() &&
	                			state.downloads.apps.get(i).checksum.equals(
	                			computeSha256(file.getAbsolutePath()))) {
	                		// the file exists and its SHA256 checksum matches
	                		state.downloads.apps.get(i).downloadState = 101;
	                	}
	                	else {
	                		file.delete();
	                		// this one needs update
	                		noupdate = false;
	                	}
	            	}
	            }
	    		    		
	            if(!noupdate) {
	            	// now check auto update
	            	AppPreferences prefs = new AppPreferences(appContext);
	            	
	            	// With auto download on, or with force, the status becomes 2 and the service
	            	// is stopped and then started, so a fresh instance receives onStart and begins
	            	// the download thread. Without either, the status becomes 6 and the user is
	            	// asked through a notification.
	            	if(prefs.isAutoDownloadUpdate() || force) {
	            		// start download directly if auto download is enabled
	            		synchronized(lock) {
	                    	state.status = 2;
	            		}
	            		appContext.stopService(new Intent(appContext, EtpAppsManager.backgroundDownloader.class));
			            appContext.startService(new Intent(appContext, EtpAppsManager.backgroundDownloader.class));
			            if(toast != null) {
			            	toast.show();
			            }
	            	}
	            	else {
	            		// if auto download is disabled, ask user first before download
	            		synchronized(lock) {
	            			state.status = 6;
	            	    	showDownloadNotification(appContext);
	            		}
	            	}
	            	
	            	return true;
	            }
	            else {
	            	// all files are ready, should install
	            	synchronized(lock) {
	                	// Code 3 with an update notification means there are verified APKs to
	                	// install. Code 4 means the server offered no APKs; for example, an empty
	                	// apks object leaves hasApks false, so the force flag set earlier is
	                	// cleared.
	                	if (state.downloads.hasApks) {
	                		state.status = 3;
	                		EtpAppsManager.showUpdateNotification(appContext);
	                	} else {
	                		state.status = 4;
	                		/* also reset the force, which 
	                		 * is set automatically before */
	                		AppPreferences prefs = new AppPreferences(appContext);
	                		prefs.setForceUpdate(false);
	                	}
	            	}
	            	
	            	return false;
	            }
        	}
        	else {
        		return true;
        	}
		}
		else {
			return true;
		}
	}
	
	/**
	 * Same ongoing notification pattern as showUpdateNotification, but with the download-needed
	 * text. Tapping it opens UpdateApps with autoNext so the user can start the download.
	 */
	private static void showDownloadNotification(Context context) {
        EtpAppsManager.notificationManager =
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int themeIcon = Drawables.notification_icon;
        if (EtpAppsManager.isThemePackageInstalled(context)) themeIcon = EtpAppsManager.iconResId;
        final Notification notification = new Notification(themeIcon, 
            context.getString(AppStrings.download_needed_title),
            System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
         
        final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setClass(context, UpdateApps.class);
        notificationIntent.putExtra("autoNext", true);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, notificationIntent, 0);
        
        if(EtpAppsManager.isThemePackageInstalled(context)) {
            notification.setLatestEventInfo(
            		NotificationHelper.createThemeContext(context),
            		context.getString(AppStrings.download_needed_title),
                    context.getString(AppStrings.download_needed_text),
                    contentIntent);
            NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
        } else {
	        notification.setLatestEventInfo(
	    		    context,
	        		context.getString(AppStrings.download_needed_title),
	                context.getString(AppStrings.download_needed_text),
	                contentIntent);
            EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
        }	
	}
	
	/**
	 * The returned copy holds a cloned list whose AppInstallInfo elements are the same objects as
	 * in the shared state, and it leaves out hasApks and appServer.
	 */
	public static UpdateInfo getStateSnapshot() {
		UpdateInfo snapshot = new UpdateInfo();
		
		synchronized(lock) {
			snapshot.apps = (ArrayList<AppInstallInfo>)state.downloads.apps.clone();
			snapshot.force = state.downloads.force;
			snapshot.message = state.downloads.message;
			snapshot.release = state.downloads.release;
			snapshot.uninstall = state.downloads.uninstall;
			snapshot.wipe = state.downloads.wipe;
			return snapshot;
		}
	}
	
	/**
	 * Negative values are status markers: -1000 for idle, unknown or missing data, -1 while
	 * checking, and -100 when there is no update info. During a download every app has an equal
	 * share: with two apps at 50 and 101, base is 50 and progress is 50*50/100 + 100*50/100 = 75.
	 */
	public static int getDownloadProgress() { // overall progress in percent, or a negative status code
		synchronized(lock) {
        	switch(state.status) {
    			case 0:
    				return -1000;
    			case 1:
    				return -1;
    			case 2:
    				if(state.downloads.apps != null) {
    					int count = state.downloads.apps.size();
    					float base = 100.0f / count;
    					float progress = 0;
    					for(int i=0; i<count; i++) {
    						int oneProgress = state.downloads.apps.get(i).downloadState;
    						if(oneProgress > 100) {
    							oneProgress = 100;
    						}
    						progress += ( oneProgress * base / 100 );
    					}
    					return Math.round(progress);
    				}
    				else {
    					return -1000;
    				}
    			case 3:
    				return 100;
    			case 4:
    				return 100;
    			case 5:
    				return -100;
    			default:
    				EtpLog.verbose("EtpAppsManager", "What?");
    				return -1000;
        	}
		}
	}
	
	/**
	 * Returns the raw status code, read under the lock so it matches the other fields at that
	 * moment.
	 */
	public static int getState() {
		synchronized(lock) {
			return state.status;
		}
	}
	
	public static void resetState() {
		synchronized(lock) {
    		if(state.status == 4 ||
    				state.status == 3 ||
    				state.status == 5 ||
    				state.status == 1) {
    			
    			// do not interfere downloading or waiting for downloading
    			state.status = 0;
    		}
		}
	}
	
	/**
	 * Reads the file in 8192-byte chunks into a SHA-256 digest and returns it as a hex string from
	 * StringUtil.toHex. On a missing file or a read error, the error is printed and the initial
	 * value of digest is returned.
	 */
	public static String computeSha256(String filePath) {
		String digest = "";
        MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
			File f = new File(filePath);
			InputStream fis = new FileInputStream(f);
			byte[] dataBytes = new byte[8192];

			int nread = 0;
			while ((nread = fis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);
			}
			
			byte[] mdbytes = md.digest();
			
			digest = StringUtil.toHex(mdbytes);
			EtpLog.verbose("EtpAppsManager", filePath + " SHA256sum: " + digest);
			fis.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		return digest;
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Both paths are made canonical first, so a name such as "../other.apk" resolves
			// outside the folder and is rejected. The trailing separator keeps a sibling folder
			// whose name only starts with the same text from passing the test.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Downloads serverUrl into filename + ".temp" inside ixrotix_apps and, when the stream ends,
	 * renames it to filename and returns its canonical path. It retries with a growing delay and
	 * returns null on a bad name, a bad URL or when retries run out. Progress goes into state for
	 * the given index and to the handler.
	 */
	private String downloadApk(String serverUrl, String filename, Handler handler, int index) {
		long delay = 5000;
		int count = 0;
		String outputPath = null;
		boolean complete = false;
		// Activation decides how long a retry may sleep: while not activated, each wait is capped
		// at one minute.
		boolean activated = new AppPreferences(this).isActivated();
        String storageRoot = Utils.getStorageRoot(this);
		new File(storageRoot + "/ixrotix_apps/").mkdir();
		Utils.makeWorldReadable(
				new File(storageRoot + "/ixrotix_apps/").getAbsolutePath());
		
		File downloadPath =
			new File(storageRoot + "/ixrotix_apps/");
		
		File tempFile =
				new File(downloadPath, filename + ".temp");
		File outputFile =
				new File(downloadPath, filename);
		
		if (!isInsideDirectory(downloadPath, tempFile)
				|| !isInsideDirectory(downloadPath, outputFile)) {
			EtpLog.warn("EtpAppsManager", "invalid apk file name: " + filename);
			return null;
		}
		
		FileOutputStream fos = null;
		
		try {
			// If the temp file cannot be opened, complete is set so the loop is skipped and null
			// is returned.
			fos = new FileOutputStream(tempFile);  //将下载到到东西暂时放到temp文件里面
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			complete = true;
		}
		
		while(!complete) {
			
    		URL url;
			try {
				EtpLog.info("EtpAppsManager", "Download URL is " + serverUrl);
				
				url = new URL(serverUrl);
				
            	HttpURLConnection con = (HttpURLConnection)url.openConnection();
    			con.setRequestMethod("GET");
    			con.setConnectTimeout(1000*60);
    			con.setReadTimeout(1000*60);
    			// resume after the bytes already written
    			con.setRequestProperty("Range", "bytes=" + String.valueOf(count) + "-");
	    		con.connect();
	    		
	    		InputStream in = con.getInputStream();
	    		
	    		// total adds the bytes already written to what this response reports, so after a
	    		// resume the percentage still covers the whole file.
	    		int total = count + con.getContentLength(); //总大小
    			byte[] buf = new byte[4096];
    			int bytesRead;
    			EtpLog.info("EtpAppsManager", "total bytes to download is: " + total);
    			EtpLog.info("EtpAppsManager", "total bytes to written is: " + count);
    			while ((bytesRead = in.read(buf)) > 0) {
    				delay = 5000;  // reset the retry delay once data arrives
                    
    				// The same output stream stays open across retries, so bytes from a resumed
    				// request are appended right after the count already written, which matches
    				// the Range offset.
    				fos.write(buf, 0, bytesRead);
    				count = count + bytesRead;
    				if(handler!=null)
    				{
    					
			    		Message msg = new Message();
			    		msg.arg1=0;
			    		// The count is widened to long before multiplying: for a 30,000,000-byte
			    		// count, count*100 is 3,000,000,000, which would not fit in an int. With
			    		// count 512,000 of total 1,024,000 the value is 50.
			    		msg.arg2 = (int) ((long) count * 100 / total);
			    		synchronized(lock) {
	    					EtpAppsManager.backgroundDownloader.state.downloads.
	    						apps.get(index).downloadState = msg.arg2; //设置下载进度
	    				}
			    		
			    		handler.sendMessage(msg);
    				}
    			}
    			
    			fos.close();
    			
    			// A size mismatch is only logged; the file is still renamed and returned, and the
    			// SHA-256 check in startDownloadIfNeeded is the step that rejects a bad file on a
    			// later check.
    			if(total != count) {
    				EtpLog.warn("EtpAppsManager", "possibly corrupt apk, size mismatch "
    						+ count + " vs " + total + " expected");
    			}
    			
    			// Any earlier file with the target name is deleted before the rename.
    			if(outputFile.exists()) {
    				outputFile.delete();
    			}
    			tempFile.renameTo(outputFile);
    			Utils.makeWorldReadable(outputFile.getAbsolutePath());
    			outputPath =
    				outputFile.getCanonicalPath();
    			complete = true;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				outputPath = null;
				complete = true;
			} catch (Exception e) {
				EtpLog.info("EtpAppsManager", "bytes written: " + count);
				e.printStackTrace();
				
        		try {
        			EtpLog.info("EtpAppsManager", "sleeping " +
        					delay + " before trying to download again");
        			if(activated) {
        				Thread.sleep(delay);
        			}
        			else {
        				Thread.sleep(Math.min(delay, 1000*60));
        			}
				} catch (InterruptedException e2) {
					e2.printStackTrace();
					// An interrupted sleep goes straight to the next attempt without doubling the
					// delay.
					continue;
				}
        		
        		// The delay doubles after each failure in a row: 5 s, 10 s, 20 s and so on. After
        		// the tenth failure in a row it reaches 5,120,000 ms, which is above the one-hour
        		// limit, so the download gives up. Any data received in between resets it to 5000.
        		delay = delay * 2;
        		if(delay > 1000*60*60) {
        			// retries exhausted, give up
					synchronized(lock) {
						// On giving up, the entry's progress is reset to 0 and the handler gets
						// arg1 4 with the exception message, or an empty string if there was none.
						EtpAppsManager.backgroundDownloader.state.downloads.
	    					apps.get(index).downloadState = 0; //设置下载进度
					}

    				if(handler != null) {
    					Message msg = new Message();
    					msg.arg1=4;
    					msg.obj = e.getMessage();
    					if(msg.obj == null) {
    						msg.obj = "";
    					}
    					
    					handler.sendMessage(msg);
    				}
					
					complete = true;
					outputPath = null;
        		}
			}
		}
		
		return outputPath;
	}
	
    private void updateProgressNotification(
            Context context,
            String percentage,
            int max, int progress) {
        // rate limit - only send a message every second
        long currentTime = System.currentTimeMillis();
        // Rate limit example: with the last post at t=0, a call at 400 ms is dropped and a call at
        // 1200 ms posts and becomes the new reference time.
        if(currentTime - lastNotifyTime > 1000) {
            lastNotifyTime = currentTime;
            RemoteViews notificationView;
            EtpAppsManager.notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String contentTitle = getString(AppStrings.downloading_title);

            final Intent notificationIntent = new Intent();
            notificationIntent.setClass(context, UpdateApps.class);
            final Notification notification = new Notification();
            notification.icon = Drawables.notification_icon;
            if (EtpAppsManager.isThemePackageInstalled(context)) notification.icon = EtpAppsManager.iconResId;
            // if theme package is installed, use the theme rather than core package
            if (EtpAppsManager.isThemePackageInstalled(context)) {
                // The themed layout and its view ids are looked up by name in the theme package,
                // while the plain layout uses this package's own ids; both fill the same title,
                // text, icon and progress bar.
                notificationView = new RemoteViews(NotificationHelper.getThemePackage(context),
                        ThemeResources.findLayoutResource(context, ThemeResource.core_notification_downloadapps));
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "description"), "");      //描述
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "title"), contentTitle); //标题
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "progress_text"), percentage);//进度量
                notificationView.setImageViewResource(ThemeResources.findIdResource(context, "appIcon"), notification.icon);
                notificationView.setProgressBar(ThemeResources.findIdResource(context, "progress_bar"), max, progress, false);

            } else {
                notificationView = new RemoteViews(getPackageName(), LayoutIds.notification_downloadapps);
                notificationView.setTextViewText(ViewIds.description, "");      //描述
                notificationView.setTextViewText(ViewIds.title, contentTitle); //标题
                notificationView.setTextViewText(ViewIds.progress_text, percentage);//进度量
                notificationView.setImageViewResource(ViewIds.appIcon, notification.icon);
                notificationView.setProgressBar(ViewIds.progress_bar, max, progress, false);
            }
            notification.contentView = notificationView;
            // The tap intent only names UpdateApps, with no action or extras, unlike the autoNext
            // intents of the other notifications.
            notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // sticky
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // send notification
            if (EtpAppsManager.isThemePackageInstalled(context)) {
                NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
            } else {
                EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
            }
        }

    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds the JSON body of the update check: phone and uuid only when the device is activated
	 * and a key is stored, the first Exchange account's email, network, build and telephony
	 * details, the serial number, and an "apks" object that maps each reported package to its
	 * versionCode and versionName.
	 */
	private static JSONObject buildRequestJson(Context c) {
		JSONObject request_json = new JSONObject();
		
		try {
			AppPreferences preferences = new AppPreferences(c);
			String key = DefaultAppHelper.getStoredKey(c);
			
			if(preferences.isActivated() && !key.equals("")) {
    			request_json.put("phone", 
    					SettingsStore.getString(
    							c, 
    							"com.ixrotix.app.launcher.etp_account_phone", 
    							""));
    			request_json.put("uuid",
    					SettingsStore.getString(
    						c, 
    						"com.ixrotix.app.launcher.etp_uuid", 
    						""));
			}

            Account[] accounts = AccountLister.getExchangeAccounts(c);
            if (accounts.length >= 1) {
                request_json.put("email", accounts[0].name);
            }

            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo =  cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                request_json.put("roaming", networkInfo.isRoaming());
                request_json.put("network_type", networkInfo.getTypeName());
            }

            request_json.put("android_device", Build.DEVICE);
            request_json.put("android_manufacture", Build.MANUFACTURER);
            request_json.put("android_build", Build.MODEL);
            request_json.put("android_sdk_int", Build.VERSION.SDK_INT);
            request_json.put("android_release", Build.VERSION.RELEASE);
            request_json.put("android_display", Build.DISPLAY);

            TelephonyManager telManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            request_json.put("phone_type", telManager.getPhoneType());
            request_json.put("sim_sn", telManager.getSimSerialNumber());
            request_json.put("network_provider", telManager.getNetworkOperatorName());

            request_json.put("device_id", telManager.getDeviceId());
            request_json.put("subscriberid", telManager.getSubscriberId());

            String sn = "";
            Class<?> c_serial = null;
            try {
                // The serial number comes from the hidden SystemProperties.get through reflection;
                // any failure leaves it empty.
                c_serial = Class.forName("android.os.SystemProperties");
                Method get = c_serial.getMethod("get",String.class);
                sn = (String)get.invoke(c_serial,"ro.serialno");
            } catch (Exception e) {
                sn = "";
            }
            request_json.put("serialno", sn);

            request_json.put("oemKey", ActivationUtil.getDivideStatus(c));

			PackageManager packageManager = c.getPackageManager();
			
			JSONObject packages_json = new JSONObject(); //apks数据
			
			int n;
			ArrayList ap = EtpAppsManager.getInstalledAppPackages(c);
            final String theme = ThemeResources.findThemePackage(c);
            if (theme != null) {

                ap.add(theme); // tracking theme version

                // Example: a first request with no theme sets themeNameKnown to false; a later
                // request that finds a theme then sets exceptCoreInstalled and turns
                // themeNameKnown back to true.
                if (!EtpAppsManager.themeNameKnown) {
                    EtpAppsManager.exceptCoreInstalled = true;
                    EtpAppsManager.themeNameKnown = true;
                }

            } else {
                EtpAppsManager.themeNameKnown = false;
            }

			
			for(n=0; n<ap.size(); ++n) {
				JSONObject request_json_tmp = new JSONObject();
        		// A package that cannot be found still gets an entry, but with an empty version
        		// object.
        		try {
        			// get apk version
					request_json_tmp.
						put("versionCode", packageManager.getPackageInfo( (String)ap.get(n), PackageManager.GET_META_DATA).versionCode);
					request_json_tmp.
						put("versionName", packageManager.getPackageInfo( (String)ap.get(n), PackageManager.GET_META_DATA).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
        		packages_json.put((String)ap.get(n), request_json_tmp);	
			}
			
			request_json.put("apks", packages_json);

            // add Main and app server string to the request
            request_json.put("app-server", ServiceSettings.apiBaseHost);
            request_json.put("provisioning-server", ServiceSettings.apiHost);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return request_json;
	}
	
	/**
	 * Posts the request JSON to checkUpgradeUrl with one-minute timeouts and parses the reply into
	 * UpdateInfo. It returns null on a missing response, a non-200 status, a missing body or any
	 * parse error, including a missing required key such as force or message.
	 */
	static UpdateInfo fetchUpdateInfo(Context c) {
		UpdateInfo info = new UpdateInfo();
		
		PackageManager packageManager = c.getPackageManager();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse response = null;
		final String url = ServerUrls.checkUpgradeUrl;
        
        
        JSONObject request_json = buildRequestJson(c);
        EtpLog.info("EtpAppsManager", "request_json: " + request_json.toString());
        
        response = HttpUtil.postJsonWithTimeouts(ServerUrls.checkUpgradeUrl, request_json, 
        		1000*60, 1000*60);

		EtpLog.verbose("EtpAppsManager", "Get update from " + url);
        
		try {
			if(null == response ||
			   response.getStatusLine().getStatusCode() != 200) {
				EtpLog.info("EtpAppsManager", "failed");
				if(null != response) {
					EtpLog.info("EtpAppsManager", "reason: " + response.getStatusLine().getStatusCode());
				}
				return null;
			}

		    EtpLog.info("EtpAppsManager", "response == null : " + (response == null) );
		    EtpLog.info("EtpAppsManager", "response.getStatusLine().getStatusCode() : " + response.getStatusLine().getStatusCode());
			
			final HttpEntity entity = response.getEntity();
			if(null == entity) {
				EtpLog.info("EtpAppsManager", "entity == null");
				return null;
			}
            final String json_str = EntityUtils.toString(entity);
			
			EtpLog.info("EtpAppsManager", "json_str: " + json_str.toString());
			
			JSONObject result = new JSONObject(json_str);
			
    		info.force = result.getBoolean("force");
    		info.uninstall = result.getBoolean("uninstall");
    		info.wipe = result.getBoolean("wipe");
    		info.release = result.getString("release");
    		info.message = result.getString("message");
    		// The app_server value is read only when the reply also contains the app_server_index
    		// key; otherwise appServer stays unset and startDownloadIfNeeded keeps the saved
    		// server.
    		if (result.has("app_server_index")) {
    			info.appServer = result.getString("app_server");
    		}
    		
    		JSONObject apks = result.getJSONObject("apks");
    		ArrayList<AppInstallInfo> apps = new ArrayList<AppInstallInfo>();
    		Iterator<String> iter = apks.keys();
    		// Each key of the apks object is a package name; its value is handed to the
    		// AppInstallInfo constructor, and hasApks becomes true as soon as one entry exists.
    		while(iter.hasNext()) {
    			String key = iter.next();
    			apps.add(new AppInstallInfo(c, key, apks.getJSONObject(key)));
    			info.hasApks = true;
    		}
    		
    		info.apps = apps;
    		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} 

		return info;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		{
    		// Does nothing when there are no apps to fetch. Otherwise it posts the downloading
    		// notification under the shared id, and the thread started below then runs the actual
    		// downloads.
    		int count = 0;
            synchronized(lock) {
            	if(state.downloads.apps != null) {
            		count = state.downloads.apps.size();
            	}
            	
            	if(count == 0) {
            		return;
            	}
            }
            
            int id = Drawables.notification_icon;
            if (EtpAppsManager.isThemePackageInstalled(this)) id = EtpAppsManager.iconResId;
            final Notification notification =
	               new Notification(id,
	            		   getString(AppStrings.downloading_title),
                     System.currentTimeMillis());
            EtpAppsManager.notificationManager =
            	(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            
            final PendingIntent contentIntent =
            	PendingIntent.getActivity(this, 0, new Intent(), 0);
              
            
            
            // The themed check and the posting use the context field set in onCreate, while the
            // themed content context is built from this service.
            if(EtpAppsManager.isThemePackageInstalled(context)) {
    	        notification.setLatestEventInfo(
    	        		NotificationHelper.createThemeContext(this),
    	                getString(AppStrings.downloading_title),
                       getString(AppStrings.downloading_text),
                   contentIntent);
    	        
    	        NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
            }
            else {
        		notification.setLatestEventInfo(
        				this,
    					getString(AppStrings.downloading_title),
    				   getString(AppStrings.downloading_text),
    			   contentIntent);

    	        EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
            }
		}
		
		// do background downloading
		new Thread(new BackgroundDownloadLoop(this)).start();
	}
}
}
