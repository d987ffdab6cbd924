/*
 * Application class that runs in each process of the package. onCreate finds the current process
 * name by matching its pid against the running processes, then branches to core, launcher or app
 * setup, while the installer process gets no setup. The process and package names stored in fields
 * are compared again in onTerminate and onConfigurationChanged, so both must be set in onCreate
 * first. In the core process, the screen-off and screen-on receivers share mLockScreenHandler:
 * screen off schedules message 0, screen on removes it, and SettingsHandler acts when it fires.
 * The launcher branch builds the LauncherModel and icon cache that the launcher interface getters
 * return.
 */
package com.ixrotix.app.divide;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixrotix.app.browser.BrowserManager;
import com.ixrotix.app.calendar.CalendarPreferenceActivity;
import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.launcher.AppListListener;
import com.ixrotix.app.launcher.Favorites;
import com.ixrotix.app.launcher.Launcher;
import com.ixrotix.app.launcher.LauncherApplicationInterface;
import com.ixrotix.app.launcher.LauncherModel;
import com.ixrotix.app.launcher.NotificationHandler;
import com.ixrotix.app.messenger.MessengerInitializer;
import com.ixrotix.app.messenger.cleanup.MessengerCleaner;
import com.ixrotix.app.messenger.config.MessengerConfig;
import com.ixrotix.app.messenger.setup.MessengerSetup;
import com.ixrotix.app.messenger.setup.MessengerStarter;
import com.ixrotix.app.messenger.smiley.MessengerDatabase;
import com.ixrotix.app.messenger.smiley.MessengerRegistrar;
import com.ixrotix.app.messenger.smiley.MessageStoreInitializer;
import com.ixrotix.app.messenger.smiley.SmileyManager;
import com.ixrotix.app.messenger.transaction.MessagingNotification;
import com.ixrotix.divide.enterprise.R;
import com.ixrotix.library.hooking.DatabaseHooker;
import com.ixrotix.mail.MailProcessSetup;
import com.ixrotix.service.EtpAgentManager;
import com.ixrotix.service.EtpAgentService;
import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;
import com.flurry.android.FlurryAgent;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.database.sqlite.SQLiteDatabaseKey;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsStore;
import ixrotix.init.EtpInitializer;
import ixrotix.util.EtpPermission;
import ixrotix.util.KillProcessReceiver;
import ixrotix.util.Utils;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.ThemeResources;
import ixrotix.util.EtpPermissionSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;

import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main application to switch among different processes
 * @categories Application Framework
 */
