/*
 * Typed getters and setters for app settings, all kept in one SecureSharedPreferences file named
 * "core". Every read and write goes through a CachedPreferences wrapper. Both objects are static,
 * so every AppPreferences instance in the process shares them, and the first constructor call
 * creates them. Each getter supplies its own default for a missing key, such as "not_activated"
 * for the activation step. reset() replaces both shared objects, and other instances then use the
 * new ones as well.
 */
package com.ixrotix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.StringUtil;

import java.security.SecureRandom;

public class AppPreferences {

    /**
     * The application context is kept rather than the caller's, so an instance does not hold on to
     * a short-lived activity or service.
     */
    Context context;
    final String defaultLauncherKey = "default_launcher";
    final String defaultCalllogKey = "default_calllog";
    final String activationStepKey = "activation_step";
    final String deviceIdKey = "device_id";
    final String phoneImsiKey = "phone_imsi";
    final String needWipeKey = "need_wipe";
    final String wipeReasonKey = "wipe_reason";
    final String enableDoubleTapKey = "enable_double_tap";
    final String enableTimeoutShowScreenlockKey = "enable_timeout_show_screenlock";
    final String accountTypeKey = "account_type";
    final String simWipePolicyKey = "sim_wipe_policy";
    final String animationEnabledKey = "animation_enabled";
    final String noRoamingDataKey = "no_roaming_data";
    final String personalScreenTimeoutKey = "personal_screen_timeout";
    final String autoDownloadUpdateKey = "auto_download_update";
    final String forceUpdateKey = "force_update";
    final String encryptedDbKeyByScreenlockKey = "encrypted_db_key_by_screenlock";
    final String encryptedDbKeyByPublickeyKey = "encrypted_db_key_by_publickey";
    final String screenlockHashedPasswordKey = "screenlock_hashed_password";
    final String screenlockSaltKey = "screenlock_salt";
    final String screenlockTypeKey = "screenlock_type";
    final String screenlockMaxFailKey = "screenlock_max_fail";
    /**
     * Static and shared by all instances; it is created once on first construction and replaced
     * only by reset().
     */
    static SharedPreferences preferences;
    /**
     * Wraps the shared preferences and is built with the first AppPreferences instance; every
     * getter and setter here reads or writes through it.
     */
    static CachedPreferences preferenceEditor;

