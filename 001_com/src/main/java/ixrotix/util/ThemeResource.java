/*
 * Constants whose names ThemeResources turns, through name(), into resource entry names to look up
 * in the active theme package; no constant carries fields or behavior. findDrawableResource first
 * swaps three contacts constants for their logo counterparts through logoReplacements and then
 * asks for a drawable of that name, while findLayoutResource asks for a layout. Either returns -1
 * when no theme resources are loaded.
 */
package ixrotix.util;

/**
 * Renaming a constant changes the entry name searched for, so a theme package that still uses the
 * old name no longer resolves.
 */
public enum ThemeResource {
    // Launcher
    launcher_img_timecard_off,
    launcher_img_timecard_on,
    launcher_img_timecard_auto,
    launcher_ic_shortcut,
    launcher_ic_folder_closed,
    launcher_ic_personalapps,
    launcher_ic_folder_opened,
    launcher_wallpaper,
    launcher_widget_timecard_bg_auto,
    launcher_widget_timecard_bg_off,
    launcher_widget_timecard_bg_on,
    core_btn_confirm,
    core_btn_unlock,
    calendar_ic_stat_task,
    ic_stat_notify_email_generic,
    common_img_btn_tick_active,
    // Common
    common_ic_stat_notify,
    common_ic_stat_divide_mode,
    common_ic_stat_personal_mode,
    common_ic_stat_update_divide_mode,
    common_ic_stat_database_locked,
    common_ic_stat_update_personal_mode,
    installer_bg_city_dark,

    common_ic_status_start_inactive,
    common_ic_status_start_active,
    common_ic_status_setup_inactive,
    common_ic_status_setup_active,
    common_ic_status_permissions_inactive,
    common_ic_status_permissions_active,
    common_ic_status_security_inactive,
    common_ic_status_security_active,
    common_ic_status_warning,
    calendar_appwidget_calendar_bgtop,
    launcher_invite_textmode,
    launcher_invite_textfield_empty,
    launcher_invite_textfield,
    launcher_widget_invite_textfield,
    launcher_btn_widget_invite_graphicmode,
    launcher_btn_widget_invite_text,

    // Contacts
    contacts_ic_launcher_folder_live_contacts,
    contacts_ic_launcher_folder_live_contacts_starred,
    contacts_ic_launcher_folder_live_contacts_phone,

    /**
     * Targets of the logoReplacements mapping, so their exact spelling must match both that map
     * and the theme package.
     */
    com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___starredcontacts__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___allcontacts__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___phonecontacts__logo,

    /**
     * These names follow the shape getActivityLabel builds for labels:
     * "com_ixrotix_divideinstaller__", the lowercased class name with "." as "_" and "$" as "___",
     * then a suffix, here "__logo".
     */
    com_ixrotix_divideinstaller__com_ixrotix_app_composeemailshortcut__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_browser_shortcutbookmarkspage__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_email_activity_messagecompose__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_core_etpoutgoingcallbroadcaster__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_contacts_viewcontactactivity__logo,
    com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactshortcut__logo,
    /**
     * For example, class com.ixrotix.app.launcher.WorkHours produces exactly this name under that
     * scheme.
     */
    com_ixrotix_divideinstaller__com_ixrotix_app_launcher_workhours__logo,

    /**
     * Same class part as the entry above, but with the com_ixrotix_app_divide__ prefix, so it is a
     * separate entry name in the theme.
     */
    com_ixrotix_app_divide__com_ixrotix_app_launcher_workhours__logo,

    // Notifications
    core_notification_downloadapps,

    /**
     * A constant's name is the only lookup key; the resource type comes from which ThemeResources
     * method is called, so one constant may resolve differently as a drawable and as a layout.
     */
    theme_color,

    theme_color_normal,

    theme_color_warn,

    theme_string_default_homepage_url,
    theme_string_support_url,
    theme_string_subscription_upgrade_url,

    /**
     * Each base name comes in three spellings, plain, _capitalized and _allcaps, and each is a
     * distinct entry name.
     */
    brand_name_capitalized,
    brand_name,
    brand_name_allcaps,

    company_name_capitalized,
    company_name,
    company_name_allcaps,

    p_arc_name_capitalized,
    p_arc_name,
    p_arc_name_allcaps,

    c_arc_name_capitalized,
    c_arc_name,
    c_arc_name_allcaps,

    mail_eas_device_type,

    theme_ic_contact_picture,
    launcher_ic_setting_apps,
    launcher_hotseat_corner_bg_light,
    launcher_hotseat_all_apps,
    feedback_email_address,
    support_email_address,
    launcher_ic_whitelist,

    divide_theme_name,
    divide_theme_version,

    theme_provisioning_dev_server,
    theme_provisioning_staging_server,
    theme_provisioning_prod_server,

    /**
     * When the theme package lacks an entry, getIdentifier returns 0, which callers must tell
     * apart from the -1 returned when no theme is loaded.
     */
    core_wallpaper_activate,
    core_img_opening_divide_logo,
    core_img_opening_divide_name,
    core_select_phone_check,
    core_select_launcher_check,

    core_img_login_divide,
    launcher_img_wallpaper_lock,

    core_indicator_lock_point_area_green,
    core_indicator_lock_point_area_red,
    core_indicator_lock_drag_direction_green_up,
    core_indicator_lock_drag_direction_red_up,

    core_text_progress_bar,

    core_no_domain_license_text,
    core_insufficient_license_text,
    core_wrong_installer_text,
    core_btn_lock_screen_delete,
    core_activation_btn_tick,
    core_how_to_set_permissions,
    core_btn_keyboard_key_black_function,
    core_btn_keyboard_key_black_land,

    contacts_btn_menu_all,
    contacts_btn_menu_business,
    contacts_btn_menu_personal,

    contacts_btn_menu_business_normal,
    contacts_btn_menu_business_pressed,

    contacts_btn_menu_personal_normal,
    contacts_btn_menu_personal_pressed,

    contacts_btn_menu_all_normal,
    contacts_btn_menu_all_pressed,
    contacts_btn_dial_textfield,
    contacts_btn_dial,
    contacts_btn_dial_textfield_active,
    contacts_btn_buttonless_on,
    contacts_ic_dial_action_call,
    contacts_btn_call,
    contacts_badge_action_call,

    mail_bg_thread_count,
    mail_img_unread_indicator,
    mail_bg_unread_count_sum,
    mail_bg_unread_count,

    mail_ic_sync_grey,
    mail_ic_sync_green,
    mail_btn_check_buttonless_dark_on,
    // Calendar
    calendar_color_bg_working_days,

    calendar_btn_menu_agenda,
    calendar_btn_menu_day,
    calendar_btn_menu_month,
    calendar_btn_menu_today,
    calendar_btn_menu_week,
    calendar_bg_month_view_day_cell_green,

    calendar_btn_check_active,

    mail_btn_arrow_background,
    /**
     * Used as it stands; it is an ordinary constant, and its name() is looked up like any other.
     */
    temp_null,

    theme_color_main,
    theme_color_light,
    theme_color_dark,

    theme_license,
    tos_link_text,
    tos_url,
    tos_title,

    support_notification,
    support_ads,
    ads_mode,
    block_expired_trial,
    support_led_notification,
    theme_color_wallpaper_contrast,
    trial_warning_message,
    support_policy_widget,

    core_subscription_warning_title,
    /**
     * The enum declares no fields or methods, so the last constant needs no closing semicolon;
     * adding members would require one after it.
     */
    core_subscription_warning_message
}
