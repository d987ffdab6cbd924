/*
 * Decides where a home or launcher request goes and starts it: a shortcut target, the activation,
 * update or setup screens, the screen lock, the ETP launcher (LauncherLoader2) or the stored
 * default launcher. onCreate reads the request's extras and either routes at once or, when double
 * tap is enabled, posts message 1 with a 300 ms delay. A second ACTION_MAIN reaching onNewIntent
 * before that message fires counts as a double tap and switches mode through launchLauncher; if
 * the message fires first, handleMessage keeps the current mode. routeToLauncher runs the
 * activation and setup checks in a fixed priority order, and handleSetupScreens is public and
 * static so it works from any Context. startDefaultLauncher clears ETP mode through the settings
 * provider before handing over to the stored or picked launcher.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixrotix.app.core.activation.SetDefaultAdmin;
import com.ixrotix.app.core.activation.SetDefaultAdminFragment;
import com.ixrotix.app.core.activation.SetDefaultPermissions;
import com.ixrotix.app.core.activation.SetDefaultPermissionsFragment;
import com.ixrotix.app.core.activation.SetDefaultTutorial;
import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.app.core.screenlock.ScreenLock;
import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.mdm.MDMPreferences;
import com.ixrotix.policy.PolicyExecutor;
import com.ixrotix.providers.EtpKeyProvider;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.config.ServiceSettings;

import ixrotix.ServiceNames;
import ixrotix.alert.WarnAlertState;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AlertDialogUtil;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.AppUtils;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.PackageRestarter;
import ixrotix.util.PasswordUtil;
import ixrotix.util.ScreenPaths;
import ixrotix.util.SubscriptionInfo;
import ixrotix.util.SubscriptionUtil;

import java.util.HashMap;
import java.util.List;

/**
 * LauncherLoader decides which page to show: the activation or setup
 * screens, the screen lock, the ETP launcher or the default launcher.
 */
public class LauncherLoader extends Activity implements Handler.Callback {
    /**
     * Set from the gotoDefaultLauncher extra; it makes startDefaultLauncher apply the transition
     * animation even when ETP mode was off.
     */
    private boolean gotoDefault;
    /**
     * Its callback is this activity, so message 1 ends in handleMessage; while that message is
     * pending, onNewIntent treats a new home intent as a double tap.
     */
    Handler handler;
    /**
     * True when the previous task had ScreenLock on top at onCreate; it sends a double tap to the
     * default launcher and adds resumeApps when the ETP launcher starts.
     */
    private boolean screenLockOnTop = false;
    AppPreferences serviceHelper;
    /**
     * Filled by isActivationEnabled from the MDM settings and only read afterwards for the
     * activation-disabled message.
     */
    private String clientAppName = "";
    /**
     * Set from the MDM extra; when true, routeToLauncher does not stop at the activation-disabled
     * check.
     */
    private boolean comingFromMdm = false;


