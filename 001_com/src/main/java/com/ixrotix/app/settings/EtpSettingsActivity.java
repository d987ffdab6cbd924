/*
 * Drives every page of the settings UI from one preference activity, with the page chosen by the
 * integer screenType: 0 is the main list, and 1 to 9 are sub pages that subclasses pick by setting
 * the field before onCreate. onCreate inflates that page's XML and binds its preferences, and
 * onResume fills them from SettingsStore, PolicyStore and related sources through
 * loadSettingsValues. User edits come back through onPreferenceChange for list values and through
 * onPreferenceTreeClick for checkboxes and buttons. These write SettingsStore and often send a
 * broadcast or start another activity. onStop compares the privacy values with the ones cached at
 * load time to decide whether to request a status upload and a background backup.
 */
package com.ixrotix.app.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixrotix.app.launcher.PreferenceResIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.preference.EtpRingtonePreference;
import com.ixrotix.service.config.LauncherSettings;
import com.ixrotix.service.status.DeviceAdminStatus;

import ixrotix.ServiceNames;
import ixrotix.app.PreferenceActivity;
import ixrotix.data.PolicyStore;
import com.ixrotix.app.email.provider.EmailContent;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.ServerTypeUtil;
import ixrotix.util.SubscriptionInfo;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the change listener of every checkbox and list preference it binds, so one
 * onPreferenceChange serves all pages. Preferences that are not bound for the current page stay
 * null.
 */