public class DivideApplication extends Application implements
		LauncherApplicationInterface{

	private final String TAG = "DivideApplication";

	/**
	 * Filled in onCreate; it stays empty if no running process has our pid, and an empty name
	 * falls through to onCreateApps.
	 */
	private String myProcessName = "";

	/**
	 * Prefix for the ":core", ":launcher", ":messenger" and other process names compared
	 * throughout this class.
	 */
	private String packageName = "";

	/**
	 * Both screen receivers hold this application and act on mLockScreenHandler; only onCreateCore
	 * registers them.
	 */
	private final BroadcastReceiver mLockScreenReceiver = new LockScreenReceiver(this);

	private final BroadcastReceiver mScreenOffReceiver = new ScreenOffReceiver(this);

	/**
	 * Message 0 on this handler triggers the lock decision in SettingsHandler; it is bound to the
	 * looper of the thread that constructs the application.
	 */
	final Handler mLockScreenHandler = new SettingsHandler(this);
	/**
	 * Registered in onCreate for every process and released in onTerminate, which nulls each one
	 * so it is not unregistered twice.
	 */
	private BroadcastReceiver mKillProcessReceiver;
	private BroadcastReceiver mPolicyUpdatedReceiver;
	private BroadcastReceiver mFinishActivityReceiver;

	@Override
	public void onCreate(){
		EtpPermissionSetup.init(this);

		//no location is needed, so me just disbled it
		FlurryAgent.setReportLocation(false);

		//report uncaught exceptions to the trace server
		ExceptionHandler.register(this, ServerUrls.exceptionServerUrl, true);

		packageName = this.getPackageName();

		// The process name is looked up by scanning running processes for this pid; the loop does
		// not stop early, so the last match wins.
		int pid = android.os.Process.myPid();		
		List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();

		int size = procInfos.size();
		for(int i=0; i<size; i++) {
			if(procInfos.get(i).pid == pid)
				myProcessName = procInfos.get(i).processName;
		}

		// enable android client feedback
		JSONObject options = new JSONObject();
		try {
			// The checked JSONException is swallowed; if it happened, the options would just lack
			// the flag.
			options.put("shouldCollectLogcat", true);
		} catch (JSONException e) {
			//ignore this exception
		}
		// The options object is passed on only when ServiceSettings.secureEnabled is set.
		if (ServiceSettings.secureEnabled) {
			com.crittercism.app.a_2.a(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", options);
		}


		EtpLog.info(TAG, "My process name: " + myProcessName+" "+pid);

		// Exact suffix match: for package p, "p:core" runs core setup, "p:launcher" runs launcher
		// setup, "p:installer" does nothing, and any other name, including plain p or an empty
		// name, runs onCreateApps. super.onCreate is called inside those methods, so the installer
		// branch and a launcher process that is not enrolled never call it.
		if (myProcessName.equals(packageName + ":core")) {
			// init core application services
			onCreateCore();
		} else if (myProcessName.equals(packageName + ":launcher")){
			// init launcher application services 
			onCreateLauncher();
		}else if (myProcessName.equals(packageName + ":installer")){
			// the installer process needs no setup here
		}else{
			// apps
			onCreateApps();
		}

		//kill this process on request
		IntentFilter killProcessFilter = new IntentFilter("etp.android.intent.action.KILLPROCESS");
		// These three receivers are registered in every process after the branch setup; the kill
		// and finish receivers only accept senders holding the launch permission, and the policy
		// receiver accepts any sender.
		mKillProcessReceiver = new KillProcessReceiver();
		registerReceiver(mKillProcessReceiver, killProcessFilter, "com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", null);

		//policy updates
		IntentFilter policyFilter = new IntentFilter("com.ixrotix.intent.action.POLICY_UPDATED");
		mPolicyUpdatedReceiver = new PolicyUpdatedReceiver(this);
		registerReceiver(mPolicyUpdatedReceiver, policyFilter);

		//finishing activities on demand by other processes
		IntentFilter finishFilter = new IntentFilter("ixrotix.intent.action.FINISH_ACTIVITY");
		mFinishActivityReceiver = new FinishActivityReceiver(this);
		registerReceiver(mFinishActivityReceiver, finishFilter, "com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", null);

		// Sent on every process start; startService on an already running service only delivers
		// another start command to it.
		Intent i = new Intent("com.ixrotix.app.launcher.ContentObserverService");
		i.setPackage(getPackageName());
		startService(i);
	}

	@Override
	public void onTerminate(){
		super.onTerminate();

		// kill-process listener
		if (mKillProcessReceiver != null) {
			unregisterReceiver(mKillProcessReceiver);
			mKillProcessReceiver = null;
		}
		if (mPolicyUpdatedReceiver != null){
			unregisterReceiver(mPolicyUpdatedReceiver);
			mPolicyUpdatedReceiver = null;
		}
		// Per-process teardown mirrors the branches in onCreate; the messenger process runs its
		// cleaner here as it also did during onCreateApps.
		if (myProcessName.equals(packageName + ":core")) {
			onTerminateCore();
		}
		if (myProcessName.equals(packageName + ":launcher")) {
			onTerminateLauncher();
		}
		if (myProcessName.equals(packageName + ":messenger")) {
			EtpLog.info(TAG, "running messenger application");
			MessengerCleaner.clean(this);
		}

		if(mFinishActivityReceiver != null) {
			unregisterReceiver(mFinishActivityReceiver);
			mFinishActivityReceiver = null;
		}
	}

	/**
	 * Called from onCreate only in the ":core" process; it calls super.onCreate itself.
	 */
	public void onCreateCore(){
		super.onCreate();

		//copy theme.apk if it hasn't been copied yet
		initTheme();

		//start and bind to the core service
		EtpCoreService.startAndBindCoreService(this, true);

		// The notification broadcast is sent only when the core service returns a non-empty
		// database key.
		if (!EtpCoreService.getDatabaseKey(this).equals("")){
			sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
		}

		// check theme provider
		new ComponentInitThread(this).start();

		//init screen lock off receiver
		IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Both screen receivers are unregistered in onTerminateCore; keep the two methods paired,
		// because unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered.
		registerReceiver(mScreenOffReceiver, offFilter);

		//init screen lock on receiver
		IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mLockScreenReceiver, onFilter);
	}

	public void onTerminateCore(){
		unregisterReceiver(mLockScreenReceiver);
		unregisterReceiver(mScreenOffReceiver);
	}
	
	private static final String THEME_PACKAGENAME = "theme_packagename";

	private static final String THEME_XML = "theme";

	// Check and initialize theme
	private void initTheme(){
		//check file existence
		boolean exists = true;
		// Existence is probed by opening the private file; any IOException, not only a missing
		// file, counts as absent and leads to a fresh copy from the assets.
		try {
			FileInputStream in = openFileInput("theme.apk");
			in.close();
		} catch (FileNotFoundException e) {
			exists = false;
		} catch (IOException e){
			exists = false;
		}

		if (!exists){
			//theme.apk doesn't exist, copy from apk resource
			try {
				// Create new file to copy into.
				java.io.InputStream inputStream = getAssets().open("theme.apk");
				FileOutputStream fos = openFileOutput("theme.apk", Context.MODE_WORLD_READABLE);


				byte[] data = new byte[inputStream.available()];
				new java.io.DataInputStream(inputStream).readFully(data);
				inputStream.close();
				fos.write(data);
				fos.close();


			} catch (IOException e) {
			}
		}
	}

	/**
	 * Acts only when a theme is active and the sandbox is off; it reads the first signing
	 * signature of the theme package and passes it to EtpPermission.isAppSignature, and a theme
	 * package that is not installed is caught and printed.
	 */
	public static void initComponents(Context c) {
		if (ThemeResources.isThemeActive(c)) {
			String packageName = ThemeResources.getThemePackageName(c);
			if(!ServiceSettings.sandboxEnabled){
				try {
					PackageInfo packageInfo = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					String signature = packageInfo.signatures[0].toCharsString();
					for (String sig : ThemeResources.trustedSignatures) {
						if (sig.equals(signature)) {
						}
					}
					if (!ServiceSettings.sandboxEnabled){
						EtpPermission.isAppSignature(c, signature);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initNonHC(){
		try {
			// VMRuntime is reached by reflection; each reflective failure is printed and ignored,
			// so the grid size below is still set. 0x400000 bytes is 4 MiB.
			Class<?> cls = Class.forName("dalvik.system.VMRuntime");
			Object runtime = cls.getMethod("getRuntime").invoke(cls);

			if (runtime != null) {
				// raise the minimum heap size
				cls.getMethod("setMinimumHeapSize", long.class).invoke(runtime, 0x400000);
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
		// The launcher grid is square: rows equal the column count from resources, so 4 columns
		// gives a 4 by 4 grid.
		Launcher.columns = getResources().getInteger(R.integer.num_of_cols);
		Launcher.rows = Launcher.columns;
	}

	/**
	 * Same grid setup as initNonHC, without the heap change.
	 */
	private void initHC(){
		Launcher.columns = getResources().getInteger(R.integer.num_of_cols);
		Launcher.rows = Launcher.columns;
	}

	/**
	 * Disables the EtpPreferenceHeader component and enables EtpSettingsActivity; DONT_KILL_APP
	 * keeps the running process alive while the change applies.
	 */
	private void resetSettingsComponents(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName comp = new ComponentName(getPackageName(), "com.ixrotix.app.settings.EtpPreferenceHeader");
		ComponentName sustainComp = new ComponentName(getPackageName(), "com.ixrotix.app.settings.EtpSettingsActivity");
		pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(sustainComp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Initialize launcher related components.
	 */
	public void onCreateLauncher() {
		// Everything here, super.onCreate included, runs only for an enrolled account; otherwise
		// mModel and mIconCache stay null and the launcher getters return null.
		if (AccountStatus.isEnrolled(this)) {
			resetSettingsComponents(this);

			// Tablets take initHC; other devices take initNonHC, which also raises the VM minimum
			// heap before setting the grid.
			if(Utils.isTablet(this)){
				initHC();
			}else{
				initNonHC();
			}

			super.onCreate();
			//notify the notification handler once
			Intent intent=new Intent("");
			intent.setClass(this, NotificationHandler.class);
			sendBroadcast(intent);
			// The icon cache must exist before LauncherModel, which takes it in its constructor.
			mIconCache = new AppListListener(this);
			mModel = new LauncherModel(this, mIconCache);

			// Register intent receivers
			IntentFilter filter = new IntentFilter("etp.android.intent.action.PACKAGE_ADDED");
			filter.addAction("etp.android.intent.action.PACKAGE_REMOVED");
			filter.addAction("etp.android.intent.action.PACKAGE_CHANGED");
			registerReceiver(mModel, filter);
			filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addDataScheme("package");
			registerReceiver(mModel, filter);
			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			filter.addAction("com.ixrotix.intent.action.development_mode_changed");
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(mModel, filter);

			//register observer on content providers
			getContentResolver().registerContentObserver(Favorites.CONTENT_URI, true, mFavoritesObserver);

			//initialize agent service
			EtpAgentService.initialize(this, true);
		}
	}

	/**
	 * Clean up before closing this application.
	 */
	public void onTerminateLauncher() {
		super.onTerminate();
		unregisterReceiver(mModel);

		getContentResolver().unregisterContentObserver(mFavoritesObserver);
	}

	/**
	 * Observer for changes in the favorites table
	 */
	private final ContentObserver mFavoritesObserver = new FavoritesObserver(this, new Handler());

	@Override
	public LauncherModel setLauncher(Launcher launcher) {
		// Attaches the launcher as callbacks on the shared model and returns that same model;
		// mModel must already have been built by onCreateLauncher.
		mModel.setCallbacks(launcher);
		return mModel;
	}

	@Override
	public AppListListener getIconCache() {
		return mIconCache;
	}

	@Override
	public LauncherModel getModel() {
		return mModel;
	}
	/**
	 * Set only by onCreateLauncher in an enrolled launcher process; null in every other process.
	 */
	public LauncherModel mModel = null;
	public AppListListener mIconCache = null;

	/**
	 * Assigned only in the messenger process, so getApplication returns null in the others.
	 */
	private static DivideApplication etpapps = null;

	public static synchronized DivideApplication getApplication() {
		return etpapps;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Only the messenger process reacts to configuration changes.
		if (myProcessName.equals(packageName + ":messenger")) {
			// update MessengerConfig for this changing of orientation
			MessengerConfig.getInstance().onConfigurationChanged(newConfig);
		}
	}

	private TelephonyManager mTelephonyManager;

	private SearchRecentSuggestions mRecentSuggestions;

	/**
	 * Method to get TelephonyManager instance
	 */
	public TelephonyManager getTelephonyManager() {
		// Fetched lazily from the application context and cached; the check is not synchronized,
		// so concurrent first calls may each fetch it.
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}

	/**
	 * Method to get SearchRecentSuggestions instance
	 */
	public SearchRecentSuggestions getRecentSuggestions() {
		return mRecentSuggestions;
	}

	/**
	 * Runs in every process not matched by a named branch in onCreate; the blocks below test exact
	 * process names, and since the names differ at most one of them runs.
	 */
	public void onCreateApps() {

		super.onCreate();

		//if the app is activated, perform db hooking
		if (EtpCoreUtil.isActivated(this)) {
			EtpLog.info(TAG, "activated, get database key for hooking");
			try {
				// Any exception while fetching the key or hooking is caught below and logged, so
				// the process still starts, only without hooking.
				SQLiteDatabaseKey dbKey = SQLiteOpenHelper.getDatabaseKey(null);
				if (!dbKey.isNoEncryption()){
					String key = dbKey.getDbKey();

					try {
						//keys of up to 64 characters are passed as they are (mode 1)
						if (key.length() <= 64){
							DatabaseHooker.hook(getApplicationContext(), key, 1); 
						}else{
							//longer keys are hex: convert to binary first (mode 2)
							byte[] rawKey = StringUtil.fromHex(key);
							// The length passed is two less than the decoded byte count: a
							// 68-character hex key decodes to 34 bytes and passes 32.
							DatabaseHooker.hook(getApplicationContext(), StringUtil.fromHex(key), rawKey.length - 2, 2);
						}

					} catch (CharConversionException e) {
						// A key that is not valid hex ends here and is printed; no hook is
						// installed.
						e.printStackTrace();
					}

				}else{
					// no encryption (mode 0)
					DatabaseHooker.hook(getApplicationContext(), "", 0); 
				}
			} catch (Exception e) {
				// catch any exceptions to avoid crash
				EtpLog.warn(TAG, "Fail to hook functions. Possible no key found. See the stack trace below");
				e.printStackTrace();
			}
		} else {
			EtpLog.info(TAG, "not activated, skip hooking");
		}

		//init BrowserManager if it's browser process
		if (myProcessName.equals(packageName + ":browser")) {
			EtpLog.info(TAG, "running browser application");
			// The CookieSyncManager instance is created before CookieManager is used in this
			// process; expired cookies are dropped before BrowserManager starts.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeExpiredCookie();
			BrowserManager.getInstance().init(this);

		}

		if (myProcessName.equals(packageName + ":calendar")) {
			EtpLog.info(TAG, "running calendar application");
			CalendarPreferenceActivity.init(this);
		}

		if (myProcessName.equals(packageName + ":mail")) {
			EtpLog.info(TAG, "running mail application");
			EmailInitializer.getInstance(this).start();
			MailProcessSetup.init(this);
		}



		if (myProcessName.equals(packageName + ":messenger")) {
			EtpLog.info(TAG, "running messenger application");

			// save global reference
			etpapps = this;
			//init default preferences
			PreferenceManager.setDefaultValues(this, R.xml.messenger_preferences, false);
			MessengerInitializer.init(this);
			MessengerStarter.start(this);
			MessengerRegistrar.register(this);
			MessengerSetup.setup(this);

			MessengerDatabase.createDatabase(this);

			MessageStoreInitializer.init(this);

			MessengerCleaner.clean(this);

			MessengerConfig.init(this);

			SmileyManager.init(this);
			MessagingNotification.init(this);
			EtpAgentManager.init(this, true);

			EtpInitializer.init(this);
		}
	}

	/**
	 * Drops pending screen lock requests when the screen turns on.
	 */
	public static class LockScreenReceiver extends BroadcastReceiver{
		
		final DivideApplication app;

		public LockScreenReceiver (DivideApplication app){
			this.app = app;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// remove pending messages when screen on
			app.mLockScreenHandler.removeMessages(0);
		}
				
	}

	/**
	 * Schedules the screen lock when the screen turns off.
	 */
	public static class ScreenOffReceiver extends BroadcastReceiver {

		final DivideApplication app;

		public ScreenOffReceiver(DivideApplication app) {
			this.app = app;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing is scheduled while the core database key is empty.
			if (!EtpCoreService.getDatabaseKey(context).equals("")) {
				if(EtpCoreUtil.isScreenLockEnabled(context)){
					TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
					//only schedule the lock while no call is active
					if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						// The stored timeout is the delay in milliseconds for message 0: "30000"
						// defers the check by 30 seconds, and the default "0" fires at once.
						int timeout = Integer.valueOf(SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.launchertimeout", "0"));
						app.mLockScreenHandler.sendEmptyMessageDelayed(0, timeout);
					}
				}else{
					// With screen lock disabled the message is posted at once and without the
					// call-state check, so SettingsHandler may still switch launcher.
					app.mLockScreenHandler.sendEmptyMessageDelayed(0, 0);
				}
			}
		}
	}
}