    /**
     * Launch intents of the ETP apps, by name.
     */
    static HashMap launcherIntents = new HashMap();
    static {
        // Each of the five keys maps to one Intent built once when the class loads; onCreate
        // copies an entry before adding extras so the stored one stays unchanged.
        String ETP_MAIL_CLASS = "com.ixrotix.app.email.activity.Welcome";
        String ETP_CALL_CLASS = "com.ixrotix.app.contacts.DialtactsActivity";
        String ETP_SMS_CLASS = "com.ixrotix.app.messenger.ui.ConversationList";
        String ETP_SETTINGS_CLASS = "com.ixrotix.app.settings.EtpSettingsActivity";
        // start launch intents
        Intent mailLaunchIntent = new Intent();
        if(EtpCoreUtil.getSdkTier() >= 2) {

        }
        mailLaunchIntent.setClassName(EtpPicker.defaultPackageAlias, ETP_MAIL_CLASS);
        launcherIntents.put("ETPMail", mailLaunchIntent);

        Intent callLaunchIntent = new Intent(Intent.ACTION_VIEW, null);
        callLaunchIntent.setType("vnd.ixrotix.cursor.dir/calls");
        callLaunchIntent.setClassName(EtpPicker.defaultPackageAlias, ETP_CALL_CLASS);
        launcherIntents.put("ETPCalls", callLaunchIntent);

        Intent phoneLaunchIntent = new Intent(Intent.ACTION_VIEW, null);
        // The phone entry has no class name, only an etptel: URI with ACTION_VIEW, so the activity
        // is chosen by whatever handles that scheme.
        phoneLaunchIntent.setData(Uri.parse("etptel:"));
        launcherIntents.put("ETPPhone", phoneLaunchIntent);

        Intent smsLaunchIntent = new Intent();
        smsLaunchIntent.setClassName(EtpPicker.defaultPackageAlias, ETP_SMS_CLASS);
        launcherIntents.put("ETPSms", smsLaunchIntent);

        Intent settingsLaunchIntent = new Intent();
        if(EtpCoreUtil.getSdkTier() >= 2) {

        }
        // Unlike the other explicit entries, settings targets EtpPicker.defaultPackage instead of
        // defaultPackageAlias.
        settingsLaunchIntent.setClassName(EtpPicker.defaultPackage, ETP_SETTINGS_CLASS);
        launcherIntents.put("ETPSettings", settingsLaunchIntent);

    }

    /**
     * LauncherLoader.getLauncherIntent("ETPMail");
     * @param key It can be ETPMail, ETPCalls, ETPPhone, ETPSms and ETPSettings
     * @return Returns launcher intent based on your key
     */
    public static Intent getLauncherIntent(String key) {
        // Returns the stored Intent itself, not a copy, and null for an unknown key.
        return (Intent) launcherIntents.get(key);
    }

