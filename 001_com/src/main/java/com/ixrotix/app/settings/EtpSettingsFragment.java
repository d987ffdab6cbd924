/*
 * Builds one page of the settings screen, chosen by settingsPage, and keeps that page's widgets in
 * step with SettingsStore and PolicyStore. onCreate inflates the page resource, finds that page's
 * widgets, registers this fragment as their change listener, then calls loadSettingsValue to fill
 * them. List and ring tone edits arrive in onPreferenceChange, and clicks and checkbox toggles
 * arrive in onPreferenceTreeClick. Both write back to SettingsStore, and some branches also send
 * broadcasts or update a content provider or the system screen timeout. Picker results return
 * through onActivityResult, and onStop compares the page 7 checkboxes with snapshots taken at load
 * time.
 */
package com.ixrotix.app.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrotix.app.launcher.PreferenceResIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.preference.EtpRingtonePreference;
import com.ixrotix.service.config.LauncherSettings;

import ixrotix.ServiceNames;
import ixrotix.data.PolicyStore;
import com.ixrotix.app.email.provider.EmailContent;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpLog;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.ServerTypeUtil;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves nine pages, with settingsPage from 1 to 9 picking the resource and the widget
 * set. Any other value adds no preferences and loads nothing. Only the fields for the current page
 * are assigned, so on any given page most widget fields stay null.
 */
