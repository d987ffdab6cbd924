/*
 * Runs as a sticky foreground service and keeps process-wide static state: the database key, the
 * screen-unlocked flag and the cached default call log and launcher names. On creation it
 * broadcasts backup-key requests and watches the screen-off timeout setting. getDatabaseKey looks
 * for the key in the enterprise secure store first, then in preferences when no screen lock is
 * set. startAndBindCoreService starts the core service only once it has a non-empty key.
 * setScreenUnlocked switches enterprise limits and timeouts around the lock and unlock broadcasts.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;

import com.ixrotix.android.os.DivideConstants;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.screenlock.ScreenLock;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class EtpCoreService extends Service {

	/**
	 * An empty string means no key is cached. getDatabaseKey returns any other value at once, and
	 * clearCachedState resets it.
	 */
	private static String databaseKey = "";
	private static boolean screenUnlocked = false;

	/**
	 * Null means not yet loaded. The getters read preferences once and keep the result until a
	 * setter or clearCachedState changes it.
	 */
	private static String cachedDefaultCalllog = null;
	private static String cachedDefaultLauncher = null;

	/**
	 * While this is non-null, startAndBindCoreService neither starts nor binds.
	 */
	static IEtpCoreService coreService;
	public static AtomicInteger startIdCounter =  new AtomicInteger(0);
	/**
	 * One static connection, so every bind from startAndBindCoreService shares the same callbacks.
	 */
	private static ServiceConnection coreConnection = new CoreServiceConnection();
	private ScreenTimeoutObserver screenTimeoutObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		EtpLog.debug("EtpCoreService", "onCreate()");
		// Promotes the service to the foreground with notification id 1, which carries only a
		// small icon.
		startForeground(1, new Notification.Builder(this).setSmallIcon(Drawables.notificationIcon).build());
		requestBackupKeys();
		registerScreenTimeoutObserver(this);
	}

	private void registerScreenTimeoutObserver(Context context){
		ContentResolver cr = context.getContentResolver();
		screenTimeoutObserver = new ScreenTimeoutObserver(this);
		// Watches only the exact screen-off timeout URI, not its descendants. onDestroy
		// unregisters the observer.
		cr.registerContentObserver(
				Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), false, screenTimeoutObserver);
	}

	private void requestBackupKeys(){
		Intent restoreIntent = new Intent("com.ixrotix.intent.action.REQUEST_BACKUP_KEY");
		sendBroadcast(restoreIntent);
		Intent startBackupEx = new Intent("com.ixrotix.intent.action.START_KEYBACKUP_THREAD");
		sendBroadcast(startBackupEx);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	EtpLog.info("EtpCoreService", "onStartCommand() Received start id " + startId + "flags "+ flags + " : " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenTimeoutObserver != null) {
			getContentResolver().unregisterContentObserver(screenTimeoutObserver);
			screenTimeoutObserver = null;
		}
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "onDestroy()");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
		EtpLog.debug("EtpCoreService", "***********************************************************");
	}

    @Override
    public IBinder onBind(Intent intent) {
		// Each bind returns a new stub that wraps this service instance.
		return new CoreServiceStub(this);
    }

	public static String getDatabaseKey(Context context){

		if (!databaseKey.equals("")) return databaseKey;

		AppPreferences agent = new AppPreferences(context);

		// The secure store is used only when the enterprise proxy is available and secure storage
		// is enabled. The raw bytes are hex-encoded before caching.
		if (EnterpriseProxy.isAvailable(context) && agent.isSecureStorageEnabled()){
			byte[] rawKey = EnterpriseProxy.getData(context, "dbkey");
			if (rawKey != null){
				String tmpKey = StringUtil.toHex(rawKey);
				if (tmpKey != null && !tmpKey.equals("")){
					databaseKey = tmpKey;
					// Sent only when a key is newly cached here, not on the early return for an
					// already cached key.
					context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.database_unlock_completed"));
					return databaseKey;
				}
			}
		}

		// With no screen lock, the key comes from preferences. With any other lock type nothing is
		// loaded, and the cached empty value stays until setDatabaseKey supplies one.
		if (agent.getScreenlockType().equals("none")){
			databaseKey = agent.getEncryptedDbKeyByScreenlock();
			if (!databaseKey.equals("")) context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.database_unlock_completed"));
			return databaseKey;
		}
		return databaseKey;
	}

	public static void setDatabaseKey(String key){
		databaseKey = key;
	}

	public static boolean isScreenUnlocked(){
		return screenUnlocked;
	}

	public static void setScreenUnlocked(Context context, boolean unlocked){

		// A call with the current state returns at once, so limits, key storage and broadcasts
		// change only on a real transition.
		if (unlocked == screenUnlocked) return;

		if (EnterpriseProxy.isAvailable(context)){
			if (unlocked){
				// Unlocking passes MODE_FIRST then MODE_SECOND, and locking passes them in
				// reverse. The timeout calls below follow the same order.
				EnterpriseProxy.setLimits(context, DivideConstants.MODE_FIRST, DivideConstants.MODE_SECOND);
			}
			else EnterpriseProxy.setLimits(context, DivideConstants.MODE_SECOND, DivideConstants.MODE_FIRST);
		}

		// The flag is updated before the broadcasts, so receivers that call isScreenUnlocked
		// already see the new state.
		screenUnlocked = unlocked;

		// Called with an empty key on both lock and unlock.
		EtpCoreUtil.storeDbKey(context, "");

		if (screenUnlocked){
			broadcastScreenUnlock(context);
		}
		else {
			broadcastScreenLock(context);
		}

		if (EnterpriseProxy.isAvailable(context)){
			if (unlocked){
				EnterpriseProxy.setTimeouts(context, DivideConstants.MODE_FIRST, DivideConstants.MODE_SECOND);
			}
			else EnterpriseProxy.setTimeouts(context, DivideConstants.MODE_SECOND, DivideConstants.MODE_FIRST);
		}
	}

	/**
	 * Persists through AppPreferences.setDefaultLauncher. getDefaultCalllog reads it back through
	 * getDefaultLauncher, so the pair round-trips.
	 */
	public static void setDefaultCalllog(Context context, String calllog){
		cachedDefaultCalllog = calllog;
		new AppPreferences(context).setDefaultLauncher(cachedDefaultCalllog);
	}

	/**
	 * Loads through AppPreferences.getDefaultCalllog, which setDefaultLauncher writes.
	 */
	public static String getDefaultLauncher(Context context){
		if (cachedDefaultLauncher == null){
			cachedDefaultLauncher = new AppPreferences(context).getDefaultCalllog();
		}
		return cachedDefaultLauncher;
	}

	public static String getDefaultCalllog(Context context){
		if (cachedDefaultCalllog == null){
			cachedDefaultCalllog = new AppPreferences(context).getDefaultLauncher();
		}
		return cachedDefaultCalllog;
	}

	/**
	 * Returns every cached value to its unloaded state, so the getters read preferences again and
	 * getDatabaseKey retries its lookups.
	 */
	public static void clearCachedState(){
		databaseKey = "";
		screenUnlocked = false;

		cachedDefaultCalllog = null;
		cachedDefaultLauncher = null;
	}

	public static void setDefaultLauncher(Context context, String launcher){
		cachedDefaultLauncher = launcher;
		new AppPreferences(context).setDefaultCalllog(cachedDefaultLauncher);
	}

	/**
	 * Synchronized on the class, so concurrent callers run the key lookup and the start one at a
	 * time.
	 */
	public static synchronized void startAndBindCoreService(Context context, boolean bind){
		// Avoid multiple bindings
		if (coreService == null){
			// Uses the application context, so the start and the binding are not tied to the
			// calling component.
			Context appContext = context.getApplicationContext();
			// Attempts for decryption
			String tmpKey = getDatabaseKey(appContext);
			// If a key is available, then it is OK to start our core service
			// Otherwise, do nothing
			if (tmpKey != null && !tmpKey.equals("")){
				// Targets the service by action within the package given by
				// ServiceNames.primaryName. Starting always happens, and binding only when
				// requested.
				Intent intent = new Intent("com.ixrotix.service.IEtpCoreService").setPackage(ixrotix.ServiceNames.primaryName);
				appContext.startService(intent);
				if (bind) appContext.bindService(intent, coreConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private static void broadcastScreenUnlock(Context context) {
    	EtpLog.info("EtpCoreService", "broadcastScreenUnlock");
        Intent intent = new Intent("com.ixrotix.app.launcher.UNLOCKED");
        context.sendBroadcast(intent);
	}

	private static void broadcastScreenLock(Context context) {
    	EtpLog.info("EtpCoreService", "broadcastScreenLock");
    	// Records the lock time in ScreenLock.lastActivityTime before the lock broadcast goes out.
    	ScreenLock.lastActivityTime = System.currentTimeMillis();
    	Intent intent = new Intent("com.ixrotix.app.launcher.LOCKED");
    	context.sendBroadcast(intent);
	}

}