    public AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        // Because of the null checks, only the first construction in the process opens the file;
        // later instances reuse it whatever context they pass.
        if (preferences == null) {
            preferences = new SecureSharedPreferences(this.context, "core", 0);
        }
        if (preferenceEditor == null) {
            preferenceEditor = new CachedPreferences(this, preferences);
        }
    }

    /**
     * True only when the stored step equals "finished"; a device with no stored step reads as
     * "not_activated" and so is not activated.
     */
    public boolean isActivated() {
        return getActivationStep().equals(ActivationSteps.stepFinished);
    }

    public String getActivationStep() {
        return preferenceEditor.getString("activation_step", ActivationSteps.stepNotActivated);
    }

    public void setActivationStep(String activationStep) {
        preferenceEditor.putString3("activation_step", activationStep);
    }

    public String getDefaultLauncher() {
        return preferenceEditor.getString("default_launcher", "");
    }

    public void setDefaultLauncher(String defaultLauncher) {
        preferenceEditor.putString3("default_launcher", defaultLauncher);
    }

    /**
     * Reads false when the key was never written.
     */
    public boolean needsWipe() {
        return preferenceEditor.getBoolean("need_wipe", false);
    }

    public String getDefaultCalllog() {
        return preferenceEditor.getString("default_calllog", "");
    }

    public void setDefaultCalllog(String defaultCalllog) {
        preferenceEditor.putString3("default_calllog", defaultCalllog);
    }

    public String getDeviceId() {
        return preferenceEditor.getString("device_id", "");
    }

    public void setDeviceId(String deviceId) {
        preferenceEditor.putString3("device_id", deviceId);
    }

    public String getWipeReason() {
        return preferenceEditor.getString("wipe_reason", "");
    }

    public void setWipeReason(String wipeReason) {
        preferenceEditor.putString3("wipe_reason", wipeReason);
    }

    /**
     * Double tap counts as enabled unless false has been stored, because the default is true.
     */
    public boolean isEnableDoubleTap() {
        return preferenceEditor.getBoolean("enable_double_tap", true);
    }

    public void setEnableDoubleTap(boolean enableDoubleTap) {
        preferenceEditor.putBoolean3("enable_double_tap", Boolean.valueOf(enableDoubleTap));
    }

    /**
     * Example: if the key holds a value of another type, getString throws ClassCastException; the
     * method then writes "CURRENT" over it and returns "CURRENT", so the next call reads a string.
     */
    public String getEnableTimeoutShowScreenlock() {
        String enableTimeoutShowScreenlock = "CURRENT";
        try {
            enableTimeoutShowScreenlock = preferenceEditor.getString("enable_timeout_show_screenlock", "CURRENT");
        } catch (ClassCastException e) {
            // A value stored with another type is replaced by the default
            e.printStackTrace();
            preferenceEditor.putString3("enable_timeout_show_screenlock", "CURRENT");
        }
        return enableTimeoutShowScreenlock;
    }

    public void setEnableTimeoutShowScreenlock(String enableTimeoutShowScreenlock) {
        preferenceEditor.putString3("enable_timeout_show_screenlock", enableTimeoutShowScreenlock);
    }

    /**
     * Reads the subscriber ID through TelephonyManager, which the platform allows only with
     * phone-state permission, and stores it under "phone_imsi" without checking it.
     */
    public void savePhoneImsi() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();
        preferenceEditor.putString3("phone_imsi", subscriberId);
    }

    /**
     * clearAll runs on the old editor before both shared objects are replaced; afterwards every
     * instance, not just this one, uses the new ones.
     */
    public void reset() {
        preferenceEditor.clearAll();
        preferences = new SecureSharedPreferences(context, "core", 0);
        preferenceEditor = new CachedPreferences(this, preferences);
    }

    public String getEncryptedDbKeyByScreenlock() {
        return preferenceEditor.getString("encrypted_db_key_by_screenlock", "");
    }

    public void setEncryptedDbKeyByScreenlock(String encryptedDbKeyByScreenlock) {
        preferenceEditor.putString3("encrypted_db_key_by_screenlock", encryptedDbKeyByScreenlock);
    }

    public void setEncryptedDbKeyByPublickey(String encryptedDbKeyByPublickey) {
        preferenceEditor.putString3("encrypted_db_key_by_publickey", encryptedDbKeyByPublickey);
    }

    public String getScreenlockHashedPassword() {
        return preferenceEditor.getString("screenlock_hashed_password", "");
    }

    /**
     * After the hash is stored, LockCredentialStore.clearCache() is called on every write, even
     * when the value is unchanged.
     */
    public void setScreenlockHashedPassword(String screenlockHashedPassword) {
        preferenceEditor.putString3("screenlock_hashed_password", screenlockHashedPassword);
        LockCredentialStore.clearCache();
    }

    public String getScreenlockSalt() {
        return preferenceEditor.getString("screenlock_salt", "");
    }

    /**
     * Draws 32 bytes from SecureRandom, hex-encodes them with StringUtil.toHex and stores the
     * text; each call replaces any previous salt.
     */
    public void generateScreenlockSalt() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String salt = StringUtil.toHex(bytes);
        preferenceEditor.putString3("screenlock_salt", salt);
    }

    /**
     * Returns "none" when no screen lock type has been stored.
     */
    public String getScreenlockType() {
        return preferenceEditor.getString("screenlock_type", "none");
    }

    public void setScreenlockType(String screenlockType) {
        preferenceEditor.putString3("screenlock_type", screenlockType);
    }

    /**
     * The limit is kept as a string with default "10", so callers have to parse it themselves.
     */
    public String getScreenlockMaxFail() {
        return preferenceEditor.getString("screenlock_max_fail", "10");
    }

    public void setScreenlockMaxFail(String screenlockMaxFailCount) {
        preferenceEditor.putString3("screenlock_max_fail", screenlockMaxFailCount);
    }

    /**
     * Whether the database key may be kept in the platform's secure storage when it has one. On by
     * default; SecureStorage.isAvailable decides whether it is used.
     */
    public boolean isSecureStorageEnabled() {
        return preferenceEditor.getBoolean("secure_storage_enabled", true);
    }

    /**
     * Forced updates are off by default, while automatic downloads below default to on.
     */
    public boolean isForceUpdate() {
        return preferenceEditor.getBoolean("force_update", false);
    }

    public void setForceUpdate(boolean forceUpdate) {
        preferenceEditor.putBoolean3("force_update", Boolean.valueOf(forceUpdate));
    }

    public boolean isAutoDownloadUpdate() {
        return preferenceEditor.getBoolean("auto_download_update", true);
    }

    public void setAutoDownloadUpdate(boolean autoDownloadUpdate) {
        preferenceEditor.putBoolean3("auto_download_update", Boolean.valueOf(autoDownloadUpdate));
    }

    public String getAccountType() {
        return preferenceEditor.getString("account_type", "");
    }

    public void setAccountType(String accountType) {
        preferenceEditor.putString3("account_type", accountType);
    }

    public void setSimWipePolicy(boolean enableSimWipe) {
        preferenceEditor.putBoolean3("sim_wipe_policy", Boolean.valueOf(enableSimWipe));
    }

    public boolean isAnimationEnabled() {
        return preferenceEditor.getBoolean("animation_enabled", true);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        preferenceEditor.putBoolean3("animation_enabled", Boolean.valueOf(animationEnabled));
    }

    /**
     * Defaults to true, like the animation and double-tap settings.
     */
    public boolean isNoRoamingData() {
        return preferenceEditor.getBoolean("no_roaming_data", true);
    }

    public void setNoRoamingData(boolean noRoamingData) {
        preferenceEditor.putBoolean3("no_roaming_data", Boolean.valueOf(noRoamingData));
    }

    /**
     * Returns -1 until a timeout has been saved; ScreenTimeoutObserver stores the system
     * screen_off_timeout value here.
     */
    public int getPersonalScreenTimeout() {
        return preferenceEditor.getInt("personal_screen_timeout", -1);
    }

    public void setPersonalScreenTimeout(int screenTimeout) {
        preferenceEditor.putInt3("personal_screen_timeout", Integer.valueOf(screenTimeout));
    }
}