@SuppressWarnings("deprecation")
public class EtpSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "EtpPreferenceFragment";
    /**
     * Package name of the mail, calendar and browser settings activities that this fragment
     * launches.
     */
    private static final String appPackage = ServiceNames.primaryName;

    /**
     * Page 2 timeout lists. Their entries are trimmed to the policy range by
     * restrictTimeoutEntries before their values are loaded.
     */
    private ListPreference launcherTimeoutPref;
    private ListPreference screenTimeoutPref;

    /**
     * Page 1 picker entries for the default launcher and call log. Their icons are replaced with
     * the chosen app's icon by the update helpers.
     */
    private IconPreferenceScreen defaultLauncherPref;
    private IconPreferenceScreen defaultCalllogPref;

    /**
     * Checkbox widgets for pages 1, 4, 6 and 8. Each is set only when its page is inflated, so on
     * every other page these stay null.
     */
    private CheckBoxPreference syncMailRoamingPref;
    private CheckBoxPreference autoBackupPref;
    private CheckBoxPreference silentMeetingPref;
    private CheckBoxPreference ongoingNotificationPref;
    private CheckBoxPreference doubleClickSwitchPref;
    private EtpRingtonePreference workRingtonePref;
    private CheckBoxPreference animationPref;
    private CheckBoxPreference autoDownloadUpdatePref;

    /**
     * Widgets for pages 2, 5, 7 and 9, under the same rule: each is null unless its page is
     * showing. The four pArc/bArc checkboxes are also tested for null in onCreate and onStop.
     */
    private CheckBoxPreference lockOrientationUserPref;
    private ListPreference lockOrientationPref;
    private ListPreference showScreenlockPref;
    private CheckBoxPreference pArcLocPref;
    private CheckBoxPreference pArcUploadPersonalAppPref;
    private CheckBoxPreference bArcLocPref;
    private CheckBoxPreference bArcUploadPersonalAppPref;
    private CheckBoxPreference developmentModePref;
    /**
     * Checked states of the four page 7 checkboxes as loadSettingsValue set them. onStop compares
     * the current states against these to see what changed while the page was open.
     */
    private boolean pArcLocInitial;
    private boolean pArcUploadInitial;
    private boolean bArcLocInitial;
    private boolean bArcUploadPersonalAppInitial;

    /**
     * Application context taken from the activity in onCreate. It is used for SettingsStore
     * access, the system settings write, toasts and several broadcasts.
     */
    Context context;
    /**
     * Selects the page this fragment shows. It must hold its final value before onCreate runs,
     * because onCreate and loadSettingsValue both branch on it and nothing reads it later.
     */
    protected int settingsPage = 1;
    LauncherSettings serviceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EtpLog.info(TAG, "onCreate");
        context = getActivity().getApplicationContext();
        serviceHelper = new LauncherSettings(getActivity());

        if (settingsPage == 1) {
            addPreferencesFromResource(PreferenceResIds.generalSettings);
            defaultLauncherPref = (IconPreferenceScreen) findPreference("button_default_launcher");
            defaultCalllogPref = (IconPreferenceScreen) findPreference("button_default_calllog");

            // The result of Utils.isFeatureAvailable is logged as isPhone. A false result removes
            // the call-log picker from the general category.
            boolean isPhone = Utils.isFeatureAvailable();

            PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general_category");

            EtpLog.info(TAG, "isPhone: " + isPhone);

            if (!isPhone) {
                generalCategory.removePreference(defaultCalllogPref);
            }

            // The server type defaults to "exchange" when nothing is stored. An unrecognized type
            // removes the sync-now entry, so it cannot be clicked on such setups.
            String serverType =
                    SettingsStore.getString(getActivity(), "com.ixrotix.app.launcher.host_type", "exchange");
            if (!ServerTypeUtil.isKnownServerType(serverType)) {
                generalCategory.removePreference(findPreference("sync_now"));
            }

            // Both checkboxes register this fragment as change listener, but onPreferenceChange
            // has no branch for their keys. Their stored values are written from
            // onPreferenceTreeClick, where the toggled state is read.
            autoBackupPref = (CheckBoxPreference) findPreference(
                    "button_auto_backup");
            autoBackupPref.setOnPreferenceChangeListener(this);

            autoDownloadUpdatePref = (CheckBoxPreference) findPreference(
                    "button_auto_download_update_key");
            autoDownloadUpdatePref.setOnPreferenceChangeListener(this);

        } else if (settingsPage == 2) {
            // Each timeout list is cut down to the entries allowed by the maximum-time-to-lock
            // policy. If the list shrank, the stored value is also clamped into that range.
            addPreferencesFromResource(PreferenceResIds.timeoutSettings);

            // Get timeout settings

            launcherTimeoutPref = (ListPreference) findPreference("launcher_timeout");

            launcherTimeoutPref.setOnPreferenceChangeListener(this);
            restrictTimeoutEntries(launcherTimeoutPref,
                    "com.ixrotix.app.etpsettings.launcher.launchertimeout");

            screenTimeoutPref = (ListPreference) findPreference("screen_timeout");
            screenTimeoutPref.setOnPreferenceChangeListener(this);
            restrictTimeoutEntries(screenTimeoutPref,
                    "com.ixrotix.app.etpsettings.launcher.screentimeout");

            // The screen-lock list is not trimmed. loadSettingsValue normalizes its stored value
            // instead.
            showScreenlockPref = (ListPreference) findPreference("timeout_show_screenlock");
            showScreenlockPref.setOnPreferenceChangeListener(this);
        } else if (settingsPage == 3) {
            // The application page binds no fields, and loadSettingsValue has no branch for page
            // 3.
            addPreferencesFromResource(PreferenceResIds.applicationSettings);
        } else if (settingsPage == 4) {
            addPreferencesFromResource(PreferenceResIds.interfaceSettings);

            ongoingNotificationPref = (CheckBoxPreference) findPreference(
                    "button_ongoing_notification_enabled_key");
            ongoingNotificationPref.setOnPreferenceChangeListener(this);

            doubleClickSwitchPref = (CheckBoxPreference) findPreference(
                    "button_double_click_switch_enabled_key");
            doubleClickSwitchPref.setOnPreferenceChangeListener(this);

            animationPref = (CheckBoxPreference) findPreference(
                    "enable_animation_key");
            animationPref.setOnPreferenceChangeListener(this);
        } else if (settingsPage == 5) {
            addPreferencesFromResource(PreferenceResIds.orientationSettings);

            lockOrientationUserPref = (CheckBoxPreference) findPreference(
                    "lock_orientation_user_key");
            lockOrientationUserPref.setOnPreferenceChangeListener(this);

            lockOrientationPref = (ListPreference) findPreference(
                    "lock_orientation_key");
            lockOrientationPref.setOnPreferenceChangeListener(this);
        } else if (settingsPage == 6) {
            addPreferencesFromResource(PreferenceResIds.soundSettings);
            silentMeetingPref = (CheckBoxPreference) findPreference(
                    "silent_meeting_key");
            silentMeetingPref
                    .setOnPreferenceChangeListener(this);

            // The ring tone widget is listened to so that its summary can show the chosen tone's
            // title as soon as the value changes.
            workRingtonePref = (EtpRingtonePreference) findPreference(
                    "notification_work_ringtone");
            workRingtonePref.setOnPreferenceChangeListener(this);
        } else if (settingsPage == 7) {
            addPreferencesFromResource(PreferenceResIds.privacySettings);
            pArcLocPref = (CheckBoxPreference) findPreference("p_arc_loc_key");
            // Each of these four lookups is null-checked before a listener is attached. onStop
            // tests the same fields before reading them.
            if (pArcLocPref != null)
                pArcLocPref
                        .setOnPreferenceChangeListener(this);
            pArcUploadPersonalAppPref = (CheckBoxPreference) findPreference(
                    "p_arc_upload_personal_app_key");
            if (pArcUploadPersonalAppPref != null)
                pArcUploadPersonalAppPref
                        .setOnPreferenceChangeListener(this);
            bArcLocPref = (CheckBoxPreference) findPreference("b_arc_loc_key");
            if (bArcLocPref != null)
                bArcLocPref
                        .setOnPreferenceChangeListener(this);
            bArcUploadPersonalAppPref = (CheckBoxPreference) findPreference(
                    "b_arc_upload_personal_app_key");
            if (bArcUploadPersonalAppPref != null)
                bArcUploadPersonalAppPref
                        .setOnPreferenceChangeListener(this);

            // The personal category stays only when the policy value is exactly "1", and the
            // default "1" keeps it when the policy is unset. Removing the category only hides it.
            // The pArc fields still hold the widgets found before removal, so loadSettingsValue
            // and onStop go on using them.
            String allowPersonalArcPolicy = PolicyStore.getPolicyWithDefault(getActivity(),
                    "com.ixrotix.app.policy.enable_personal_arc", "1");
            if (!allowPersonalArcPolicy.equals("1")) {
                PreferenceCategory parcCategory =
                        (PreferenceCategory) findPreference("parc_permission");
                getPreferenceScreen().removePreference(parcCategory);
            }
        } else if (settingsPage == 8) {
            addPreferencesFromResource(PreferenceResIds.networkSettings);
            syncMailRoamingPref = (CheckBoxPreference) findPreference(
                    "sync_mail_when_roaming_key");
            syncMailRoamingPref.setOnPreferenceChangeListener(this);
        } else if (settingsPage == 9) {
            addPreferencesFromResource(PreferenceResIds.developmentSettings);
            developmentModePref = (CheckBoxPreference) findPreference(
                    "development_mode_key");
            developmentModePref.setOnPreferenceChangeListener(this);
        }

        // Every page sets the same activity title.
        getActivity().setTitle(getString(StringIds.appTitle));

        loadSettingsValue();
    }

    @Override
    public void onResume() {
        EtpLog.info(TAG, "onResume");
        super.onResume();
    }

    /**
     * Runs on every stop of the fragment. If either location checkbox differs from its load-time
     * snapshot, it broadcasts STATUS_UPLOAD. If neither did but an upload-personal-app checkbox
     * changed, it starts a background backup instead. On pages other than 7, all four fields are
     * null, so neither branch runs.
     */
    @Override
    public void onStop() {
        super.onStop();
        EtpLog.info(TAG, "onStop");
        // The location branch needs both location widgets present. The branches are exclusive, so
        // if a location box and an upload box both changed, only the broadcast is sent.
        if ((pArcLocPref != null && bArcLocPref != null) &&
                (pArcLocPref.isChecked() != pArcLocInitial ||
                        bArcLocPref.isChecked()
                                != bArcLocInitial)) {
            EtpLog.info(TAG, "ARC privacy settings changed - tell ARC by uploading status");
            Intent tellArcIntent =
                    new Intent("com.ixrotix.service.STATUS_UPLOAD");
            getActivity().sendBroadcast(tellArcIntent);
        } else if ((pArcUploadPersonalAppPref != null &&
                pArcUploadInitial != pArcUploadPersonalAppPref.isChecked())
                || (bArcUploadPersonalAppPref != null &&
                bArcUploadPersonalAppInitial != bArcUploadPersonalAppPref.isChecked())) {
            backupSettingsInBackground();
        }
    }

    /**
     * Narrows a timeout list to the values between a minimum and the policy maximum, both in
     * milliseconds, and keeps the stored value inside that range. Example for the screen key, with
     * a maximum of 600000 and a minimum of 15000: entry values 0, 15000, 60000 and 1800000 become
     * 15000 and 60000. A stored 1800000 is then rewritten as 600000. Clamping happens only when at
     * least one entry was dropped. When no entry survives, the list is disabled and 0 is stored.
     */
    private void restrictTimeoutEntries(ListPreference timeoutPref, String key) {
        EtpLog.info(TAG, "disableUnusableTimeouts");

        // Only the screen timeout has a lower bound, 15000 ms. The launcher timeout keeps 0 as an
        // allowed value.
        int minTimeout = 0;
        if (key.equals("com.ixrotix.app.etpsettings.launcher.screentimeout"))
            minTimeout = 15 * 1000;

        // The policy maximum defaults to 3600000 ms, one hour, when unset. It is parsed with
        // Integer.valueOf, so the stored policy must be a decimal integer that fits in an int, or
        // a NumberFormatException is thrown.
        String maxTimeoutString = PolicyStore
                .getPolicyWithDefault(getActivity(),
                        "com.ixrotix.app.launcher.policy.maximum_time_to_lock",
                        String.valueOf(60 * 60 * 1000));
        int maxTimeout = Integer.valueOf(maxTimeoutString);

        EtpLog.info(TAG, "minTimeout: " + minTimeout);
        EtpLog.info(TAG, "maxTimeout: " + maxTimeout);

        // The user's current value is read with the same defaults loadSettingsValue shows: 0 for
        // the launcher and 60000 for the screen. A key matching neither leaves it at 0.
        int userTimeout = 0;
        if (key.equals("com.ixrotix.app.etpsettings.launcher.launchertimeout")) {
            userTimeout = Integer.parseInt(
                    SettingsStore.getString(context,
                            "com.ixrotix.app.etpsettings.launcher.launchertimeout", String.valueOf(0)));
            EtpLog.info(TAG, "launcher userTimeout: " + userTimeout);
        } else if (key.equals("com.ixrotix.app.etpsettings.launcher.screentimeout")) {
            userTimeout = Integer.parseInt(
                    SettingsStore.getString(context,
                            "com.ixrotix.app.etpsettings.launcher.screentimeout",
                            String.valueOf(60000)));
            EtpLog.info(TAG, "screen userTimeout: " + userTimeout);
        }

        // Entries (labels) and entry values (milliseconds) are parallel arrays. The filter adds
        // both items of a pair at the same index, so each label still matches its value.
        CharSequence[] origTimeoutEntries = timeoutPref.getEntries();
        CharSequence[] origTimeoutEntryValues =
                timeoutPref.getEntryValues();

        ArrayList<CharSequence> acceptableTimeoutEntries =
                new ArrayList<CharSequence>();
        ArrayList<CharSequence> acceptableTimeoutEntryValues =
                new ArrayList<CharSequence>();

        for (int i = 0; i < origTimeoutEntryValues.length; i++) {
            // Values are parsed as long, so every entry value in the resource must be numeric
            // text.
            long value = Long.valueOf(origTimeoutEntryValues[i].toString());
            if (value <= maxTimeout && value >= minTimeout) {
                acceptableTimeoutEntries.add(origTimeoutEntries[i]);
                acceptableTimeoutEntryValues.add(origTimeoutEntryValues[i]);
            }
        }

        // The arrays are replaced only when something was filtered out. With no policy
        // restriction, the resource arrays stay as they were.
        if (acceptableTimeoutEntries.size() != origTimeoutEntries.length
                || acceptableTimeoutEntryValues.size()
                != origTimeoutEntryValues.length) {
            timeoutPref.setEntries(acceptableTimeoutEntries.toArray(
                    new CharSequence[acceptableTimeoutEntries.size()]));
            timeoutPref.setEntryValues(acceptableTimeoutEntryValues
                    .toArray(new CharSequence[acceptableTimeoutEntryValues
                            .size()]));

            // Outside the range, the nearest bound is stored. For example, a stored 5000 against a
            // 15000 minimum becomes 15000, and a stored 7200000 against a 3600000 maximum becomes
            // 3600000.
            if (userTimeout <= maxTimeout && userTimeout >= minTimeout) {
                // we don't need to change anything
                SettingsStore.put(context, SettingsScope.DEFAULT, key, userTimeout);
            } else if (userTimeout > maxTimeout) {
                SettingsStore.put(context, SettingsScope.DEFAULT, key, maxTimeout);
            } else if (userTimeout < minTimeout) {
                SettingsStore.put(context, SettingsScope.DEFAULT, key, minTimeout);
            }
        }

        // With every entry filtered out, the list cannot be opened and the key is forced to 0.
        // loadSettingsValue may later change the enabled state of the launcher list.
        timeoutPref.setEnabled(
                (acceptableTimeoutEntries.size() > 0) ? true : false);

        if (acceptableTimeoutEntries.size() == 0) {
            SettingsStore.put(context, SettingsScope.DEFAULT, key, 0);
        }
    }

    /**
     * Handles the list and ring tone widgets, whose new value arrives as a String. Each branch
     * writes to SettingsStore, and returning true lets the Preference keep the new value as well.
     * The checkbox keys registered in onCreate have no branch here and fall straight through,
     * because onPreferenceTreeClick stores them.
     */
    @Override
    public boolean onPreferenceChange(Preference preference,
                                      Object newValue) {
        String key = preference.getKey();
        EtpLog.info(TAG, "onPreferenceChange: " + key);

        // The timeout text is parsed to an int before storing. A non-numeric value is logged and
        // not stored, yet the widget still accepts it because true is returned.
        if ("launcher_timeout".equals(key)) {
            try {
                int launcherTimeout;
                launcherTimeout = Integer.parseInt((String) newValue);
                SettingsStore.put(context, SettingsScope.DEFAULT,
                        "com.ixrotix.app.etpsettings.launcher.launchertimeout", launcherTimeout);
            } catch (NumberFormatException e) {
                EtpLog.errorWithThrowable(TAG,
                        "could not persist screen timeout setting", e);
            }
        } else if ("screen_timeout".equals(key)) {
            try {
                int screenTimeout;
                screenTimeout = Integer.parseInt((String) newValue);
                SettingsStore.put(context, SettingsScope.DEFAULT,
                        "com.ixrotix.app.etpsettings.launcher.screentimeout",
                        screenTimeout);

                EtpLog.info(TAG,
                        "SCREEN_OFF_TIMEOUT is going to be set to: " +
                                (String) newValue);

                // Besides the app setting, the value is written to the system SCREEN_OFF_TIMEOUT
                // in milliseconds. Choosing "60000", for example, sets a one-minute screen-off
                // delay.
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
            } catch (NumberFormatException e) {
                EtpLog.errorWithThrowable(TAG,
                        "could not persist screen timeout setting", e);
            }
        } else if ("timeout_show_screenlock".equals(key)) {
            // Stored as the raw list value. loadSettingsValue accepts CURRENT, WORK or PERSONAL
            // and resets anything else to CURRENT.
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock", (String) newValue);
        } else if ("lock_orientation_key".equals(key)) {
            // Stored as given. loadSettingsValue falls back to PORT when nothing is stored.
            String value = (String) newValue;
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.launcher.lockorientation", value);
        } else if ("notification_work_ringtone".equals(key)) {
            String value = (String) newValue;
            // An empty value is the silent choice and shows the silent summary. Otherwise the
            // tone's title is shown, and if no Ringtone can be built the old summary stays. Either
            // way the value is stored in the notification scope.
            if (TextUtils.isEmpty(value)) {
                workRingtonePref.setSummary(context.getString(StringIds.silentRingtoneSummary));
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(value));
                if (ringtone != null) {
                    workRingtonePref.setSummary(ringtone.getTitle(context));
                }
            }
            SettingsStore.put(context, SettingsScope.notificationScope,
                    "com.ixrotix.app.etpsettings.notification.workringtone", value);
        }

        // Whatever we don't change, we return true
        return true;
    }

    /**
     * Dispatches clicks by preference key. For a CheckBoxPreference, the framework toggles the box
     * before this call, so isChecked() already returns the new state, which the branches store as
     * the text "true" or "false". After the matching branch, the superclass handles the click. The
     * two monkey checks return true early and skip that call.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean toReturn = true;
        String key = preference.getKey();
        EtpLog.info(TAG, "onPreferenceTreeClick: " + key);

        // Both picker entries open the same picker activity, with a type extra. Request code 1
        // (launcher) and 2 (call log) tell onActivityResult which icon to refresh.
        if ("button_default_launcher".equals(key)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.core.EtpPicker"));
            intent.putExtra("type", "launcher");
            // The home category is added only for the launcher picker.
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivityForResult(intent, 1);
        } else if ("button_default_calllog".equals(key)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.core.EtpPicker"));
            intent.putExtra("type", "calllog");
            startActivityForResult(intent, 2);
        } else if ("wipe_etp_data".equals(key)) {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // During automated monkey runs, the wipe confirmation is never shown.
            if (ActivityManager.isUserAMonkey()) {
                return true;
            } else {
                // The dialog cannot be dismissed with back or an outside touch. Confirm goes to
                // DisableClickListener and cancel to BaseCancelClickListener, both constructed
                // with this fragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringIds.wipeDataMessage)
                        .setTitle(getString(StringIds.wipeDataTitle))
                        .setCancelable(false)
                        .setPositiveButton(StringIds.confirmButton,
                                new DisableClickListener(this))
                        .setNegativeButton(StringIds.cancelButton,
                                new BaseCancelClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if ("sync_now".equals(key)) {
            // Sync is requested only when there is exactly one account of type
            // com.ixrotix.app.exchange. Zero or several accounts show the no-account toast.
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");
            if (accounts.length == 1) {
                Account account = accounts[0];
                // One manual sync is requested for each registered sync adapter type whose account
                // type matches, each with that type's authority. The started toast appears even
                // when no adapter type matched.
                SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
                for (SyncAdapterType type : types) {
                    if (type.accountType.equals("com.ixrotix.app.exchange")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        ContentResolver.requestSync(account, type.authority, bundle);
                    }
                }
                Toast.makeText(context, StringIds.syncStartedMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, StringIds.noExchangeAccountMessage,
                        Toast.LENGTH_SHORT).show();
            }
        } else if ("check_update_key".equals(key)) {
            checkForUpdates();
        } else if ("button_auto_backup".equals(key)) {
            // The new state is stored before backupSettingsInBackground starts, so the background
            // work runs after the store holds the new value.
            String autoBackupEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.launcher.autobackupenabled", autoBackupEnabled);
            backupSettingsInBackground();
        } else if ("button_ongoing_notification_enabled_key".equals(key)) {
            String ongoingNotificationEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.notification.ongoingnotificationenabled",
                    ongoingNotificationEnabled);

            // The broadcast is sent after the store write, so any receiver that reads this setting
            // gets the new value.
            getActivity().sendBroadcast(new Intent(
                    "com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
        } else if ("button_double_click_switch_enabled_key".equals(key)) {
            String doubleClickSwitchEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.switcher.doubleclickswitch",
                    doubleClickSwitchEnabled);
        } else if ("notification_onclock_enabled_key".equals(key)) {
            String onClockNotificationEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.notification.notificationonclockenabled",
                    onClockNotificationEnabled);
        } else if ("notification_offclock_enabled_key".equals(key)) {
            String offClockNotificationEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.notification.notificationoffclockenabled",
                    offClockNotificationEnabled);
        } else if ("backup_settings_key".equals(key)) {
            backupSettings();
        } else if ("restore_settings_key".equals(key)) {
            restoreSettings();
        } else if ("uninstall_etp".equals(key)) {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // As with the wipe entry, monkey runs skip the uninstall request.
            if (ActivityManager.isUserAMonkey()) {
                return true;
            } else {
                uninstallEtp();
            }
        } else if ("silent_meeting_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.calendar.silentmeetingenabled", value);

            Intent intent;
            // Checking the box broadcasts SILENT_DEVICE and clearing it broadcasts LOUD_DEVICE.
            // Both intents carry from_settings set to true.
            if (((CheckBoxPreference) preference).isChecked()) {
                intent =
                        new Intent("com.ixrotix.app.providers.calendar.SILENT_DEVICE");
            } else {
                intent =
                        new Intent("com.ixrotix.app.providers.calendar.LOUD_DEVICE");
            }
            intent.putExtra("from_settings", true);

            context.sendBroadcast(intent);
        } else if ("sync_mail_when_roaming_key".equals(key)) {
            String syncMailEnabled =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.networking.syncmailonroaming",
                    syncMailEnabled);
        } else if ("button_auto_download_update_key".equals(key)) {
            // The flag is written twice: first to SettingsStore, then as the auto_download_update
            // column to the key content provider, with no selection. A SQLiteException from the
            // provider is only logged, and the click still completes.
            String autoDownloadUpdate =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";


            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.launcher.etp_auto_download_update",
                    autoDownloadUpdate);

            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                ContentValues values = new ContentValues();
                values.put("auto_download_update", String.valueOf(autoDownloadUpdate));
                contentResolver
                        .update(Uri.parse("content://ixrotix.provider.key"), values, null,
                                null);
            } catch (SQLiteException e) {
                EtpLog.errorWithThrowable(TAG, "Catch a SQLiteException when query: ",
                        e);
            }
        } else if ("lock_orientation_user_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.launcher.lockorientationuser", value);

            // While the user-lock box is checked, the fixed orientation list is disabled, the same
            // rule loadSettingsValue applies. This branch reads lockOrientationPref, which is
            // bound only on page 5.
            lockOrientationPref.setEnabled(!lockOrientationUserPref.isChecked());
        } else if ("auto_unlock_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.launcher.autounlock", value);
        } else if ("enable_animation_key".equals(key)) {
            // Same two-step write as auto-download: SettingsStore first, then the
            // animation_enabled column in the key provider.
            String autoDownloadUpdate =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";


            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.animationenabled",
                    autoDownloadUpdate);

            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                ContentValues values = new ContentValues();
                values.put("animation_enabled", String.valueOf(autoDownloadUpdate));
                contentResolver
                        .update(Uri.parse("content://ixrotix.provider.key"), values, null,
                                null);
            } catch (SQLiteException e) {
                EtpLog.errorWithThrowable(TAG, "Catch a SQLiteException when query: ",
                        e);
            }
        } else if ("p_arc_loc_key".equals(key)) {
            // These four branches only store the new state. onStop compares the boxes with their
            // load-time snapshots and then sends the upload broadcast or starts the backup.
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.parcloc",
                    value);
        } else if ("p_arc_upload_personal_app_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.parcupload_personal_app",
                    value);
        } else if ("b_arc_loc_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.barcloc",
                    value);
        } else if ("b_arc_upload_personal_app_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.etpsettings.upload_personal_app",
                    value);
        } else if ("mail".equals(key)) {
            // The mail, calendar, messenger and browser entries delegate to the helper methods
            // below.
            openMailSettings();
        } else if ("calendar".equals(key)) {
            openCalendarSettings();
        } else if ("messenger".equals(key)) {
            openMessengerSettings();
        } else if ("browser".equals(key)) {
            openBrowserSettings();
        } else if ("development_mode_key".equals(key)) {
            String value =
                    ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
            SettingsStore.put(context, SettingsScope.DEFAULT,
                    "com.ixrotix.app.launcher.development_mode", value);
            // The broadcast goes out only after the new mode is stored.
            Intent broadcast = new Intent("com.ixrotix.intent.action.development_mode_changed");
            context.sendBroadcast(broadcast);
        }

        // The superclass handling runs for every key that does not return early.
        toReturn = super.onPreferenceTreeClick(preferenceScreen, preference);
        return toReturn;
    }

    /**
     * Finds the single exchange-type account, looks up its row id in the email provider by
     * matching emailAddress to the account name, and opens that account's settings. No account, or
     * several, gives the not-found toast, and a null cursor gives the query-failed toast. If no
     * row matches, the id stays -1 and the settings screen is still opened with that id.
     */
    private void openMailSettings() {
        EtpLog.info(TAG, "onMail");
        Account account = null;

        // Get the single ETP account if present
        AccountManager accountManager = AccountManager.get(context);
        Account accounts[] = accountManager.getAccountsByType("com.ixrotix.app.exchange");
        if (accounts.length == 1) {
            account = accounts[0];
        }

        if (account == null) {
            EtpLog.info(TAG, "mail account not found");
            Toast.makeText(getActivity(),
                    getActivity().getString(StringIds.mailAccountNotFound),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            EtpLog.info(TAG, "account.name = " + account.name);
            Cursor cursor =
                    getActivity().getContentResolver().query(EmailContent.Account.CONTENT_URI,
                            new String[]{"_id"},
                            "emailAddress=?",
                            new String[]{account.name}, null);
            if (cursor == null) {
                EtpLog.info(TAG, "mail account not found");
                Toast.makeText(getActivity(),
                        getActivity().getString(StringIds.mailAccountQueryFailed),
                        Toast.LENGTH_SHORT).show();
            } else {
                long accountId = -1;
                try {
                    if (cursor.moveToFirst()) {
                        accountId = cursor.getLong(0);
                    }
                } finally {
                    // The cursor is closed in finally, even if reading the id throws.
                    cursor.close();
                }
                EtpLog.info(TAG, "accountId = " + accountId);

                // The XL settings activity is tried first with extra AccountSettingsXL.account_id.
                // If it cannot be resolved, the same intent gets the plain AccountSettings
                // component and extra account_id. A second ActivityNotFoundException propagates.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // Open XL mail settings
                    intent.setComponent(new ComponentName(
                            appPackage,
                            "com.ixrotix.app.email.activity.setup.AccountSettingsXL"));
                    intent.putExtra("AccountSettingsXL.account_id", accountId);

                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                    // Fall back to the plain account settings
                    intent.setComponent(new ComponentName(
                            appPackage,
                            "com.ixrotix.app.email.activity.setup.AccountSettings"));
                    intent.putExtra("account_id", accountId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens CalendarSettingsActivity and falls back to CalendarPreferenceActivity if the first
     * cannot be resolved. Failure of the fallback propagates.
     */
    private void openCalendarSettings() {
        EtpLog.info(TAG, "onCalendar");
        Intent intent = new Intent();
        try {
            intent.setComponent(new ComponentName(
                    appPackage,
                    "com.ixrotix.app.calendar.CalendarSettingsActivity"));
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            // Fall back to the calendar preference activity
            intent.setComponent(new ComponentName(
                    appPackage,
                    "com.ixrotix.app.calendar.CalendarPreferenceActivity"));
            startActivity(intent);
        }
    }

    /**
     * Only logs. No screen is opened for the messenger entry.
     */
    private void openMessengerSettings() {
        EtpLog.info(TAG, "onMessenger");
    }

    /**
     * Opens the browser preference page with an empty currentPage and from_etp_settings set to
     * true. startActivityIfNeeded with request code -1 asks for no result and launches only if the
     * page would not be the activity already on top.
     */
    private void openBrowserSettings() {
        EtpLog.info(TAG, "onBrowser");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appPackage,
                "com.ixrotix.app.browser.BrowserPreferencesPage"));
        intent.putExtra("currentPage", "");
        intent.putExtra("from_etp_settings", true);
        getActivity().startActivityIfNeeded(intent, -1);
    }

    /**
     * The update check is handed off by broadcast with fromSettings set to true. This method
     * starts nothing else and waits for no reply.
     */
    private void checkForUpdates() {
        EtpLog.info(TAG, "onCheckUpdate");
        Intent intent = new Intent("com.ixrotix.intent.action.UPDATE_APPS_FOREGROUND");
        intent.putExtra("fromSettings", true);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Shows a progress dialog on the calling UI thread, then runs UploadWithDialogRunnable on a
     * new thread, passing it this fragment and the dialog.
     */
    public void backupSettings() {
        EtpLog.info(TAG, "backupSettings");
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(StringIds.backupTitle);
        progressDialog.setMessage(getString(StringIds.backupMessage));
        progressDialog.show();

        new Thread(new UploadWithDialogRunnable(this, progressDialog)).start();
    }

    /**
     * Starts UploadRunnable on a new thread with no dialog. It is used after the auto-backup
     * toggle and from onStop when an upload checkbox changed.
     */
    private void backupSettingsInBackground() {
        EtpLog.info(TAG, "backup settings on background");
        new Thread(new UploadRunnable(this)).start();
    }

    /**
     * Creates the RefreshHandler on the calling thread and shows the progress dialog. Then it
     * starts SyncAndNotifyRunnable on a new thread with the handler and the dialog.
     */
    public void restoreSettings() {
        EtpLog.info(TAG, "restoreSettings");
        RefreshHandler handler = new RefreshHandler(this);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(StringIds.restoreTitle);
        progressDialog.setMessage(getString(StringIds.restoreMessage));
        progressDialog.show();

        new Thread(new SyncAndNotifyRunnable(this, handler, progressDialog)).start();
    }

    /**
     * Calls EtpCoreUtil.wipeDeviceWithDetails with the wipe-reason string from resources and the
     * other arguments exactly as written.
     */
    public static void showMessage(Context context, Boolean result) {
        EtpCoreUtil.wipeDeviceWithDetails(context, false, null,
                context.getString(StringIds.wipeReason), null, null, 70);
    }

    /**
     * Starts the uninstall request activity in the primary package. No result is requested.
     */
    private void uninstallEtp() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ServiceNames.primaryName,
                "com.ixrotix.app.core.UninstallReceiver$RequestUninstallActivity"));
        startActivity(intent);
    }

    /**
     * Handles picker results. Request 1 refreshes the launcher icon and request 2 the call-log
     * icon, each using the package extra in the returned intent. A null intent skips the refresh,
     * and the result code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EtpLog.info(TAG, "onActivityResult " + requestCode + " resultCode " +
                resultCode);

        if (requestCode == 1 && data != null) {
            String packageName =
                    data.getStringExtra("default_launcher_package_name");

            updateDefaultLauncherIcon(packageName);
        }

        if (requestCode == 2 && data != null) {
            String packageName =
                    data.getStringExtra("default_calllog_package_name");

            updateDefaultCalllogIcon(packageName);
        }

        // The superclass is called for every request code, after any icon refresh.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the icon of the chosen launcher. packageName is compared with
     * ComponentName.flattenToString, so it must be a full component string such as
     * com.example.home/com.example.home.Main, not a bare package name. A null argument falls back
     * to the stored default. If that is also null, or no listed launcher matches, the icon is left
     * unchanged.
     */
    protected void updateDefaultLauncherIcon(String packageName) {
        EtpLog.info(TAG, "updateDefaultLauncherIcon");

        if (packageName == null) {
            packageName = DefaultAppHelper.getStoredLauncherDefault(getActivity());
        }

        List<ResolveInfo> list =
                DefaultAppHelper.getOtherPackageList(getActivity(),
                        DefaultAppHelper.launcherType);
        int listSize = list.size();
        PackageManager packageManager = getActivity().getPackageManager();
        ResolveInfo resolveInfo = null;

        if (packageName != null) {
            for (int i = 0; i < listSize; i++) {
                ComponentName componentName =
                        new ComponentName(list.get(i).activityInfo.packageName,
                                list.get(i).activityInfo.name);

                if (packageName.equals(componentName.flattenToString())) {
                    resolveInfo = list.get(i);
                    break;
                }
            }
        }

        // The icon goes both onto the preference and into its icon field, and loadIcon is called
        // separately for each.
        if (resolveInfo != null) {
            defaultLauncherPref.setIcon(resolveInfo.loadIcon(packageManager));

            defaultLauncherPref.icon = resolveInfo.loadIcon(packageManager);
        }
    }

    /**
     * Same matching as updateDefaultLauncherIcon, but over the call-log candidates and the stored
     * call-log default.
     */
    private void updateDefaultCalllogIcon(String packageName) {
        EtpLog.info(TAG, "updateDefaultCalllogIcon");

        if (packageName == null) {
            packageName = DefaultAppHelper.getStoredCalllogDefault(getActivity());
        }

        List<ResolveInfo> list =
                DefaultAppHelper.getOtherPackageList(getActivity(),
                        DefaultAppHelper.calllogType);
        int listSize = list.size();
        PackageManager packageManager = getActivity().getPackageManager();
        ResolveInfo resolveInfo = null;

        if (packageName != null) {
            for (int i = 0; i < listSize; i++) {
                ComponentName componentName =
                        new ComponentName(list.get(i).activityInfo.packageName,
                                list.get(i).activityInfo.name);

                if (packageName.equals(componentName.flattenToString())) {
                    resolveInfo = list.get(i);
                    break;
                }
            }
        }

        if (resolveInfo != null) {
            defaultCalllogPref
                    .setIcon(resolveInfo.loadIcon(packageManager));

            defaultCalllogPref.icon = resolveInfo.loadIcon(packageManager);
        }
    }

    /**
     * Fills the current page's widgets from SettingsStore, PolicyStore and DefaultAppHelper.
     * Checkbox values are stored as the text "true" or "false", so any other stored text reads as
     * unchecked. Page 3 and unknown page numbers load nothing. It is called from onCreate after
     * the page's widgets are bound.
     */
    final void loadSettingsValue() {
        EtpLog.info(TAG, "loadSettingsValue");

        if (settingsPage == 1) {
            // The stored defaults are passed in directly, so the null fallback inside the icon
            // helpers only comes into play for picker results.
            String defaultLauncher = DefaultAppHelper.getStoredLauncherDefault(getActivity());
            updateDefaultLauncherIcon(defaultLauncher);

            String defaultCallLog = DefaultAppHelper.getStoredCalllogDefault(getActivity());
            updateDefaultCalllogIcon(defaultCallLog);

            String autoBackupEnabled =
                    SettingsStore.getString(getActivity(),
                            "com.ixrotix.app.etpsettings.launcher.autobackupenabled", "true");
            autoBackupPref.setChecked(autoBackupEnabled.equals("true"));

            String autoDownloadUpdate =
                    SettingsStore.getString(getActivity(),
                            "com.ixrotix.app.launcher.etp_auto_download_update", "true");
            autoDownloadUpdatePref.setChecked(
                    autoDownloadUpdate.equals("true"));
        } else if (settingsPage == 4) {
            String ongoingNotificationEnabled =
                    SettingsStore
                            .getString(getActivity(),
                                    "com.ixrotix.app.etpsettings.notification.ongoingnotificationenabled",
                                    "true");
            ongoingNotificationPref
                    .setChecked(ongoingNotificationEnabled.equals("true"));

            String doubleClickSwitchEnabled =
                    SettingsStore
                            .getString(getActivity(), "com.ixrotix.app.etpsettings.switcher.doubleclickswitch",
                                    "true");
            doubleClickSwitchPref
                    .setChecked(doubleClickSwitchEnabled.equals("true"));

            String animationEnabled =
                    SettingsStore
                            .getString(getActivity(), "com.ixrotix.app.etpsettings.animationenabled",
                                    "true");
            animationPref
                    .setChecked(animationEnabled.equals("true"));
        } else if (settingsPage == 2) {
            // A missing stored value shows 0 for the launcher and 60000 for the screen, the same
            // defaults restrictTimeoutEntries uses.
            if (SettingsStore.getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.launchertimeout",
                    null) != null) {
                launcherTimeoutPref.setValue(
                        SettingsStore.getString(
                                getActivity(), "com.ixrotix.app.etpsettings.launcher.launchertimeout",
                                null));
            } else {
                launcherTimeoutPref.setValue("0");
            }

            if (SettingsStore.getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.screentimeout",
                    null) != null) {
                screenTimeoutPref.setValue(
                        SettingsStore.getString(
                                getActivity(), "com.ixrotix.app.etpsettings.launcher.screentimeout",
                                null));
            } else {
                screenTimeoutPref.setValue("60000");
            }

            // This runs after restrictTimeoutEntries in onCreate, so the screen-lock state decides
            // the launcher list's final enabled state.
            if (EtpCoreUtil.isScreenLockEnabled(getActivity())) {
                launcherTimeoutPref.setEnabled(true);
            } else {
                launcherTimeoutPref.setEnabled(false);
            }

            // Anything other than CURRENT, WORK or PERSONAL, including the empty default, is
            // replaced with CURRENT in the store before the list value is set.
            String showScreenlock = SettingsStore
                    .getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock", "");
            if (!showScreenlock.equals("CURRENT") && !showScreenlock.equals("WORK")
                    && !showScreenlock.equals("PERSONAL"))
                SettingsStore
                        .put(getActivity(), SettingsScope.DEFAULT,
                                "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock",
                                "CURRENT");
            showScreenlockPref.setValue(SettingsStore
                    .getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock",
                            "CURRENT"));
        } else if (settingsPage == 5) {
            // The user-lock box defaults to checked, which keeps the fixed orientation list
            // disabled. That list's default value is PORT.
            lockOrientationUserPref.setChecked(
                    SettingsStore
                            .getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.lockorientationuser",
                                    "true")
                            .equals("true"));

            lockOrientationPref.setEnabled(!lockOrientationUserPref.isChecked());

            lockOrientationPref.setValue(
                    SettingsStore.getString(getActivity(), "com.ixrotix.app.etpsettings.launcher.lockorientation",
                            "PORT"));
        } else if (settingsPage == 6) {
            silentMeetingPref.setChecked(
                    SettingsStore
                            .getString(getActivity(), "com.ixrotix.app.etpsettings.calendar.silentmeetingenabled",
                                    "false")
                            .equals("true"));
            // The stored tone, or the system default ringtone URI when nothing is stored, is
            // copied into the preference's own SharedPreferences under its key and committed
            // synchronously. This way the widget reads the same value the store holds.
            SharedPreferences prefs = workRingtonePref.getPreferenceManager().getSharedPreferences();
            String workRingtone = SettingsStore.getString(context,
                    "com.ixrotix.app.etpsettings.notification.workringtone",
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());

            prefs.edit().putString("notification_work_ringtone", workRingtone)
                    .commit();

            // Same summary rules as onPreferenceChange: empty means silent, otherwise the tone's
            // title is shown if a Ringtone can be built.
            if (TextUtils.isEmpty(workRingtone)) {
                workRingtonePref.setSummary(context.getString(StringIds.silentRingtoneSummary));
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(),
                        Uri.parse(workRingtone));
                if (ringtone != null) {
                    workRingtonePref.setSummary(ringtone.getTitle(getActivity()));
                }
            }
        } else if (settingsPage == 7) {
            // Each privacy box defaults to unchecked. Its state is snapshotted right after
            // setChecked, so onStop measures changes from this load.
            pArcLocPref
                    .setChecked(
                            SettingsStore
                                    .getString(getActivity(), "com.ixrotix.app.etpsettings.parcloc", "false")
                                    .equals("true"));
            pArcLocInitial = pArcLocPref.isChecked();
            pArcUploadPersonalAppPref
                    .setChecked(
                            SettingsStore
                                    .getString(getActivity(), "com.ixrotix.app.etpsettings.parcupload_personal_app",
                                            "false")
                                    .equals("true"));
            pArcUploadInitial = pArcUploadPersonalAppPref.isChecked();
            bArcLocPref
                    .setChecked(
                            SettingsStore
                                    .getString(getActivity(), "com.ixrotix.app.etpsettings.barcloc", "false")
                                    .equals("true"));
            bArcLocInitial = bArcLocPref.isChecked();
            bArcUploadPersonalAppPref
                    .setChecked(
                            SettingsStore
                                    .getString(getActivity(), "com.ixrotix.app.etpsettings.upload_personal_app",
                                            "false")
                                    .equals("true"));
            bArcUploadPersonalAppInitial = bArcUploadPersonalAppPref.isChecked();
        } else if (settingsPage == 8) {
            String enabled =
                    SettingsStore.getString(getActivity(),
                            "com.ixrotix.app.etpsettings.networking.syncmailonroaming", "false");
            syncMailRoamingPref.setChecked(enabled.equals("true"));
        } else if (settingsPage == 9) {
            // Development mode is allowed when the policy is unset. Otherwise it is allowed only
            // if Boolean.parseBoolean reads the value as true, meaning "true" in any letter case.
            // The checked state comes from Utils.isDevelopmentMode, not from reading the stored
            // key here.
            String allowDevelopment =
                    PolicyStore.getPolicyWithDefault(getActivity(),
                            "com.ixrotix.app.launcher.allow_development_mode", null);

            boolean allow = true;
            if (allowDevelopment != null) {
                allow = Boolean.parseBoolean(allowDevelopment);
            }
            developmentModePref.setEnabled(allow);
            developmentModePref.setChecked(Utils.isDevelopmentMode(getActivity()));
        }
    }
}