    /**
     * On create
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        serviceHelper = new AppPreferences(this);
        handler = new Handler(this);
        Intent startIntent = getIntent();
        boolean switchLauncherIntent;
        // If reading the extras throws, the stored default launcher is started with this same
        // intent and the loader finishes without any further routing.
        try {
            switchLauncherIntent = startIntent.getBooleanExtra("SwitchLauncher", false);
        } catch(Exception e) {
            e.printStackTrace();
            startSavedLauncher();
            finish();
            return;
        }


        boolean gotoEtpLauncherIntent = startIntent.getBooleanExtra("gotoEtpLauncher", false);
        boolean gotoDefaultLauncherIntent = startIntent.getBooleanExtra("gotoDefaultLauncher", false);
        comingFromMdm = startIntent.getBooleanExtra("com.ixrotix.mdm.is_coming_from_mdm", false);
        gotoDefault = gotoDefaultLauncherIntent;
        String etpApp =  startIntent.getStringExtra("launchETPApp");
        EtpLog.info("CoreLauncherLoader", "switchLauncherIntent: " + switchLauncherIntent);
        EtpLog.info("CoreLauncherLoader", "gotoEtpLauncherIntent: " + gotoEtpLauncherIntent);
        EtpLog.info("CoreLauncherLoader", "gotoDefaultLauncherIntent: " + gotoDefaultLauncherIntent);
        EtpLog.info("CoreLauncherLoader", "etpApp: " + etpApp);

        Intent extraIntent = startIntent.getParcelableExtra("extraIntent");

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Running tasks come most recent first, so index 1 is the task that was in front before
        // this loader; ScreenLock there means the lock screen was showing when this request
        // arrived.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
        if(tasks.size() > 1) {
            String currentTopActivity = tasks.get(1).topActivity.getClassName();
            EtpLog.verbose("CoreLauncherLoader", "top activity: " + currentTopActivity);
            if(currentTopActivity.equals("com.ixrotix.app.core.screenlock.ScreenLock")) {
                screenLockOnTop = true;
            }
        }
        String themePackage = NotificationHelper.getThemePackage(this);
        // A settingDefault request only opens the tutorial when hasForeignDefault is false for
        // both the primary and the theme package, and it never routes further.
        if(startIntent.getBooleanExtra("settingDefault", false)) {
            if(!DefaultAppHelper.hasForeignDefault(this, ServiceNames.primaryName, DefaultAppHelper.launcherType) &&
                    !DefaultAppHelper.hasForeignDefault(this, themePackage, DefaultAppHelper.launcherType)) {
                SetDefaultTutorial.start(this, true, true, true);
            }
            finish();
            return;
        }

        if(isSettingDefault(startIntent)) {
            finish();
            return;
        }

        // from dock bar
        if(extraIntent != null) {
            EtpLog.info("CoreLauncherLoader", "etpIntent: " + extraIntent);
            if(extraIntent.getBooleanExtra("fromDockbar", false)){
                // extra intent from dockbar, only start it when it's in etp mode and its target is exported
                EtpLog.info("CoreLauncherLoader", "from dockbar");
                // Only this combination starts the dock bar target directly; otherwise it is
                // dropped.
                if(EtpCoreUtil.isEtpMode(this) && isExportedTarget(extraIntent)) {
                    startActivity(extraIntent);
                    finish();
                    return;
                } else {
                    // With the intent cleared, the rest of onCreate treats the request as if no
                    // extra intent came.
                    extraIntent = null;
                }
            } else {
                // extra intent from widget
                EtpLog.info("CoreLauncherLoader", "from widget");
            }
        }
        // open ETP app
        if(etpApp != null) {
            EtpLog.info("CoreLauncherLoader", "etpApp: " + etpApp);
            // An etpApp name replaces any widget intent; the copy receives all of the start
            // intent's extras.
            extraIntent = new Intent(getLauncherIntent(etpApp));
            extraIntent.putExtras(startIntent);
        }

        if(extraIntent != null) {
            // Passing the extra intent along lets the screen lock or the ETP launcher receive it
            // as its extraIntent extra.
            routeToLauncher(extraIntent);
            setResult(1);
            finish();
            return;
        }

        // Explicit extras are tested in priority order: ETP launcher, then default launcher, then
        // switch; only when none is set does double-tap waiting apply.
        boolean goHomeLauncher = gotoEtpLauncherIntent;
        if(goHomeLauncher) {
            if(startIntent.hasExtra("from")) {
                AnalyticsTracker.trackPageView(this, startIntent.getStringExtra("from"));
            }
            routeToLauncher(null);
            return;
        }
        else if(gotoDefaultLauncherIntent) {
            startDefaultLauncher();
            return;
        }
        else if(switchLauncherIntent) {
            // Page views are recorded only when switching into ETP mode, using the from extra when
            // present and the switch-into-icon path otherwise.
            if(!DefaultAppHelper.isEtpModeEnabled(this)){
                if(startIntent.hasExtra("from")) {
                    AnalyticsTracker.trackPageView(this, startIntent.getStringExtra("from"));
                } else {
                    AnalyticsTracker.trackPageView(this, ScreenPaths.switchIntoIconPath);
                }
            }
            launchLauncher();
        }
        // otherwise wait for a possible double tap if it is enabled
        else {
            SecureSharedPreferences prefs = new SecureSharedPreferences(getApplicationContext(), "theme", 4);
            // With double tap disabled the routing happens now through handleMessage(null), since
            // handleMessage ignores its argument.
            if(!prefs.getBoolean("doubletap_enabled", true)){
                handleMessage(null);
            } else {
                handler = new Handler(this);
                // Example: a home press starts this loader and posts message 1 for 300 ms; a
                // second press within that time reaches onNewIntent and switches mode, otherwise
                // handleMessage keeps the current one.
                handler.sendEmptyMessageDelayed(1, 300);
            }

        }

    }

    private void startSavedLauncher() {
        String saved = DefaultAppHelper.getStoredLauncherDefault(this);
        // An empty stored default does nothing; otherwise this request's own intent is redirected
        // to the stored component, and a failed start is only logged.
        if(saved.equals("")) {
        } else {
            Intent intent = getIntent();
            intent.setComponent(ComponentName.unflattenFromString(saved));
            try {
                startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the current mode: ETP mode continues into routeToLauncher, otherwise the stored
     * default launcher starts. Returning true marks the message handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        if(DefaultAppHelper.isEtpModeEnabled(this)){
            routeToLauncher(null);
        } else {
            startDefaultLauncher();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A settingDefault intent reaching a running loader calls
        // DefaultAppHelper.openDefaultSettings instead of the tutorial, under the same
        // hasForeignDefault test as onCreate.
        if(isSettingDefault(intent)) {
            String themePackage = NotificationHelper.getThemePackage(this);
            if(!DefaultAppHelper.hasForeignDefault(this, ServiceNames.primaryName, DefaultAppHelper.launcherType) &&
                    !DefaultAppHelper.hasForeignDefault(this, themePackage, DefaultAppHelper.launcherType)) {
                DefaultAppHelper.openDefaultSettings(this, DefaultAppHelper.launcherType);
            }
            finish();
            return;
        }
        boolean doubleEnabled = serviceHelper.isEnableDoubleTap();
        //0x00400000 is FLAG_ACTIVITY_BROUGHT_TO_FRONT
        if(doubleEnabled && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)
                && ((intent.getFlags() & 0x00400000) == 0) && handler != null && handler.hasMessages(1)) {
            // A second home press counts only as a fresh ACTION_MAIN, not a brought-to-front
            // relaunch, while message 1 is still pending; removing the message cancels the
            // single-tap route. From the lock screen a double tap always goes to the default
            // launcher.
            handler.removeMessages(1);
            EtpLog.verbose("CoreLauncherLoader", "double tap");
            if(!screenLockOnTop) {
                launchLauncher();
            } else {
                startDefaultLauncher();
            }
        } else {
            EtpLog.verbose("CoreLauncherLoader", "start app after 1000");
            // Any other new intent posts message 1 with no delay, so handleMessage routes it by
            // the current mode.
            handler.sendEmptyMessageDelayed(1, 0);
        }
    }

    private void launchLauncher() {
        // Double tap toggles: from ETP mode to the default launcher, otherwise into the ETP
        // routing.
        boolean isEtp = DefaultAppHelper.isEtpModeEnabled(this);
        EtpLog.verbose("CoreLauncherLoader", "isEtpMode: " + isEtp);
        // already in etp mode
        if(isEtp) {
            startDefaultLauncher();
        } else {
            routeToLauncher(null);
        }
    }

    private boolean isActivationEnabled() {
        // Reads both MDM values; the client name is stored as a side effect, and activation counts
        // as enabled when the key is absent.
        MDMPreferences configurator = new MDMPreferences(this);
        this.clientAppName = configurator.getString("com.ixrotix.mdm.client_app_name", "");
        return configurator.getBoolean("com.ixrotix.mdm.activation_enable", true);
    }

    /**
     * routeToLauncher is used to check which page to launch.
     * Password page, setup page, or launcher page?
     */
    private void routeToLauncher(Intent extraIntent) {
        boolean isActiviated = serviceHelper.isActivated();
        // !isActivationEnabled() is the first operand, so it always runs and clientAppName is set
        // before the message below reads it.
        if(!isActivationEnabled() && !isActiviated && !comingFromMdm) {
            // Example message: the activation-disabled text, then a colon, a newline and the
            // client name when one is set, then a newline and the hint text.
            String errorMsg = getResources().getString(AppStrings.activationDisabled);
            if(null != clientAppName && clientAppName.length() > 0) {
                errorMsg += ":\n";
                errorMsg += clientAppName;
            }
            errorMsg += "\n";
            errorMsg += getResources().getString(AppStrings.activationDisabledHint);

            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            finish();
        } else if(serviceHelper.isForceUpdate()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, UpdateApps.class);
            startActivity(intent);
            finish();
        } else if(!isActiviated) {
            //If not activated yet, then launch the greeting page
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, GreetingActivity.class);
            startActivity(intent);
            // The enter and exit animations apply only when animations are enabled; (0, 0)
            // suppresses the window transition.
            if(serviceHelper.isAnimationEnabled()) {
                overridePendingTransition(AnimRes.enter,
                        AnimRes.exit);
            } else {
                overridePendingTransition(0, 0);
            }
            finish();

        } else if(SetDefaultPermissionsFragment.isSetupIncomplete(this)) {

            //If ETP app setup is incomplete, then launch setup screen
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, SetDefaultPermissions.class);
            startActivity(intent);
            finish();

        } else if(SetDefaultAdminFragment.isAvailable(this)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, SetDefaultAdmin.class);
            startActivity(intent);
            finish();
        } else if(DefaultAppHelper.getStoredKey(this).equals("")) {

            // if the lock type is none, log in with an empty password

            String lockType = serviceHelper.getScreenlockType();
            if(lockType.equals("none")) {
                EtpKeyProvider.login(this, "", true, extraIntent);
            }
            else {
                //Show password activity
                Intent intent1 = new Intent("android.intent.action.MAIN");
                intent1.setClassName(this, ScreenLock.class.getName());
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("extraIntent", extraIntent);
                startActivity(intent1);
                finish();
                Intent intent2 = new Intent();
                intent2.setComponent(new ComponentName(ServiceNames
                                .primaryName,
                        "com.ixrotix.app.core.BootReceiver"));
                sendBroadcast(intent2);

            }
        } else {
            //If Etp account are already setup
            boolean isEtpMode = EtpCoreUtil.isEtpMode(this);
            // The checks below run only when entering ETP mode; when already in ETP mode the
            // launcher starts directly.
            if(!isEtpMode) {
                /*
                 * If the subscription has expired,
                 * then start EtpSubscriptionUI immediately.
                 */
                String subInfoStr = SettingsStore.getString(this, "com.ixrotix.subscription", null);
                SubscriptionInfo subInfo = SubscriptionInfo.fromJson(subInfoStr);
                boolean isExpired = SubscriptionUtil.isExpired(subInfo);
                String ignoreExpiryFlagStr = getString(AppStrings.ignoreSubscriptionExpiry);
                // An absent resource value is treated as false, and parseBoolean accepts only
                // true, ignoring case.
                if(ignoreExpiryFlagStr == null) {
                    ignoreExpiryFlagStr = "false";
                }
                // An expired subscription blocks entry only for a corporate plan or when the
                // ignore flag is true; this path returns early and leaves ETP mode unset.
                if(isExpired && (SubscriptionUtil.isCorporatePlan(subInfo)
                        || Boolean.parseBoolean(ignoreExpiryFlagStr))) {
                    EtpLog.info("CoreLauncherLoader",
                        "Divide Corporate account expired");
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(this, EtpSubscriptionUI.class);
                    startActivity(intent);
                    return;
                }
                if (SubscriptionUtil.isLicensed(subInfo)) {
                    // For a licensed subscription with the need_reset setting, ETP processes are
                    // killed before the launcher starts.
                    boolean needReset = SettingsStore.getBoolean(this, "com.ixrotix.subscription.need_reset", false);
                    if(needReset) {
                        EtpLog.info("CoreLauncherLoader", "ads is mandatory, need reset layout => killing launcher and apps!!!");
                        PackageRestarter.killEtpProcesses(this);
                    }
                }

                /*
                 * Show any pending setup screen first.
                 */
                EtpLog.info("CoreLauncherLoader", "isDivideBlocked() extras=" + getIntent().getExtras());

                // Setup screens take precedence over the timed-out lock, and ETP mode is switched
                // on only when neither is needed.
                if(handleSetupScreens(this, getIntent())) {
                    finish();
                    return;
                }
                else if(ScreenLock.lockIfTimedOut(this, extraIntent, false)) {
                    EtpLog.info("CoreLauncherLoader", "in showScreenlock");
                    finish();

                    if(serviceHelper.isAnimationEnabled()) {
                        overridePendingTransition(AnimRes.enter, AnimRes.exit);
                    } else {
                        overridePendingTransition(0, 0);
                    }

                    return;
                }
                else {
                    EtpCoreUtil.setEtpMode(this, true);
                }
            }
            EtpLog.info("CoreLauncherLoader", "Starting ETP launcher");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Copying this request's flags gives LauncherLoader2 the same launch flags the loader
            // received.
            intent.setFlags(getIntent().getFlags());

            if(extraIntent != null) {
                intent.putExtra("extraIntent", extraIntent);
            }
            // resumeApps is set when coming from the lock screen or when switching into ETP mode.
            if(screenLockOnTop || !isEtpMode) {
                intent.putExtra("resumeApps", true);
            }
            // open launcher2
            intent.setClassName(ServiceNames.primaryName, "com.ixrotix.app.launcher.LauncherLoader2");
            // check whether the previous task belongs to the ETP package
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2);
            boolean resume = false;
            // As in onCreate, index 1 is the previous task; when it belongs to the primary package
            // the launcher gets an extra named after FLAG_ACTIVITY_BROUGHT_TO_FRONT instead of the
            // real flag.
            if(taskList.size() > 1) {
                String packageName = ServiceNames.primaryName;
                resume = taskList.get(1).topActivity.getPackageName().equals(packageName);
            }
            if(resume) {
                intent.putExtra("FLAG_ACTIVITY_BROUGHT_TO_FRONT", true);
            }
            startActivity(intent);

            if(serviceHelper.isAnimationEnabled()) {
                overridePendingTransition(AnimRes.enter, AnimRes.exit);
            } else {
                overridePendingTransition(0, 0);
            }
            finish();
        }

    }

    /**
     * Starts the first pending screen: permissions setup, device admin,
     * a policy alert, password requirements or uninstalling apps.
     * @return true if a screen was started
     */
    public static boolean handleSetupScreens(Context context, Intent parentIntent) {

        // The first two checks repeat routeToLauncher's permission and admin checks, so the method
        // is complete when called on its own.
        if(SetDefaultPermissionsFragment.isSetupIncomplete(context)) {
            //If ETP app setup is incomplete, then launch setup screen
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, SetDefaultPermissions.class);
            context.startActivity(intent);
            return true;
        } else if(SetDefaultAdminFragment.isAvailable(context)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, SetDefaultAdmin.class);
            context.startActivity(intent);
            return true;
        }

        // PolicyExecutor is consulted only after the permission and admin checks pass.
        WarnAlertState alert = PolicyExecutor.checkOnLauncherLoad(context);

        Intent onCancelIntent = null;
        if(parentIntent != null) {
            // The cancel intent is a copy of parentIntent with gotoEtpLauncher set, so if it
            // reaches this loader's onCreate it goes straight to routeToLauncher without
            // double-tap waiting.
            onCancelIntent = new Intent(parentIntent);
            onCancelIntent.putExtra("gotoEtpLauncher", true);
        }
        if(AlertDialogUtil.showAlertDialog(
                context, alert, true, onCancelIntent)) {
            return true;
        } else if(PasswordUtil.enforcePasswordRequirements(context)) {
            return true;
        }
        //check for apps that have to be uninstalled
        else if(AccountStatus.isEnterprise(context)) {
            boolean needCheckingUninstall = SettingsStore.getBoolean(context,
                    "com.ixrotix.app.launcher.need_check_uninstall_enterprise_app", false);

            EtpLog.debug("CoreLauncherLoader", "needChecking:" + needCheckingUninstall);
            // The uninstall scan runs only while the enterprise flag is set; finding no non-policy
            // apps clears the flag so later loads skip the scan.
            if(needCheckingUninstall) {
                if(AppUtils.hasNonPolicyApps(context)) {
                    Intent uninstallIntent = new Intent();
                    // REORDER_TO_FRONT brings an existing instance of the uninstall activity
                    // forward instead of stacking another.
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    uninstallIntent.setComponent(new ComponentName(ServiceNames
                                    .primaryName,
                            "com.ixrotix.service.EtpAppsManager$RemoteUninstallAppActivity"));
                    context.startActivity(uninstallIntent);
                    return true;
                } else {
                    SettingsStore.put(context, SettingsScope.SHARED,
                            "com.ixrotix.app.launcher.need_check_uninstall_enterprise_app", false);
                }
            }
        }
        return false;
    }

    private void startDefaultLauncher() {
        // ETP mode is read before it is cleared, so isEtpMode still tells the transition checks
        // below whether this call is leaving ETP mode.
        boolean isEtpMode = EtpCoreUtil.isEtpMode(this);
        if(isEtpMode) {
            clearEtpMode();
        }
        String launcherPref = DefaultAppHelper.getStoredLauncherDefault(this);
        // Without a stored default, the launcher picker opens as a home activity with run and
        // type=launcher extras.
        if(launcherPref.equals("")) {
            // no default, launch picker
            Intent etpIntent = new Intent(Intent.ACTION_MAIN);
            etpIntent.setClassName(this, EtpPicker.class.getName());
            etpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            etpIntent.addCategory(Intent.CATEGORY_HOME);
            etpIntent.putExtra("run", true);
            etpIntent.putExtra("type", "launcher");
            startActivity(etpIntent);
        } else {
            EtpLog.info("CoreLauncherLoader", "Starting default launcher");
            // start default launcher
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setComponent(ComponentName.unflattenFromString(launcherPref));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_HOME);
            try {
                // check whether the previous task is the default launcher
                boolean resume = false;
                // As in routeToLauncher, index 1 is the previous task; here it is compared with
                // the stored launcher's package.
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2);
                if(taskList.size() > 1) {
                    String packageName = ComponentName.unflattenFromString(launcherPref).getPackageName();
                    resume = taskList.get(1).topActivity.getPackageName().equals(packageName);
                }

                startActivity(launchIntent);
                // start it a second time when resuming with the sandbox enabled
                if(resume && ServiceSettings.sandboxEnabled) {
                    startActivity(launchIntent);
                }

                if(isEtpMode || gotoDefault) {
                    if(serviceHelper.isAnimationEnabled()) {
                        overridePendingTransition(AnimRes.enter,
                                AnimRes.exit);
                    } else {
                        overridePendingTransition(0, 0);
                    }
                }
            } catch (ActivityNotFoundException ane) {
                EtpLog.info("CoreLauncherLoader", "Default Launcher not found, please pick one");
                // A stored launcher that no longer resolves is forgotten, so the recursive call
                // finds the empty preference and opens the picker.
                DefaultAppHelper.saveLauncherDefault(this, "");
                startDefaultLauncher();
            }
        }


        // The transition is overridden again after finish when leaving ETP mode or when the
        // default launcher was explicitly requested.
        finish();

        if(isEtpMode || gotoDefault) {

            if(serviceHelper.isAnimationEnabled()) {
                overridePendingTransition(AnimRes.enter, AnimRes.exit);
            } else {
                overridePendingTransition(0, 0);
            }
        }
    }

    private boolean isSettingDefault(Intent intent) {
        return intent.getBooleanExtra("settingDefault", false);
    }

    private boolean isExportedTarget(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        // resolveActivityInfo returns null when nothing resolves, which counts as not exported.
        return info != null && info.exported;
    }

    private void clearEtpMode() {
        ContentResolver cr = getContentResolver();
        try{
            // Writes etp_mode=false through the DefaultAppHelper provider; an SQLiteException is
            // logged and swallowed, so the mode can stay set.
            cr.update(DefaultAppHelper.providerUri,
                    DefaultAppHelper.createValues("etp_mode", String.valueOf(false)),
                    null, null);
        } catch(SQLiteException e) {
            EtpLog.errorWithThrowable("CoreLauncherLoader", "Catch a SQLiteException when query: ", e);
        }
    }


}
