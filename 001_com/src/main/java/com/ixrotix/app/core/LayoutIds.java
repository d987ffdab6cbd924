package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Layouts of the core, installer and activation screens.
 */
public final class LayoutIds {
    public static final int HELP_VIEW = R.layout.installer_help_view;
    public static final int LICENSE_ALERT = R.layout.installer_license_alert;
    public static final int MAIN = R.layout.ime_main;
    public static final int SPLASH = R.layout.installer_splash;
    public static final int activating = R.layout.activating;
    public static final int activation = R.layout.activation;
    public static final int advancedSetup = R.layout.advanced_setup;
    public static final int downloadApps = R.layout.download_apps;
    public static final int emailSetup = R.layout.email_setup;
    public static final int finishActivation = R.layout.finish_activation;
    public static final int fragmentChooseLockType = R.layout.fragment_choose_lock_type;
    public static final int greeting = R.layout.greeting;
    public static final int helpView = R.layout.help_view;
    public static final int licenseAlert = R.layout.license_alert;
    public static final int lockPattern = R.layout.lock_pattern;
    public static final int lockPin = R.layout.lock_pin;
    public static final int lockTypeItem = R.layout.lock_type_item;
    public static final int notification_downloadapps = R.layout.notification_downloadapps;
    public static final int registerPhoneLayout = R.layout.register_phone_layout;
    public static final int setDefaultAdminLayout = R.layout.set_default_admin_layout;
    public static final int setDefaultPermissions = R.layout.set_default_permissions;
    public static final int setup_lock_pattern = R.layout.setup_lock_pattern;
    public static final int setup_password = R.layout.setup_password;
    public static final int setup_pin = R.layout.setup_pin;
    public static final int splash = R.layout.splash;
    public static final int store_dialog = R.layout.store_dialog;
    public static final int tourFlipper = R.layout.tour_flipper;
    public static final int unlockDialog = R.layout.unlock_dialog;
    public static final int update_apps = R.layout.update_apps;
}
