/*
 * Activation step that gets the app set as default launcher and, on phones, as call-log handler,
 * and advances once both buttons are disabled. onActivityCreated binds the views and runs
 * setupComponents, which records any other launcher and toggles the app's home and call-log
 * components. Each onResume then rebuilds the button listeners in updateUI and checks
 * advanceIfDone. Button listeners either open default settings or clear another app's default and
 * start a ToastThread that repeats a hint while the matching system screen is on top. The static
 * isSetupIncomplete lets callers try to set both defaults silently through EnterpriseProxy without
 * this UI.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LauncherLoader;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResources;
import ixrotix.util.Utils;

public class SetDefaultPermissionsFragment extends BaseActivationFragment {
    Button launcherButton;
    Button calllogButton;
    ImageView howToImage;
    /**
     * At most one hint thread is tracked; showPersistentToast interrupts the previous one before
     * starting a new one, and refreshState interrupts it when this screen returns.
     */
    private Thread toastThread = null;
    private final ActivationStep step = ActivationStep.STEP_PERMISSIONS;
    private final ActivationProgress progressState = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS;
    /**
     * ToastThread sleeps this long between show calls, so with 3000 the hint is posted again every
     * 3 seconds.
     */
    static int toastDurationMs = 3000;
    String accountName;
    Activity activity;
    private static String appPackageName = ServiceNames.primaryName;
    private static String homeButtonClassName = "com.ixrotix.app.core.HomeButton";
    private static String calllogLoaderClassName = "com.ixrotix.app.core.CalllogLoader";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EtpLog.debug("ETPSetDefaultPermissions", "onCreateView");
        return inflater.inflate(LayoutIds.setDefaultPermissions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        EtpLog.debug("ETPSetDefaultPermissions", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        accountName = ActivationManager.getInstance(activity).getDefaultPhoneType();
        initViews(getView());
        // Clears translucent navigation so this screen is not drawn under the navigation bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setupComponents();
    }

    private void initViews(View view) {
        EtpLog.debug("ETPSetDefaultPermissions", "initUI");
        View scrollView = view.findViewById(ViewIds.background);
        Utils.setTiledBackground(activity, scrollView, Drawables.tiledBackground);
        launcherButton = (Button) view.findViewById(ViewIds.setLauncherButton);
        calllogButton = (Button) view.findViewById(ViewIds.setCalllogButton);

        TextView infoText = (TextView) view.findViewById(ViewIds.permissionsInfo);
        infoText.setText(Html.fromHtml(getString(AppStrings.setDefaultPermissionsInfo)));

        TextView title = (TextView) view.findViewById(ViewIds.permissionsTitle);
        title.setText(getString(AppStrings.setDefaultPermissionsTitle));

        howToImage = (ImageView) view.findViewById(ViewIds.howToImage);

        startAnimation();
    }

    private void refreshState() {
        // Every refresh marks the set-default step as not done, drops any running hint, rebuilds
        // the buttons from the current defaults and then checks whether to advance.
        SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.setdefaultdone", "false");
        cancelToast();
        updateUI();
        advanceIfDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EtpLog.debug("ETPSetDefaultPermissions", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        EtpLog.debug("ETPSetDefaultPermissions", "onStart");
        super.onStart();
        startAnimation();
    }

    private void setupComponents() {
        // A preferred launcher from another package is saved through saveLauncherDefault; a
        // preference pointing at the primary package is never saved.
        ComponentName componentName = DefaultAppHelper.findPreferredComponent(activity, DefaultAppHelper.launcherType);

        if (componentName != null && !componentName.getPackageName().equals(ServiceNames.primaryName)) {
            DefaultAppHelper.saveLauncherDefault(activity, componentName.flattenToString());
        }

        ComponentName mHomeComponent = new ComponentName(activity.getPackageName(), "com.ixrotix.app.core.HomeButton");
        ComponentName lHomeComponent = new ComponentName(activity.getPackageName(), calllogLoaderClassName);

        // Both components are disabled first and then re-enabled below, the home one always and
        // the call-log one only on phones.
        activity.getPackageManager().setComponentEnabledSetting(mHomeComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        activity.getPackageManager().setComponentEnabledSetting(lHomeComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


        SharedPreferences preferences;
        // From SDK 11 the preferences are opened with multi-process mode as well as world-readable
        // mode.
        if (Build.VERSION.SDK_INT >= 11) {
            preferences = new SecureSharedPreferences(activity, "activate_mode", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        } else {
            preferences = new SecureSharedPreferences(activity, "activate_mode", Context.MODE_WORLD_READABLE);
        }
        // Stores phone or wifi under activate_mode depending on whether the device reports a phone
        // type.
        boolean phoneMode = isPhoneDevice(activity);
        if(phoneMode){
            preferences.edit().putString("activate_mode", "phone").commit();

        }else{
            preferences.edit().putString("activate_mode", "wifi").commit();

        }

        ComponentName mHomeComponentPermission = new ComponentName(activity.getPackageName(), homeButtonClassName);
        activity.getPackageManager().setComponentEnabledSetting(mHomeComponentPermission, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if (phoneMode) {
            ComponentName lHomeComponentPermission = new ComponentName(activity.getPackageName(), calllogLoaderClassName);
            activity.getPackageManager().setComponentEnabledSetting(lHomeComponentPermission, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            ComponentName lHomeComponentPermission = new ComponentName(activity.getPackageName(), calllogLoaderClassName);
            activity.getPackageManager().setComponentEnabledSetting(lHomeComponentPermission, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EtpLog.info("ETPSetDefaultPermissions", "onResume");

        refreshState();
        startAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        EtpLog.info("ETPSetDefaultPermissions", "onConfigurationChanged");
        initViews(getView());
        refreshState();
    }

    private void advanceIfDone() {
        // Both buttons disabled means neither default needs action; inside the activation wizard
        // this reports STATUS_OK, while the standalone SetDefaultPermissions activity closes and
        // opens the device-admin screen if available, else the launcher.
        if(areBothButtonsDisabled()) {
            if(activity instanceof ActivationActivity)
                ((ActivationActivity) activity).onStepFinish(step, progressState, StepResult.STATUS_OK);
            else if(activity instanceof SetDefaultPermissions) {
                activity.finish();
                if(SetDefaultAdminFragment.isAvailable(activity))
                    openDeviceAdminSettings();
                else launchLauncher();
            }
        }
    }

    private void openDeviceAdminSettings() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(activity, SetDefaultAdmin.class);
        startActivity(intent);
    }

    private void launchLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(activity, LauncherLoader.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LauncherLoader is started in a new task with gotoEtpLauncher set to true.
        intent.putExtra("gotoEtpLauncher", true);
        startActivity(intent);
    }

    /**
     * purpose is passed to ToastThread and decides which foreground screen keeps the toast
     * repeating.
     */
    final void showPersistentToast(Context context, String message, String purpose) {
        EtpLog.info("ETPSetDefaultPermissions", "show persistent toast: purpose=" + purpose);
        cancelToast();
        Toast toast = new Toast(context);
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toastThread = new ToastThread(this, context, purpose, toast);
        toastThread.start();
    }

    private void cancelToast() {
        if (toastThread != null) {
            toastThread.interrupt();
        }
    }

    /**
     * Buttons are only ever disabled in updateUI, so this becomes true once both defaults are
     * handled or, on non-phones, once the launcher is.
     */
    public boolean areBothButtonsDisabled() {
        return !launcherButton.isEnabled() && !calllogButton.isEnabled();
    }

    /**
     * Returns true only when a default still needs setting and EnterpriseProxy is unavailable;
     * otherwise it sets each needed default silently and returns false. Since && binds tighter
     * than ||, the launcher needs handling when a preferred component is found, or when none of
     * the three default checks hold; for example, a found preferred launcher with no proxy gives
     * true.
     */
    public static boolean isSetupIncomplete(Context context) {
        String themePackage = NotificationHelper.getThemePackage(context);

        // try to set launcher silently
        if(DefaultAppHelper.findPreferredComponent(context, DefaultAppHelper.launcherType) != null
                || !DefaultAppHelper.hasForeignDefault(context, ServiceNames.primaryName, DefaultAppHelper.launcherType)
                && !DefaultAppHelper.isMotorolaHomeDefault(context, DefaultAppHelper.launcherType)
                && !DefaultAppHelper.hasForeignDefault(context, themePackage, DefaultAppHelper.launcherType)) {
            if(!EnterpriseProxy.isAvailable(context))
                    return true;

            // Reached only after EnterpriseProxy availability was confirmed just above.
            setDefaultLauncherSilently(context);
        }

        // if phone, try to set call log silently
        if(isPhoneDevice(context) && (DefaultAppHelper.findPreferredComponent(context, DefaultAppHelper.calllogType) != null
                || !DefaultAppHelper.hasForeignDefault(context, ServiceNames.primaryName, DefaultAppHelper.calllogType)
                && !DefaultAppHelper.hasForeignDefault(context, themePackage, DefaultAppHelper.calllogType))) {
            // Same rule as for the launcher, without the vendor home check.
            if(!EnterpriseProxy.isAvailable(context))
                    return true;

            setDefaultCallLogSilently(context);
        }

        return false;
    }

    /**
     * Each button follows a priority order: a found preferred component gets a clear listener, a
     * default reported for the primary or theme package disables the button, and otherwise the
     * button opens the settings chooser.
     */
    private void updateUI() {
        EtpLog.info("ETPSetDefaultPermissions", "updateUI");
        String themePackage = NotificationHelper.getThemePackage(activity);

        // configure launcher button
        ComponentName componentName = DefaultAppHelper.findPreferredComponent(activity, DefaultAppHelper.launcherType);
        if(componentName != null) {
            // Listeners are replaced on each refresh, so a button always reflects the latest
            // defaults.
            launcherButton.setOnClickListener(new ClearLauncherClickListener2(this, componentName));
        } else if(DefaultAppHelper.isMotorolaHomeDefault(activity, DefaultAppHelper.launcherType)) {
            launcherButton.setEnabled(false);
            launcherButton.setVisibility(View.GONE);
        } else if(DefaultAppHelper.hasForeignDefault(activity, ServiceNames.primaryName,  DefaultAppHelper.launcherType)
                || DefaultAppHelper.hasForeignDefault(activity, themePackage, DefaultAppHelper.launcherType)) {
            launcherButton.setEnabled(false);
        } else {
            launcherButton.setOnClickListener(new SetLauncherClickListener2(this));
        }

        // configure call log button
        if(isPhoneDevice(activity)) {
            componentName = DefaultAppHelper.findPreferredComponent(activity, DefaultAppHelper.calllogType);
            if(componentName != null) {
                // save calllog app
                DefaultAppHelper.saveCalllogDefault(activity, componentName.flattenToString());
                calllogButton.setOnClickListener(new ClearCallLogClickListener2(this, componentName));
            } else if(DefaultAppHelper.hasForeignDefault(activity, ServiceNames.primaryName, DefaultAppHelper.calllogType)
                    || DefaultAppHelper.hasForeignDefault(activity, themePackage, DefaultAppHelper.calllogType)) {
                calllogButton.setEnabled(false);
            } else {
                calllogButton.setOnClickListener(new SetCallLogClickListener2(this));
            }
        } else {
            // Without a phone type the call-log button is disabled outright, so only the launcher
            // decides whether the step can advance.
            calllogButton.setEnabled(false);
        }
    }

    /**
     * False when no TelephonyManager is returned or its phone type is NONE.
     */
    static boolean isPhoneDevice(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager != null) && (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static void setDefaultLauncherSilently(Context context) {
        // Registers the home filter at priority 0 first without a component and then bound to the
        // theme package's HomeButton class.
        EtpLog.debug("ETPSetDefaultPermissions", "setDefaultLauncherSilently: " + homeButtonClassName);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        EnterpriseProxy.registerFilterNoComponent(context, filter, 0);
        EnterpriseProxy.registerFilter(context, filter, 0, new ComponentName(ThemeResources.getThemePackageName(context), homeButtonClassName));
    }

    private static void setDefaultCallLogSilently(Context context) {
        IntentFilter filter = new IntentFilter();
        // If the MIME type is rejected the filter is still registered, with the view action only.
        try {
            filter.addDataType("vnd.android.cursor.dir/calls");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        filter.addAction(Intent.ACTION_VIEW);

        EnterpriseProxy.registerFilterNoComponent(context, filter, 0);
        // Registration mirrors the launcher case, bound to the theme package's CalllogLoader
        // class.
        EnterpriseProxy.registerFilter(context, filter, 0, new ComponentName(ThemeResources.getThemePackageName(context), calllogLoaderClassName));
    }

    @Override
    public ActivationStep getStep() {
        return step;
    }

    @Override
    public ActivationProgress getProgress() {
        return progressState;
    }

    /**
     * Expects howToImage to hold an AnimationDrawable; setVisible(true, true) restarts it from the
     * first frame, which is why it is called from initViews, onStart and onResume.
     */
    public void startAnimation() {
        EtpLog.debug("ETPSetDefaultPermissions", "startHowToSetDefault");
        AnimationDrawable keep = ((AnimationDrawable) howToImage.getDrawable());
        keep.setCallback(howToImage);
        keep.setVisible(true, true);
    }
}