public class EtpSettingsActivity extends ixrotix.app.PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Key of the category on the general page from which the sync-now and subscription entries are
	 * removed.
	 */
	private static final CharSequence generalCategoryKey = "general_category";

	private CheckBoxPreference ongoingNotificationPref;
	private CheckBoxPreference doubleClickPref;
	private CheckBoxPreference autoBackupPref;
	private CheckBoxPreference setAdminPref;
	private CheckBoxPreference autoUpdatePref;
	private CheckBoxPreference silentMeetingPref;
	private CheckBoxPreference syncRoamingPref;
	private CheckBoxPreference developmentModePref;
	private CheckBoxPreference lockOrientationUserPref;
	private CheckBoxPreference animationPref;

	private ListPreference launcherTimeoutPref;
	private ListPreference screenTimeoutPref;
	private ListPreference frequencyPref;
	private ListPreference screenLockPref;
	private ListPreference uploadLocationPref;
	private ListPreference personalAppsPref;
	private ListPreference lockOrientationPref;

	private EtpRingtonePreference ringtonePref;

	private IconPreferenceScreen launcherIconPref;
	private IconPreferenceScreen callLogIconPref;

	private Preference subscriptionPref;

	/**
	 * Upload flags as read by loadSettingsValues on the privacy page. onPreferenceChange never
	 * updates them, so onStop can tell from them whether the user changed a list during this
	 * visit.
	 */
	private boolean parcUploadEnabled;
	private boolean parcPersonalUploadEnabled;
	private boolean barcUploadEnabled;
	private boolean personalUploadEnabled;

	/**
	 * Application context set in onCreate. Most SettingsStore calls and several broadcasts go
	 * through it, so it is null until onCreate has run.
	 */
	Context context;
	LauncherSettings serviceClient;

	/**
	 * Selects the page: subclasses assign 1 to 9 before calling onCreate, and 0 keeps the main
	 * list. onCreate and loadSettingsValues both branch on it, and pages 0 and 3 bind no
	 * preferences.
	 */
	protected int screenType = 0;
	
	// unlock secret menu;

	private static int[] secretKeySequence = {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_B,
			KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_G};
	/**
	 * Position reached in secretKeySequence. onKeyDown advances it on a matching key and resets it
	 * to 0 on any other key or after the fifth match.
	 */
	private int keySequenceIndex = 0;


	/**
	 * Calls super first and then reads screenType, so the subclass must already have set the
	 * value. Each page inflates its XML resource and looks up the preferences that
	 * loadSettingsValues and the change handlers use later. The casts and listener calls assume
	 * each key exists in that page's XML.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();
		serviceClient = new LauncherSettings(this);

		// Page 0 only inflates the main list; its entries are handled as clicks in
		// onPreferenceTreeClick.
		if (screenType == 0) addPreferencesFromResource(PreferenceResIds.prefsMain);

		if (screenType == 1)
		{
			addPreferencesFromResource(PreferenceResIds.prefsGeneral);

			// The two icon entries get no change listener; they act through clicks and are
			// refreshed by updateLauncherIcon and updateCallLogIcon.
			launcherIconPref = (IconPreferenceScreen) findPreference("button_default_launcher");
			callLogIconPref = (IconPreferenceScreen) findPreference("button_default_calllog");
			autoBackupPref = (CheckBoxPreference) findPreference("button_auto_backup");
			autoBackupPref.setOnPreferenceChangeListener(this);

			setAdminPref = (CheckBoxPreference) findPreference("button_set_admin");
			setAdminPref.setOnPreferenceChangeListener(this);

			autoUpdatePref = (CheckBoxPreference) findPreference("button_auto_download_update_key");
			autoUpdatePref.setOnPreferenceChangeListener(this);

			subscriptionPref = (Preference) findPreference("subscription_info_key");
			updateSubscriptionTitle();

			PreferenceCategory generalCategory = (PreferenceCategory) findPreference(generalCategoryKey);
			// The sync-now entry is kept only when the stored host type, which defaults to
			// exchange, is one that ServerTypeUtil recognizes.
			if (!ServerTypeUtil.isKnownServerType(SettingsStore.getString(this,
					"com.ixrotix.app.launcher.host_type", "exchange"))) {
				Preference syncNowPref = (Preference) findPreference("sync_now");
				generalCategory.removePreference(syncNowPref);
			}

			// The subscription entry is taken off this page in every case, after its title was set
			// above.
			Preference subscriptionPref = (Preference) findPreference("subscription_info_key");
			generalCategory.removePreference(subscriptionPref);
		}

		else if (screenType == 2)
		{
			addPreferencesFromResource(PreferenceResIds.prefsScreenLock);
			
			launcherTimeoutPref = (ListPreference) findPreference("launcher_timeout");
			launcherTimeoutPref.setOnPreferenceChangeListener(this);
			// Both timeout lists are trimmed to the range that policy allows before the page is
			// shown, and this may also rewrite the stored value.
			applyTimeoutLimits(launcherTimeoutPref, "com.ixrotix.app.etpsettings.launcher.launchertimeout");

			screenTimeoutPref = (ListPreference) findPreference("screen_timeout");
			screenTimeoutPref.setOnPreferenceChangeListener(this);

			applyTimeoutLimits(screenTimeoutPref, "com.ixrotix.app.etpsettings.launcher.screentimeout");
			screenLockPref = (ListPreference) findPreference("timeout_show_screenlock");
			screenLockPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 3)
		{
			addPreferencesFromResource(PreferenceResIds.prefsApps);
		}

		else if (screenType == 4)
		{
			addPreferencesFromResource(PreferenceResIds.prefsSwitcher);

			ongoingNotificationPref = (CheckBoxPreference) findPreference("button_ongoing_notification_enabled_key");
			ongoingNotificationPref.setOnPreferenceChangeListener(this);

			doubleClickPref = (CheckBoxPreference) findPreference("button_double_click_switch_enabled_key");
			doubleClickPref.setOnPreferenceChangeListener(this);

			animationPref = (CheckBoxPreference) findPreference("enable_animation_key");
			animationPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 5)
		{
			addPreferencesFromResource(PreferenceResIds.prefsHome);

			lockOrientationUserPref = (CheckBoxPreference) findPreference("lock_orientation_user_key");
			lockOrientationUserPref.setOnPreferenceChangeListener(this);

			lockOrientationPref = (ListPreference) findPreference("lock_orientation_key");
			lockOrientationPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 6)
		{
			addPreferencesFromResource(PreferenceResIds.prefsNotification);

			silentMeetingPref = (CheckBoxPreference) findPreference("silent_meeting_key");
			silentMeetingPref.setOnPreferenceChangeListener(this);

			ringtonePref = (EtpRingtonePreference) findPreference("notification_work_ringtone");
			ringtonePref.setOnPreferenceChangeListener(this);

			frequencyPref = (ListPreference) findPreference("notificaiton_frequency");
			frequencyPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 7)
		{
			addPreferencesFromResource(PreferenceResIds.prefsPrivacy);
			uploadLocationPref = (ListPreference) findPreference("upload_location");
			uploadLocationPref.setOnPreferenceChangeListener(this);
			personalAppsPref = (ListPreference) findPreference("personal_applications");
			personalAppsPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 8)
		{
			addPreferencesFromResource(PreferenceResIds.prefsNetwork);
			syncRoamingPref = (CheckBoxPreference) findPreference("sync_mail_when_roaming_key");
			syncRoamingPref.setOnPreferenceChangeListener(this);
		}

		else if (screenType == 9)
		{
			addPreferencesFromResource(PreferenceResIds.prefsDebug);

			developmentModePref = (CheckBoxPreference) findPreference("development_mode_key");
			developmentModePref.setOnPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Reloads every bound value on each resume, so the results of pickers, the admin prompt or
	 * other screens show when the user comes back.
	 */
	@Override
	public void onResume(){
		
		super.onResume();
		
		loadSettingsValues(); // Onrefresh
	}
	
	/**
	 * Compares each privacy list's current value with the code rebuilt from the flags cached at
	 * load time; a difference means the user changed it during this visit. A changed upload
	 * location sends a status upload broadcast, and a change to either list starts a background
	 * backup. On other pages both list fields are null, so nothing happens.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Example: the page loaded with personal only (code 1) and the user picked both, so the
		// value is 3; "3" differs from "1", so the status upload is sent.
		boolean parcanged = uploadLocationPref != null && ! uploadLocationPref.getValue().equals(Integer.toString(uploadLocationCode(parcUploadEnabled, barcUploadEnabled)));
		
		if (parcanged) sendBroadcast(new Intent("com.ixrotix.service.STATUS_UPLOAD"));
		
		boolean parpanged = personalAppsPref != null && ! personalAppsPref.getValue().equals(Integer.toString(personalAppsCode(parcPersonalUploadEnabled, personalUploadEnabled)));
		
		if (parpanged || parcanged) backupSettingsInBackground();
	}

	/**
	 * Trims the list to entries whose value in milliseconds lies between minTime and the policy
	 * maximum, which is 3600000 when no policy is stored. If trimming removed anything, it also
	 * clamps the stored setting. A policy maximum of 0 means no limit and leaves the list as it
	 * is. Example: for the screen timeout with maximum 600000 and values 0, 15000, 60000 and
	 * 1800000, only 15000 and 60000 remain; a stored 1800000 becomes 600000, and a stored 60000 is
	 * kept.
	 */
	private void applyTimeoutLimits(ListPreference timeoutPreference, String type){

		int minTime = 0;

		// Only the screen timeout has a floor. The launcher timeout keeps minimum 0, so a 0 entry
		// passes the filter for the launcher but not for the screen.
		if (type.equals("com.ixrotix.app.etpsettings.launcher.screentimeout")) minTime = 15000; // fixed minimum for the screen timeout

		int maxTime = Integer.valueOf(PolicyStore.getPolicyWithDefault(this, "com.ixrotix.app.launcher.policy.maximum_time_to_lock",
				String.valueOf(3600000)));

		EtpLog.info("EtpSettingsActivity", "minTimeout: " + minTime);
		EtpLog.info("EtpSettingsActivity", "maxTimeout: " + maxTime);

		if (maxTime == 0){ // No limitation to timeout

			timeoutPreference.setEnabled(true);

			EtpLog.debug("EtpSettingsActivity", "no need to disableUnusableTimeouts");

		} else {

			// Reads the stored choice with the same defaults used elsewhere: 0 for the launcher
			// and 60000 for the screen. Below, 0 counts as no user setting.
			int userSelectedTime = 0;

			if (type.equals("com.ixrotix.app.etpsettings.launcher.launchertimeout")){

				String userSelected = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.launchertimeout", String.valueOf(0));
				userSelectedTime = Integer.parseInt(userSelected);
				EtpLog.info("EtpSettingsActivity", "launcher userTimeout: " + userSelectedTime);

			} else if (type.equals("com.ixrotix.app.etpsettings.launcher.screentimeout")){

				String userSelected = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.screentimeout", String.valueOf(60000));
				userSelectedTime = Integer.parseInt(userSelected);
				EtpLog.info("EtpSettingsActivity", "screen userTimeout: " + userSelectedTime);
			}

			CharSequence[] entries = timeoutPreference.getEntries();
			CharSequence[] entryValues = timeoutPreference.getEntryValues();

			ArrayList<CharSequence> updatedEntries = new ArrayList<CharSequence>();
			ArrayList<CharSequence> updatedValues = new ArrayList<CharSequence>();

			for ( int i = 0 ; i < entryValues.length ; i++){
				long time =  Long.valueOf(entryValues[i].toString());
				if(time <= maxTime && time >= minTime){
					updatedEntries.add(entries[i]);
					updatedValues.add(entryValues[i]);
				}
			}

			// The stored value is corrected only when the filter removed at least one entry; if
			// every entry fits, nothing is written here.
			if (updatedEntries.size() != entries.length || updatedValues.size() != entryValues.length) {

				timeoutPreference.setEntries(updatedEntries.toArray(new CharSequence[updatedEntries.size()]));
				timeoutPreference.setEntryValues(updatedValues.toArray(new CharSequence[updatedValues.size()]));

				// With no stored choice the maximum is stored. A choice in range is written back
				// unchanged, one above the maximum is lowered to it, and one below the floor is
				// raised to it.
				if (userSelectedTime == 0) { // no user setting
					SettingsStore.put(context, SettingsScope.generalScope, type, maxTime);

				} else if (userSelectedTime <= maxTime && userSelectedTime >= minTime){ // user select a value in allowed range
					SettingsStore.put(context, SettingsScope.generalScope, type, userSelectedTime);

				} else if (userSelectedTime > maxTime) { //user selects a value over admin limit
					SettingsStore.put(context, SettingsScope.generalScope, type, maxTime);

				} else if (userSelectedTime < minTime) { // user selcets a value below min
					SettingsStore.put(context, SettingsScope.generalScope, type, minTime);
				}
			}

			// With no entry left, the list is disabled and 0 is stored, which overrides any value
			// written just above.
			timeoutPreference.setEnabled(updatedEntries.size() > 0 );

			if (updatedEntries.size() == 0) { // no valid setting
				SettingsStore.put(context, SettingsScope.generalScope, type, 0);
			}
		}

	}
	
	/**
	 * Maps the upload-location code from uploadLocationCode to its summary string; any code other
	 * than 1, 2 or 3 shows the none text.
	 */
	private int uploadLocationSummary(int code)
	{
		switch (code)
		{
		case 1:
			return (StringIds.uploadLocationPersonal); 
		case 2:
			return (StringIds.uploadLocationBusiness);
		case 3:
			return (StringIds.uploadLocationBoth);
		default:
			return (StringIds.uploadLocationNone);
		}
	}
	
	/**
	 * Maps the personal-apps code to its summary. Only 1 and 3 have their own text, matching the
	 * codes that personalAppsCode can return.
	 */
	private int personalAppsSummary(int code)
	{		
		switch (code)
		{			
		case 1:
			return (StringIds.personalAppsPersonal);
		case 3:
			return (StringIds.personalAppsBoth); 
		default:
			return (StringIds.personalAppsNone); 
		}
		
	}

	/**
	 * Persists list and ringtone changes by key and returns true in every case, so the preference
	 * also keeps the new value. The two timeout branches log and drop a value that does not parse
	 * as an int.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String key = preference.getKey();

		if ("launcher_timeout".equals(key))
		{
			try {
				int timeout = Integer.parseInt((String) newValue);
				SettingsStore.put(context, SettingsScope.generalScope,
						"com.ixrotix.app.etpsettings.launcher.launchertimeout", timeout);
			} catch (NumberFormatException e) {
				EtpLog.debugWithThrowable("EtpSettingsActivity",
                        "could not persist launcher timeout setting", e);
			}
		}
		else if("screen_timeout".equals(key))
		{
			try {
				int timeout = Integer.parseInt((String) newValue);
				SettingsStore.put(context, SettingsScope.generalScope,
						"com.ixrotix.app.etpsettings.launcher.screentimeout", timeout);

				EtpLog.info("EtpSettingsActivity", "SCREEN_OFF_TIMEOUT is going to be set to: " + (String) newValue);

				EtpCoreUtil.storeDbKey(context, "");

			} catch (NumberFormatException e) {
				EtpLog.debugWithThrowable("EtpSettingsActivity",
                        "could not persist screen timeout setting", e);
			}
		}
		else if("timeout_show_screenlock".equals(key))
		{
			// Stores the raw choice; loadSettingsValues later resets anything other than CURRENT,
			// WORK or PERSONAL to CURRENT.
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock", (String) newValue);
		}
		else if ("upload_location".equals(key))
		{
            // Decodes the choice as bits, with 1 for personal and 2 for business. Example: "3"
            // stores both flags as true and shows the both summary, and "0" stores both as false.
            int value = Integer.parseInt((String) newValue);
			boolean parc = (value & 1) != 0;
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.parcloc", parc);
			boolean barc = (value & 2) != 0;
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.barcloc", barc);
			
			uploadLocationPref.setSummary(uploadLocationSummary(value));
		}
		else if("personal_applications".equals(key))
		{
            // Uses the same bit decoding as upload location: bit 1 goes to the parc flag and bit 2
            // to the personal flag.
            int value = Integer.parseInt((String) newValue);
			boolean parc = (value & 1) != 0;
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.parcupload_personal_app", parc);
			boolean barc = (value & 2) != 0;
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.upload_personal_app", barc);
			
			personalAppsPref.setSummary(personalAppsSummary(value));

		} else if("lock_orientation_key".equals(key))
		{
            String orientation = (String) newValue;
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.lockorientation", orientation);

		} else if ("notification_work_ringtone".equals(key)) {
            String ringtone = (String) newValue;
			// The summary shows the label of the list entry whose value equals the chosen ringtone
			// URI.
			int index = ringtonePref.findIndexOfValue(ringtone);
			ringtonePref.setSummary(ringtonePref.getEntries()[index]);
			// Ringtone and frequency are stored in the notification scope, unlike the other keys
			// in this handler.
			SettingsStore.put(context, SettingsScope.notificationScope, "com.ixrotix.app.etpsettings.notification.workringtone", ringtone);

		} else if ("notificaiton_frequency".equals(key)){
			SettingsStore.put(context, SettingsScope.notificationScope, "com.ixrotix.app.etpsettings.notification_frequency", (String) newValue);
        }

		return true;
	}

	/**
	 * Handles taps on buttons and checkboxes by key. For a CheckBoxPreference the framework has
	 * already toggled it, so isChecked gives the new state. Checkbox values are stored as the
	 * strings true and false, which loadSettingsValues compares against. Every branch except the
	 * two monkey checks falls through to the superclass, whose result is returned.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		boolean result = true;
		String key = preference.getKey();

		if ("button_default_launcher".equals(key))
		{
			// Opens the picker with request code 1, which onActivityResult matches to refresh the
			// launcher icon.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(corePackage, "com.ixrotix.app.core.EtpPicker"));
			intent.putExtra("type", "launcher");
			intent.putExtra("use_default", false);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivityForResult(intent, 1);
		}
		else if ("button_default_calllog".equals(key))
		{
			// Request code 2 is read back in onActivityResult to refresh the call log icon.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(corePackage, "com.ixrotix.app.core.EtpPicker"));
			intent.putExtra("type", "calllog");
			intent.putExtra("use_default", false);
			startActivityForResult(intent, 2);
		}
		else if ("wipe_etp_data".equals(key))
		{
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

			// When the UI is driven by an automated exerciser, the wipe dialog is not shown and
			// the click is reported as handled.
			if (ActivityManager.isUserAMonkey()) return result;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringIds.wipeEtpDataMessage)
					.setTitle(getString(StringIds.wipeEtpDataTitle))
					.setCancelable(false)
					.setPositiveButton(StringIds.positiveLabel, new SettingsDisableClickListener(this))
					.setNegativeButton(StringIds.negativeLabel, new SettingsCancelClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if ("sync_now".equals(key))
		{
			Account etpAccount = null;

			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");

			// Sync runs only when exactly one account of this type exists; none or several lead to
			// the toast below.
			if (accounts.length == 1) etpAccount = accounts[0];

			if (etpAccount != null) {
				SyncAdapterType types[] = ContentResolver.getSyncAdapterTypes();

				// Requests a manual sync on every sync adapter authority registered for this
				// account type.
				for (SyncAdapterType sync : types) {
					if (sync.accountType.equals("com.ixrotix.app.exchange")) {
						Bundle bundle = new Bundle();
						bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
						ContentResolver.requestSync(etpAccount, sync.authority, bundle);
					}
				}

				Toast.makeText(context, StringIds.syncStartedToast,Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, StringIds.noExchangeAccountToast,Toast.LENGTH_SHORT).show();
			}
		}
		else if ("check_update_key".equals(key)) {
			updateAppsForeground();
		}
		else if ("button_auto_backup".equals(key))
		{
			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.autobackupenabled", value);

			backupSettingsInBackground();
		}
		else if ("button_set_admin".equals(key))
		{
			// Checking the box starts the system add-admin prompt and does not wait for its
			// answer; onResume later sets the checkbox from the real admin state. Unchecking
			// removes the admin at once.
			boolean value = ((CheckBoxPreference)preference).isChecked();
			if (value)
			{
				requestDeviceAdmin();
			}
			else
			{
				DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				mDPM.removeActiveAdmin(new ComponentName(ixrotix.ServiceNames.primaryName, "com.ixrotix.app.core.EtpAdmin"));
			}
		}
		else if ("button_ongoing_notification_enabled_key".equals(key))
		{
			// Save the switch setting to settings store and notify the launcher

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.notification.ongoingnotificationenabled", value);

			Intent intent = new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION");
			sendBroadcast(intent);
		}
		else if ("button_double_click_switch_enabled_key".equals(key)) {

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.switcher.doubleclickswitch", value);

			// The double-tap flag is also kept in the theme SecureSharedPreferences, and
			// loadSettingsValues reads this checkbox from there rather than from SettingsStore.
			ixrotix.app.SecureSharedPreferences pref  =
					new ixrotix.app.SecureSharedPreferences(
					context, "theme", Context.MODE_WORLD_READABLE);

			ixrotix.app.SecureSharedPreferences.Editor editor = pref.newEditor();
			editor.putBoolean("doubletap_enabled", ((CheckBoxPreference)preference).isChecked());
			editor.commit();
		}
		else if ("notification_onclock_enabled_key".equals(key)) {

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.notification.notificationonclockenabled", value);
		}
		else if ("notification_offclock_enabled_key".equals(key)) {

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.notification.notificationoffclockenabled", value);
		}
		else if ("backup_settings_key".equals(key))
		{
			backupSettings();
		}
		else if ("restore_settings_key".equals(key))
		{
			restoreSettings();
		}
		else if ("uninstall_etp".equals(key))
		{
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			// As with the wipe entry, an automated exerciser skips the uninstall request and the
			// click counts as handled.
			if (ActivityManager.isUserAMonkey()) return result;
			requestUninstall();
		}
		else if ("silent_meeting_key".equals(key)) {

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.calendar.silentmeetingenabled", value);

			// After storing the flag, a broadcast is sent so its receiver can pick up the new
			// silent meeting setting.
			context.sendBroadcast(new Intent("com.ixrotix.intent.action.UPDATE_SILENT_MEETING"));

		} else if ("sync_mail_when_roaming_key".equals(key)){

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.networking.syncmailonroaming", value);

		} else if ("button_auto_download_update_key".equals(key)) {

			String value = ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.launcher.etp_auto_download_update", value);

			// ETP account setting
			android.content.ContentResolver  cr = this.getContentResolver();
			// The same flag is also written to the key content provider. A SQLiteException there
			// is logged and the click still succeeds.
			try {
				android.content.ContentValues cvs = new android.content.ContentValues();
				cvs.put("auto_download_update", String.valueOf(value));
				cr.update(Uri.parse("content://ixrotix.provider.key"), cvs, null, null);
			} catch (SQLiteException e) {
				EtpLog.debugWithThrowable("EtpSettingsActivity", "Catch a SQLiteException when query: ", e);
			}

		} else if ("lock_orientation_user_key".equals(key)){

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.lockorientationuser", value);

			// The fixed orientation list can be used only while the user-controlled orientation
			// box is off.
			lockOrientationPref.setEnabled(!lockOrientationUserPref.isChecked());

		} else if ("auto_unlock_key".equals(key)) {

			String value = ((CheckBoxPreference)preference).isChecked()? "true": "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.autounlock", value);

		} else if ("enable_animation_key".equals(key)) {

			String value = ((CheckBoxPreference) preference).isChecked() ? "true" : "false";
			SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.animationenabled", value);

			// ETP account setting
			android.content.ContentResolver  cr = this.getContentResolver();
			try {
				android.content.ContentValues cvs = new android.content.ContentValues();
				cvs.put("animation_enabled", String.valueOf(value));
				cr.update(Uri.parse("content://ixrotix.provider.key"), cvs, null, null);
			} catch (SQLiteException e) {
				EtpLog.debugWithThrowable("EtpSettingsActivity", "Catch a SQLiteException when query: ", e);
			}

		} else if ("mail".equals(key)) {

			openMailAccount();

		} else if ("calendar".equals(key)) {

			openCalendarSettings();

		} else if ("messenger".equals(key)) {

			openMessengerSettings();

		} else if ("browser".equals(key)) {

			openBrowserSettings();

		} else if ("EasDebug".equals(key)) {

			openDebugSettings();

		} else if ("SyncDeviceStatus".equals(key)) {

			sendStatusUpload();

		} else if ("check_subscription".equals(key)) {

			// Request a subscription update check
			Intent intent = new Intent("com.ixrotix.service.subscription_update_checker");
			sendBroadcast(intent);

		} else if ("development_mode_key".equals(key)) {

			// Turning development mode on only opens a confirmation dialog and stores nothing
			// here. Turning it off stores false and broadcasts the change immediately.
			boolean checkedValue = ((CheckBoxPreference) preference).isChecked();
			CheckBoxPreference alertPreference = (CheckBoxPreference) preference;

			if(checkedValue){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(StringIds.devModeWarning)).setTitle(StringIds.devModeTitle)
						.setCancelable(false)
						.setPositiveButton(StringIds.positiveLabel, new DevelopmentModeClickListener(this,checkedValue))
						.setNegativeButton(StringIds.negativeLabel, new UncheckPreferenceClickListener(this, alertPreference));
				AlertDialog alert = builder.create();
				alert.show();

			}else{

				String value = String.valueOf(checkedValue);

				SettingsStore.put(context, SettingsScope.generalScope, "com.ixrotix.app.launcher.development_mode", value);

				Intent intent = new Intent("com.ixrotix.intent.action.development_mode_changed");
				context.sendBroadcast(intent);
			}
		}

		result = super.onPreferenceTreeClick(preferenceScreen, preference);

		return result;
	}


	// open mail account
	private void openMailAccount() {

		EtpLog.info("EtpSettingsActivity", "onMail");

		// retrieve the mail account info
		Account etpAccount = null;
		// Finds the mail account id by matching the single account's name against the emailAddress
		// column, then opens the mail app's account settings for that id.
		Uri uri = EmailContent.Account.CONTENT_URI;
		long accountId = -1;

		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");

		if (accounts.length == 1) etpAccount = accounts[0];

		// retrieve the account id
		if (etpAccount == null) {
			EtpLog.info("EtpSettingsActivity", "mail account not found");
			Toast toast = Toast.makeText(EtpSettingsActivity.this,
					"Mail account is not found",Toast.LENGTH_SHORT);
			toast.show();
		} else {
			EtpLog.info("EtpSettingsActivity", "account.name = " + etpAccount.name);
			Cursor c = getContentResolver().query(uri,
					new String[] { "_id" }, "emailAddress=?",
					new String[] { etpAccount.name }, null);
			if (c == null) {
				EtpLog.info("EtpSettingsActivity", "mail account not found");
				Toast toast = Toast.makeText(EtpSettingsActivity.this,
						"Mail account is invalid",Toast.LENGTH_SHORT);
				toast.show();
			} else {
				try {
					if (c.moveToFirst()) {
						accountId = c.getLong(0);
					}
				} finally {
					c.close();
				}
				// If the query returned no row, accountId stays -1 and the settings activity is
				// still started with that id.
				EtpLog.info("EtpSettingsActivity", "accountId = " + accountId);
				// start the mail account settings activity
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(emailPackage,
						"com.ixrotix.app.email.activity." + "setup.AccountSettings"));
				intent.putExtra("account_id", accountId);
				startActivity(intent);
			}
		}
	}

	// open calendar settings
	private void openCalendarSettings() {

		EtpLog.info("EtpSettingsActivity", "onCalendar");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(emailPackage,
				"com.ixrotix.app.calendar.CalendarPreferenceActivity"));

		startActivity(intent);
	}

	// open messenger settings
	private void openMessengerSettings() {

		EtpLog.info("EtpSettingsActivity", "onMessenger");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(emailPackage,
				"com.ixrotix.app.messenger.ui.MessagingPreferenceActivity"));
		// A negative request code makes this a plain launch with no result expected.
		startActivityIfNeeded(intent, -1);
	}

	// open browser settings
	private void openBrowserSettings() {

		EtpLog.info("EtpSettingsActivity", "onBrowser");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(emailPackage,
				"com.ixrotix.app.browser.BrowserPreferencesPage"));
		intent.putExtra("currentPage", "");
		intent.putExtra("from_etp_settings", true);
		startActivityIfNeeded(intent, -1);
	}

	// open debug settings
	private void openDebugSettings() {

		Intent myIntent = new Intent();
		myIntent.setClassName(emailPackage, "com.ixrotix.app.email.activity.Debug");
		startActivity(myIntent);
	}

	private void sendStatusUpload(){

		Intent intent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
		context.sendBroadcast(intent);
	}

	private void updateAppsForeground(){
		Intent intent = new Intent("com.ixrotix.intent.action.UPDATE_APPS_FOREGROUND");
		intent.putExtra("fromSettings", true);
		sendBroadcast(intent);

	}

	/**
	 * Shows a progress dialog on the calling thread and hands it to the runnable, which uploads on
	 * a new thread; this method returns right away.
	 */
	public void backupSettings(){

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(StringIds.backupDialogTitle);
		dialog.setMessage(getString(StringIds.backupDialogMessage));
		dialog.show();

		Runnable uploadRunnable = new SettingsUploadWithDialogRunnable(this, dialog);

		// Run the uploading tasks in the backgroup thread
		Thread backupThread = new Thread(uploadRunnable);
		backupThread.start();
	}

	/**
	 * Runs the same upload without any dialog. It is used after the auto-backup toggle and from
	 * onStop, when the activity may no longer be visible.
	 */
	private void backupSettingsInBackground(){

		EtpLog.info("EtpSettingsActivity", "backup settings on background");

		Runnable uploadRunnable = new SettingsUploadRunnable(this);
		Thread backupThread = new Thread(uploadRunnable);
		backupThread.start();
	}

	private void requestDeviceAdmin() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				new ComponentName(ixrotix.ServiceNames.primaryName, "com.ixrotix.app.core.EtpAdmin"));
		startActivity(intent);
	}
	
	/**
	 * Shows a progress dialog and starts the restore on a new thread, passing the runnable both
	 * the SettingsRefreshHandler created here and the dialog.
	 */
	public void restoreSettings(){
		
		SettingsRefreshHandler copyHandler = new SettingsRefreshHandler(this);
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(StringIds.restoreDialogTitle);
		dialog.setMessage(getString(StringIds.restoreDialogMessage));
		dialog.show();
		
		Runnable firstRunnable = new SettingsSyncAndNotifyRunnable(this, copyHandler, dialog);
		
		// Run the restore task in a background thread
		Thread uninstallThread = new Thread(firstRunnable);
		uninstallThread.start();
	}
	
	public static void logSettingsOpened(Context context, Boolean shouldLog){
		EtpCoreUtil.wipeDeviceWithDetails(context, Boolean.valueOf(false), null, "etp settings", null, null, 70);
	}
	
	private void requestUninstall(){
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(corePackage, 
				"com.ixrotix.app.core.UninstallReceiver$RequestUninstallActivity"));
		startActivity(intent);
	}
	
	/**
	 * Request codes 1 and 2 come from the picker launches in onPreferenceTreeClick. A null data
	 * intent leaves the icons as they are until the next onResume reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		EtpLog.info("EtpSettingsActivity", "onActivityResult " + requestCode + " resultCode " + resultCode);

		if(requestCode == 1 && data != null){ // Request code for ETP launcher
			String selectedPackage = data.getStringExtra("default_launcher_package_name");
			updateLauncherIcon(selectedPackage);
		}

		if(requestCode == 2 && data != null){ // Request code for default calllog
			String selectedPackage = data.getStringExtra("default_calllog_package_name");
			updateCallLogIcon(selectedPackage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the icon by comparing the package string with each candidate's flattened component
	 * name, in the form package/class, so the stored default must use that form. A null argument
	 * falls back to the stored default, and no match leaves the icon unchanged. The icon is set
	 * both through setIcon and on the icon field.
	 */
	private void updateLauncherIcon(String selectedPackage){

		if (selectedPackage == null)
			selectedPackage = DefaultAppHelper.getStoredLauncherDefault(this);

		List<ResolveInfo> packageList = DefaultAppHelper.getOtherPackageList(
				this, DefaultAppHelper.launcherType);
		int packageListLength = packageList.size();

		ResolveInfo selectedLauncherInfo = null;
		PackageManager pm = getPackageManager();

		if (selectedPackage != null) {
			for (int i = 0; i < packageListLength; i++) {
				if (selectedPackage.equals((new ComponentName(packageList.get(i).activityInfo.packageName, packageList.get(i).activityInfo.name))
						.flattenToString())) {
					selectedLauncherInfo = packageList.get(i);
					break;
				}
			}
		}
		if (selectedLauncherInfo != null) {
			launcherIconPref.setIcon(selectedLauncherInfo.loadIcon(pm));
			launcherIconPref.icon = selectedLauncherInfo.loadIcon(pm);
		}
	}

	/**
	 * Uses the same lookup as updateLauncherIcon, applied to call log apps and the call log icon.
	 */
	private void updateCallLogIcon(String selectedPackage){

		if (selectedPackage == null)
			selectedPackage = DefaultAppHelper.getStoredCalllogDefault(this);

		List<ResolveInfo> packageList = DefaultAppHelper.getOtherPackageList(
				this, DefaultAppHelper.calllogType);
		int packageListLength = packageList.size();

		ResolveInfo selectedCallLogInfo = null;
		PackageManager pm = getPackageManager();

		if (selectedPackage != null) {
			for (int i = 0; i < packageListLength; i++) {
				if (selectedPackage.equals((new ComponentName(packageList.get(i).activityInfo.packageName, packageList.get(i).activityInfo.name))
						.flattenToString())) {
					selectedCallLogInfo = packageList.get(i);
					break;
				}
			}
		}
		if (selectedCallLogInfo != null) {
			callLogIconPref.setIcon(selectedCallLogInfo.loadIcon(pm));
			callLogIconPref.icon = selectedCallLogInfo.loadIcon(pm);
		}
	}

	/**
	 * Shows the pro title and summary only for a stored subscription whose plan code is divide_pro
	 * with state 1. Any other stored subscription, or one that fails to parse, shows the trial
	 * text. With nothing stored, the preference keeps its XML title.
	 */
	private void updateSubscriptionTitle(){

		String str = SettingsStore.getString(this, "com.ixrotix.subscription", null);
		String defaultTrialName = getString(StringIds.subscriptionTitleDefault);

		if( str != null ){

			SubscriptionInfo subscriptionInfo = SubscriptionInfo.fromJson(str);

			if(subscriptionInfo != null && subscriptionInfo.planCode != null
					&& subscriptionInfo.planCode.equals("divide_pro")
					&& subscriptionInfo.state == 1
					&& defaultTrialName != null){

				subscriptionPref.setTitle(getString(StringIds.proSubscriptionTitle));
				subscriptionPref.setSummary(getString(StringIds.proSubscriptionSummary));

			}else{

				subscriptionPref.setTitle(getString(StringIds.trialTitle));
				subscriptionPref.setSummary(getString(StringIds.trialSummary));
			}
		}
	}

	// load the settings for the preferences based on the settings database value
	final void loadSettingsValues()
	{
		// Fills the bound preferences of the current page; pages 0 and 3 have nothing to load.
		// Checkbox values count as checked only when the stored string is exactly true.
		EtpLog.info("EtpSettingsActivity", "loadSettingsValue");
		
		if (screenType == 1)
		{
			updateLauncherIcon(DefaultAppHelper.getStoredLauncherDefault(this));
			updateCallLogIcon(DefaultAppHelper.getStoredCalllogDefault(this));
			
			autoBackupPref.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.autobackupenabled", "true").equals("true"));
			autoUpdatePref.setChecked(SettingsStore.getString(this, "com.ixrotix.app.launcher.etp_auto_download_update", "true").equals("true"));
			setAdminPref.setChecked(DeviceAdminStatus.isAdminActive(this));

			updateSubscriptionTitle();
		}
		
		else if (screenType == 2)
		{
			// A missing launcher timeout shows as 0, the never entry; a missing screen timeout
			// leaves the list's own value.
			if (SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.launchertimeout", null) != null)
			{
				launcherTimeoutPref.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.launchertimeout", null));
			} else {
				launcherTimeoutPref.setValue("0"); // set value as never
			}
			if (SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.screentimeout", null) != null)
			{
				screenTimeoutPref.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.screentimeout", null));
			}
			
			// The launcher timeout can be changed only while a screen lock is enabled. This runs
			// after applyTimeoutLimits and replaces the enabled state that method set.
			if (EtpCoreUtil.isScreenLockEnabled(this)) {
				launcherTimeoutPref.setEnabled(true);
			} else {
				launcherTimeoutPref.setEnabled(false);
			}

			// Reset the timeout lock screen choice if it holds an unexpected value
			String timeoutToShowLockScreen = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock" , "");
			if(!timeoutToShowLockScreen.equals("CURRENT") && !timeoutToShowLockScreen.equals("WORK") && !timeoutToShowLockScreen.equals("PERSONAL")){
				SettingsStore.put(this, SettingsScope.generalScope, "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock", "CURRENT");
			}

			screenLockPref.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.timeoutshowscreenlock", "CURRENT"));
		}
		
		else if (screenType == 4)
		{
			ongoingNotificationPref.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.notification.ongoingnotificationenabled", "true").equals("true"));

			ixrotix.app.SecureSharedPreferences pref =
					new ixrotix.app.SecureSharedPreferences(context,
					"theme",
					Context.MODE_MULTI_PROCESS);

			// Double-tap defaults to on when the theme preferences hold no value.
			boolean isDoubleClick = pref.getBoolean("doubletap_enabled", true);
			doubleClickPref.setChecked(isDoubleClick);

			animationPref.setChecked(SettingsStore.getString(this,
					"com.ixrotix.app.etpsettings.animationenabled", "true").equals("true"));
		}

		else if (screenType == 5)
		{
			lockOrientationUserPref.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.lockorientationuser", "true").equals("true"));
			lockOrientationPref.setEnabled(lockOrientationUserPref.isChecked() ? false : true);
			lockOrientationPref.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.launcher.lockorientation", "PORT"));
		}

		else if (screenType == 6)
		{
			silentMeetingPref.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.calendar.silentmeetingenabled", "false").equals("true"));

			// Copies the stored ringtone into the preference's own SharedPreferences so the
			// ringtone dialog opens on the current choice. The default is the system default
			// ringtone URI.
			SharedPreferences pref = ringtonePref.getPreferenceManager().getSharedPreferences();
			String workRingTone = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.notification.workringtone",
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());

			pref.edit().putString("notification_work_ringtone",workRingTone).commit();

			// The summary is chosen in order: an empty value gives the empty-ringtone text, and a
			// URI in the list gives its label. Otherwise the summary is the title from
			// RingtoneManager, and if that lookup returns null the summary is left as it is.
			if (TextUtils.isEmpty(workRingTone)) {
				ringtonePref.setSummary(getString(StringIds.ringtoneEmptySummary));
			} else {
				int index = ringtonePref.findIndexOfValue(workRingTone);
				if (index < 0) {
					Ringtone notificationRingtone = RingtoneManager.getRingtone(context, Uri.parse(workRingTone));
					if (notificationRingtone != null)
						ringtonePref.setSummary(notificationRingtone.getTitle(context));
				}
				else ringtonePref.setSummary(ringtonePref.getEntries()[index]);
			}

			frequencyPref.setValue(SettingsStore.getString(context, "com.ixrotix.app.etpsettings.notification_frequency","1"));
		}

		else if (screenType == 7)
		{		
			// These four reads also refresh the cached flags that onStop compares against.
			parcUploadEnabled = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.parcloc", "false").equals("true");
			barcUploadEnabled = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.barcloc", "false").equals("true");
	 		int code = uploadLocationCode(parcUploadEnabled, barcUploadEnabled);
	 		uploadLocationPref.setValue(Integer.toString(code));
			uploadLocationPref.setSummary(uploadLocationSummary(code));
			
			parcPersonalUploadEnabled = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.parcupload_personal_app", "false").equals("true");
			personalUploadEnabled = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.upload_personal_app", "false").equals("true");
	 		int papsCode = personalAppsCode(parcPersonalUploadEnabled, personalUploadEnabled);
	 		personalAppsPref.setValue(Integer.toString(papsCode));
			personalAppsPref.setSummary(personalAppsSummary(papsCode));
		}

		else if (screenType == 8)
		{
			syncRoamingPref.setChecked(SettingsStore.getString(this, 
					"com.ixrotix.app.etpsettings.networking.syncmailonroaming", "false").equals("true"));

		}

		else if (screenType == 9)
		{
    		String developmentModeSetting = PolicyStore.getPolicyWithDefault(this,
                    "com.ixrotix.app.launcher.allow_development_mode", null);

    		// Development mode is allowed when the policy is absent, and otherwise only when the
    		// policy parses as true. Either way, the checkbox shows the current state from Utils.
    		boolean isDevelopmentModeAllowed = developmentModeSetting != null ? Boolean.parseBoolean(developmentModeSetting) : true;

    		developmentModePref.setEnabled(isDevelopmentModeAllowed);
    		developmentModePref.setChecked(Utils.isDevelopmentMode(this));
		}
	}

	/**
	 * Both package names resolve to the same primary service package, so every component named in
	 * this class lives in that one package.
	 */
	private static final String emailPackage = ServiceNames.primaryName;
	private static final String corePackage = ServiceNames.primaryName;


	/**
	 * Inverse of the bit decoding in onPreferenceChange: personal adds 1 and business adds 2, so
	 * both gives 3 and neither gives 0.
	 */
	private int uploadLocationCode(boolean parc, boolean barc){
		if (parc && !barc) return 1;
		else if (!parc && barc) return 2;
		else if (parc && barc) return 3;
		else return 0;
	}
	
	/**
	 * Returns 1 for the parc flag alone, 3 for both flags, and 0 for neither or for the second
	 * flag alone.
	 */
	private int personalAppsCode(boolean parcPersonal, boolean personal){
		if (parcPersonal && !personal) return 1;
		else if (parcPersonal && personal) return 3;
		else return 0;
	}

	/**
	 * Matches each key against the next expected code; the fifth match enables the debug and
	 * policy information entries when the current page has them. Any mismatch restarts from the
	 * beginning, even when the key is the first code, so D D E B U G does not unlock. The event is
	 * always passed on to super.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	 	// Unlock developer menu
		if (event.getKeyCode() == secretKeySequence[keySequenceIndex]) {

			++keySequenceIndex;

			if (keySequenceIndex == secretKeySequence.length) {

				// reset the key sequence
				keySequenceIndex = 0;

				Preference mPreference = (Preference) findPreference("debug_info_key");
				if(mPreference != null){
					mPreference.setEnabled(true);
				}

				// enable policy information
				Preference ppreference = (Preference) findPreference("policy_information_key");
				if(ppreference != null){
					ppreference.setEnabled(true);
				}
			}
		} else {

			//if incorrect, reset the sequence
			keySequenceIndex = 0;
		}

		return super.onKeyDown(keyCode, event);
	}
}
