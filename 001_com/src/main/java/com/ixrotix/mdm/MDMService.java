/*
 * Bound service through which one registered client app manages this device's account activation.
 * Apart from register, each API method first checks that the device is registered and that the
 * caller's package name plus the SHA-256 hex of its first signing certificate matches the stored
 * registration. Only then does it write MDMPreferences, read settings, or start an activity or
 * service. Outcomes are posted as integer codes to the handler, with -102 when nothing is
 * registered and -104 when another client holds the registration. Caller identity comes from
 * Binder.getCallingUid, so these checks identify the client only on the thread serving its binder
 * call.
 */
package com.ixrotix.mdm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.util.Log;

import com.ixrotix.service.config.LauncherSettings;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.ServiceNames;
import ixrotix.data.SettingsStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MDMService extends Service {

	/*-------------------------------------------------
     * Bind Service Callback
     *
     *-------------------------------------------------*/

    @Override
    public IBinder onBind(Intent intent) {
        MDMService.instance = this;
        Log.d("MDM - MDMService", "onBind");
        // Every client gets the same binder object.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MDM - MDMService", "onCreate()");
        // The application context is kept for all registration, preference and settings calls, so
        // the API methods rely on onCreate having run first.
        context = this.getApplicationContext();
        MDMService.instance = this;
        Log.d("MDM - MDMService", "Instance null? " + (MDMService.instance == null ? "null" : "NOT null") );
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MDM - MDMService", "onUnbind");
        // Returning true asks the system to call onRebind when new clients bind after all earlier
        // ones have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i("MDM - MDMService", "onDestory");
        super.onDestroy();
    }


    /*-------------------------------------------------
     * Misc Functions
     *
     *-------------------------------------------------*/

    private String getCallerPackageName() {

        String callerId = "";
		// Inside an incoming binder call this is the client's uid; on any other thread it is this
		// process's own uid.
		final int uid = Binder.getCallingUid();

        // The PackageManager is cached in a static field that all three helpers share and fill on
        // first use.
        if (packageManager == null) {
        	packageManager = getPackageManager();
        }
        try {
        	// Only the first package listed for the uid is used, so apps sharing a uid resolve to
        	// whichever package comes first.
        	callerId = packageManager.getPackageInfo(packageManager.getPackagesForUid(uid)[0], 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package cannot be found, the empty string set above is returned.
			e.printStackTrace();
		}

        return callerId;
	}

    private String getCallerAppName() {

        if (packageManager == null) {
        	packageManager = getPackageManager();
        }

        ApplicationInfo applicationInformation = null;
		try {
			applicationInformation = packageManager.getApplicationInfo(getCallerPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The label is the caller app's display name, or "" when its application info was not
		// found.
		String callerName = (applicationInformation != null) ?
				(String) packageManager.getApplicationLabel(applicationInformation) : "";

        Log.d("MDM - MDMService", "CallerAppName: "+callerName);

        return callerName;
	}

    // Return the hex SHA-256 digest of an input string
    private String sha256Hex(String input) {
    	String result = "";

    	MessageDigest md;
    	try {
    	  md = MessageDigest.getInstance("SHA-256");
    	} catch (NoSuchAlgorithmException e) {
    	  return result;
    	}

    	md.update(input.getBytes());
    	byte byteData[] = md.digest();

    	StringBuffer hexString = new StringBuffer();
    	for (int i = 0; i < byteData.length; i++) {
    	  hexString.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
    	}

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++){
            // Each digest byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters: byte -1 gives 0xff & -1 = 255, "ff"; byte 10 gives "a", padded to "0a".
            String hex = Integer.toHexString(0xff & byteData[i]);
            if(hex.length() == 1) sb.append('0');
            sb.append(hex);
        }

        result = sb.toString();

    	return result;
    }

    /**
     * Hashes the caller's first signing certificate in its Signature.toCharsString form; together
     * with the package name, this is the identity every checked API method compares with the
     * stored registration.
     */
    private String getSignatureHash() {

		String packageName = getCallerPackageName();

        if (packageManager == null) {
        	packageManager = getPackageManager();
        }
        PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sha256Hex(packageInfo.signatures[0].toCharsString());
    }

    /**
     * Returns whether LauncherSettings has an account type set, but only for the registered
     * client, posting 20 on that path; otherwise it posts -104 or -102 and returns false. The
     * query methods below call this after their own identical checks, so a successful query posts
     * 20 before its own code.
     */
    final boolean isActivated() {

    	MDMRegistration reg = new MDMRegistration();
    	boolean result = false;

	    if (reg.isRegistered(context)) {
	    	// The compared value is the package name followed directly by the 64 hex digits, with
	    	// no separator.
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    		LauncherSettings ls = new LauncherSettings(context);
	    		handler.sendEmptyMessage(20);
	    		result = ls.isAccountTypeSet();
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return result;
    }


	/*-------------------------------------------------
     * MDM Service APIs
     *
     *-------------------------------------------------*/

    final void register() {

    	// Registration only starts when no client is registered yet; any later call, even from the
    	// same client, posts -104.
    	MDMRegistration reg = new MDMRegistration();

    	if (! reg.isRegistered(context)) {
    		// The caller's name and hash are taken here on the binder thread, before the work
    		// moves to RegistrationThread, where getCallingUid would no longer give the client's
    		// uid; register returns before that thread finishes.
    		String callerName = getCallerPackageName();
    		String callerSignature = getSignatureHash();

    		new RegistrationThread(this, reg, callerName, callerSignature).start();

    	} else {
    		Log.i("MDM - MDMService", "This device is registered by an MDM client already");
    		handler.sendEmptyMessage(-104);
    	}
    }

    final void deactivate() {
    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {

	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    		// These calls repeat the registration and signature checks, so they must run
	    		// before clearSignature below, and each posts its own code (8, 10 and 4) before
	    		// 18. Both accounts are blanked with port 0, SSL on, invalid certificates refused
	    		// and call log sync on.
	    		saveExchangeAccount("", "", "", "", 0, "", true, false, true);
	    		saveLotusTravelerAccount("", "", "", "", 0, "", true, false, true);
	    		enableActivation();

	    		MDMPreferences mdmPref = new MDMPreferences(context);
	    		// The account type is cleared after the two saves, since each save sets it to its
	    		// own kind.
	    		mdmPref.putString2("com.ixrotix.mdm.activation_ac_type", "");
	    		reg.clearSignature(context);

	    		handler.sendEmptyMessage(18);
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

    final void enableActivation() {
    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    		MDMPreferences mdmPref = new MDMPreferences(context);
	    		mdmPref.putBoolean2("com.ixrotix.mdm.activation_enable", true);

	    		handler.sendEmptyMessage(4);
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

    final void disableActivation() {
    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    		MDMPreferences mdmPref = new MDMPreferences(context);
	    		mdmPref.putBoolean2("com.ixrotix.mdm.activation_enable", false);
	    		mdmPref.putString2("com.ixrotix.mdm.client_app_name", getCallerAppName());

	    		handler.sendEmptyMessage(6);
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

    final void activateGeneric(
    		String accountEmail,
    	    String accountPassword,
    	    String serverAddress,
    	    String domain,
    	    int port,
    	    String mailProtocol,
    	    boolean requireSSL,
    	    boolean allowSSLInvalidCertificate,
    	    boolean syncCallLog
    	) {

    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    		// The account is stored through saveExchangeAccount, which repeats the checks and
	    		// posts 8 before the installer is opened.
	    		saveExchangeAccount(
	        			accountEmail,
	        		    accountPassword,
	        		    serverAddress,
	        		    domain,
	        		    port,
	        		    mailProtocol,
	        		    requireSSL,
	        		    allowSSLInvalidCertificate,
	        		    syncCallLog
	    		);

	    		// go to installer to activate
	    		Intent intent = new Intent();
	        	// The installer entry activity is addressed in the package named by
	        	// ServiceNames.primaryName, and the extra marks the launch as coming from this
	        	// service.
	        	intent.setClassName(appPackageName, "com.ixrotix.app.installer.Entrance");
	        	intent.putExtra("com.ixrotix.mdm.is_coming_from_mdm", true);
	            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service,
	            // which has no task of its own.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);

	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

    final void saveExchangeAccount(
    		String accountEmail,
    	    String accountPassword,
    	    String serverAddress,
    	    String domain,
    	    int port,
    	    String mailProtocol,
    	    boolean requireSSL,
    	    boolean allowSSLInvalidCertificate,
    	    boolean syncCallLog
    	) {

    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    		MDMPreferences mdmPref = new MDMPreferences(context);
	    		// Both account kinds share the activation_ac_type key, so the last save decides
	    		// the type: this overwrites LOTUS_TRAVELER, and the Lotus save overwrites
	    		// EXCHANGE.
	    		mdmPref.putString2("com.ixrotix.mdm.activation_ac_type", "EXCHANGE");
	    		mdmPref.putBoolean2("com.ixrotix.mdm.activation_calllog", syncCallLog);
	    		mdmPref.putString2("com.ixrotix.mdm.activation_exchange_email", accountEmail);
	    		mdmPref.putString2("com.ixrotix.mdm.activation_exchange_password", accountPassword);
	    		mdmPref.putString2("com.ixrotix.mdm.activation_exchange_server", serverAddress);
	    		mdmPref.putString2("com.ixrotix.mdm.activation_exchange_domain", domain);
	    		// The sixth argument, named mailProtocol here, is stored under the exchange
	    		// username key.
	    		mdmPref.putString2("com.ixrotix.mdm.activation_exchange_username", mailProtocol);
	    		mdmPref.putInt2("com.ixrotix.mdm.activation_exchange_port", port);
	    		mdmPref.putBoolean2("com.ixrotix.mdm.activation_exchange_ssl", requireSSL);
	    		mdmPref.putBoolean2("com.ixrotix.mdm.activation_exchange_all_ssl", allowSSLInvalidCertificate);

	    		handler.sendEmptyMessage(8);
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }


    final void activateLotusTraveler(
    		String accountEmail,
    	    String accountPassword,
    	    String serverAddress,
    	    String serverPath,
    	    int port,
    	    String username,
    	    boolean requireSsl,
    	    boolean allowSslInvalidCertificate,
    	    boolean syncCallLog
    	) {

    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    		// Same flow as activateGeneric, storing through saveLotusTravelerAccount, which
	    		// posts 10.
	    		saveLotusTravelerAccount(
	        			accountEmail,
	        		    accountPassword,
	        		    serverAddress,
	        		    serverPath,
	        		    port,
	        		    username,
	        		    requireSsl,
	        		    allowSslInvalidCertificate,
	        		    syncCallLog
	    		);

	    		// go to installer to activate
	    		Intent intent = new Intent();
	        	intent.setClassName(appPackageName, "com.ixrotix.app.installer.Entrance");
	        	intent.putExtra("com.ixrotix.mdm.is_coming_from_mdm", true);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);

	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

    final void saveLotusTravelerAccount(
    		String accountEmail,
    	    String accountPassword,
    	    String serverAddress,
    	    String serverPath,
    	    int port,
    	    String username,
    	    boolean requireSsl,
    	    boolean allowSslInvalidCertificate,
    	    boolean syncCallLog
    	) {

    	MDMRegistration reg = new MDMRegistration();

    	if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    	    MDMPreferences mdmPref = new MDMPreferences(context);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ac_type", "LOTUS_TRAVELER");
	    	    mdmPref.putBoolean2("com.ixrotix.mdm.activation_calllog", syncCallLog);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ln_email", accountEmail);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ln_password", accountPassword);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ln_server", serverAddress);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ln_server_path", serverPath);
	    	    mdmPref.putString2("com.ixrotix.mdm.activation_ln_username", username);
	    	    mdmPref.putInt2("com.ixrotix.mdm.activation_ln_port", port);
	    	    mdmPref.putBoolean2("com.ixrotix.mdm.activation_ln_ssl", requireSsl);
	    	    mdmPref.putBoolean2("com.ixrotix.mdm.activation_ln_all_ssl", allowSslInvalidCertificate);

	    		handler.sendEmptyMessage(10);
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
    	} else {
    		Log.i("MDM - MDMService", "Sorry, please register first");
    		handler.sendEmptyMessage(-102);
    	}
    }

	final String getClientInfo() {
    	MDMRegistration reg = new MDMRegistration();
    	String result = "";

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

		    	// isActivated repeats the checks and posts 20 first; on success the returned value
		    	// is the account email from LauncherSettings, otherwise it is "".
		    	if (isActivated()) {
		    		LauncherSettings ls = new LauncherSettings(context);
		    		result = ls.getAccountEmail();
		    		handler.sendEmptyMessage(22);
		    	} else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(23);
		    	}
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return result;
    }

	final String getServerAddress() {
    	MDMRegistration reg = new MDMRegistration();
    	String result = "";

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    	    if (isActivated()) {
	    	    	// Returns "" when the device is not activated or when no address is stored.
	    	    	result = SettingsStore.getString(context, "com.ixrotix.mdm.server_address", "");
	    	    	handler.sendEmptyMessage(26);
	    	    }
	    	    else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(27);
	    	    }
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return result;
    }

	final int getServerPort() {
    	MDMRegistration reg = new MDMRegistration();
    	int result = -1;

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    	    if (isActivated()) {
	    	    	// The port is stored as a string. -1 is returned when the device is not
	    	    	// activated or the port is unset, and a stored value that is not a decimal
	    	    	// integer makes parseInt throw NumberFormatException.
	    	    	result = Integer.parseInt(SettingsStore.getString(context, "com.ixrotix.mdm.server_port", "-1"));
	    	    	handler.sendEmptyMessage(28);
	    	    }
	    	    else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(29);
	    	    }
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return result;
    }

	final String getHostType() {
    	MDMRegistration reg = new MDMRegistration();
    	String result = "";

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {

	    	    if (isActivated()) {
	    	    	// The host type comes from the static ExceptionHandler rather than from stored
	    	    	// settings.
	    	    	result = ExceptionHandler.getHostType();
	    	    	handler.sendEmptyMessage(24);
	    	    }
	    	    else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(25);
	    	    }
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return result;
    }

	final String getUuid() {
    	MDMRegistration reg = new MDMRegistration();
    	String uuid = "";

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    	    if (isActivated()) {
	    	    	uuid = SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_uuid", "");
	    	    	// Code 32 is posted when the stored UUID is empty and 33 when one is present;
	    	    	// the not-activated code 25 below is the same one getHostType posts.
	    	    	if (TextUtils.isEmpty(uuid)) handler.sendEmptyMessage(32);
	    	    	else handler.sendEmptyMessage(33);
	    	    }
	    	    else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(25);
	    	    }
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }

	    return uuid;
    }

	final void sendActionJson(String actionJson) {
    	MDMRegistration reg = new MDMRegistration();

	    if (reg.isRegistered(context)) {
	    	if (reg.matchesSignature(context, getCallerPackageName() + getSignatureHash())) {
	    	    if (isActivated()) {
	    	    	Log.i("MDM - MDMService", "send boardcast now");
	    	    	Intent intent = new Intent();
	    	    	// The JSON is sent by startService to an explicit component in the primary
	    	    	// package, with a fixed action and the JSON as an extra; code 30 is posted
	    	    	// once the start request is made.
	    	    	intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAgentService"));
	    	    	intent.setAction("com.ixrotix.service.MDM_SERVICE_ACTION");
	    	    	intent.putExtra("com.ixrotix.mdm.action_json", actionJson);
	    			startService(intent);
	    	    	Log.i("MDM - MDMService", "send boardcast done");
	    	    	handler.sendEmptyMessage(30);
	    	    }
	    	    else {
		    		Log.i("MDM - MDMService", "This device is not activated");
		    		handler.sendEmptyMessage(31);
	    	    }
	    	} else {
	    		Log.i("MDM - MDMService", "This device is registered by another MDM client already");
	    		handler.sendEmptyMessage(-104);
	    	}
	    } else {
	    	Log.i("MDM - MDMService", "Sorry, please register first");
	    	handler.sendEmptyMessage(-102);
	    }
    }


	/**
	 * Static reference to the service, set in onCreate and onBind and visible to the rest of the
	 * package.
	 */
	static MDMService instance;
	private static PackageManager packageManager;

	// The remote service stub
	private final MDMStub binder = new MDMServiceBinder(this);

	Context context;

	/**
	 * All status codes posted by the API methods go to this handler, which is built with a
	 * reference to the service.
	 */
	final Handler handler = new BroadcastHandler(this);

	/**
	 * RemoteCallbackList drops a registered callback when its process dies.
	 */
	RemoteCallbackList callbacks = new RemoteCallbackList();

	private static final String appPackageName = ServiceNames.primaryName;

    public static MDMCallback getCallback() {
		return callback;
	}

	/**
	 * A single ProcessCallback per process, created at class load and returned by getCallback.
	 */
	private static final MDMCallbackStub callback = new ProcessCallback();

}
