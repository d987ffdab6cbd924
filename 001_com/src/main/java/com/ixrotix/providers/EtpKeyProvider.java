/*
 * Serves the database key and a set of app settings to other components through a content
 * provider. login derives an AES key from the screen lock password with PBKDF2, decrypts the
 * stored database key, hands it to the core service, then restarts the app's processes and
 * announces the unlock. saveCredentials does the reverse encryption whenever the key or password
 * changes. query and update map an incoming name through keyMap to a SettingKey and read or write
 * the matching preference or service state. Both directions must use the same salt, iteration
 * count, password reversal and zero IV for a saved key to decrypt.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import com.ixrotix.app.core.activation.SetDefaultPermissions;
import com.ixrotix.app.core.activation.SetDefaultPermissionsFragment;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.IEtpCoreService;

import ixrotix.ics.CryptoUtil;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;
import ixrotix.util.Pbkdf2Util;
import ixrotix.util.PolicyChecks;
import ixrotix.util.ProcessUtils;
import ixrotix.util.StringUtil;

import java.io.CharConversionException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class EtpKeyProvider extends ContentProvider {

    /**
     * Maps names from PreferenceKeys to SettingKey constants. query and update look up every
     * selection or value key here, and a name missing from the map has no setting of its own.
     */
    static HashMap keyMap;

    static {
        keyMap = new HashMap();
        keyMap.put(PreferenceKeys.keyName, SettingKey.KEY);
        keyMap.put(PreferenceKeys.activatedName, SettingKey.ACTIVATED);
        keyMap.put(PreferenceKeys.etpModeName, SettingKey.IS_ETP_MODE);
        keyMap.put(PreferenceKeys.defaultLauncherName, SettingKey.DEFAULT_LAUNCHER);
        keyMap.put(PreferenceKeys.defaultCalllogName, SettingKey.DEFAULT_CALLLOG);
        keyMap.put(PreferenceKeys.screenlockName, SettingKey.SCREENLOCK);
        keyMap.put(PreferenceKeys.screenlockMaxFailName, SettingKey.SCREENLOCK_MAX_FAIL);
        keyMap.put(PreferenceKeys.autoDownloadUpdateName, SettingKey.AUTO_DOWNLOAD_UPDATE);
        keyMap.put(PreferenceKeys.restoreDbkeyCacheName, SettingKey.RESTORE_DBKEY_CACHE);
        keyMap.put(PreferenceKeys.simWipePolicyName, SettingKey.SIM_WIPE_POLICY);
        keyMap.put(PreferenceKeys.animationEnabledName, SettingKey.ANIMATION_ENABLED);
        keyMap.put(PreferenceKeys.noRoamingDataName, SettingKey.NO_ROAMING_DATA);
        keyMap.put(PreferenceKeys.isSystemComponentName, SettingKey.IS_SYSTEM_COMPONENT);
        keyMap.put(PreferenceKeys.mailDeviceIdName, SettingKey.DEVICE_ID);
        keyMap.put(PreferenceKeys.personalScreenTimeoutName, SettingKey.PERSONAL_SCREEN_TIMEOUT);
    }

    public static void login(Context context, String password, boolean isLocal, Intent intent) {

        EtpLog.info("EtpKeyProvider", "login");
        String dbKey = "";
        try {
            // An empty password means saveCredentials stored the key as plain hex, so that stored
            // string is used directly.
            if (!password.equals("")) {
                // decrypt the stored database key with a key derived from the screen lock password
                byte[] salt = StringUtil.fromHex(new AppPreferences(context).getScreenlockSalt());
                // The password is reversed and run through 1000 PBKDF2 rounds with the stored
                // salt, exactly as saveCredentials does; any difference yields a wrong key and a
                // BadPaddingException.
                byte[] userKey = Pbkdf2Util.pbkdf2(new StringBuffer(password).reverse().toString().getBytes(), salt, 1000);
                SecretKeySpec sks = new SecretKeySpec(userKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The IV is one cipher block of zeros, matching the IV used when encrypting.
                byte[] iv = new byte[cipher.getBlockSize()];
                for (int i = 0; i < iv.length; i++) iv[i] = 0;
                IvParameterSpec ips = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, sks, ips);
                byte[] decryptedKey = cipher.doFinal(StringUtil.fromHex(new AppPreferences(context).getEncryptedDbKeyByScreenlock()));
                // The key is converted back to hex, the form the core service and query callers
                // receive.
                dbKey = StringUtil.toHex(decryptedKey);
            } else {
                dbKey = new AppPreferences(context).getEncryptedDbKeyByScreenlock();
            }
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (CharConversionException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // An empty key means decryption failed or the stored key was empty, so the service is
        // never started without a usable key.
        if ("".equals(dbKey)) {
            EtpLog.info("EtpKeyProvider", "login failed: database key unavailable");
            return;
        }

        AppPreferences appPreferences = new AppPreferences(context);
        if (appPreferences.isActivated()) {

            AnalyticsTracker tracker = new AnalyticsTracker(context, EtpKeyProvider.class, AnalyticsTracker.flurryKeyPrimary);
            tracker.logEvent("login", "WhiteScreenLock");
            tracker.endFlurrySession();
        }

        // The key is set before the service starts and the processes restart, so they can open the
        // database.
        EtpCoreService.setDatabaseKey(dbKey);
        EtpCoreService.startAndBindCoreService(context, true);
        ProcessUtils.restartEtpProcesses(context);
        if(EnterpriseProxy.isAvailable(context)) {
            try {
                // The hex key is turned back into raw bytes for the enterprise store.
                EnterpriseProxy.setData(context, "dbkey", StringUtil.fromHex(dbKey));
            } catch (CharConversionException e) {
                e.printStackTrace();
            }
        }

        if (appPreferences.isActivated()) {

            EtpCoreUtil.setEtpMode(context, true);
        }
        // The unlock is broadcast directly, then sent again as the "realIntent" extra of a second
        // broadcast.
        Intent broadcast1 = new Intent("com.ixrotix.app.launcher.action.database_unlock_completed");
        context.sendBroadcast(broadcast1);
        Intent broadcast = new Intent("ixrotix.intent.action.SENDTHIRDPARTYBROADCAST");
        broadcast.putExtra("realIntent", broadcast1);
        context.sendBroadcast(broadcast);
        // Only a local login moves the user on: to the permission setup screen while setup is
        // incomplete, otherwise to the launcher with the caller's intent.
        if (isLocal) {
            if(SetDefaultPermissionsFragment.isSetupIncomplete(context)) {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(context, SetDefaultPermissions.class);
                context.startActivity(i);

            } else {
                LauncherIntents.startLauncherWithIntent(context, intent);
            }
        }
    }

    /**
     * Decodes the hex string to bytes, encrypts them with the given RSA public key, and returns
     * the result as hex. If decoding fails, encrypted stays null when passed to toHex.
     */
    private static String rsaEncrypt(String hexString, String publicKeyString) {

        RSAPublicKey publicKey = CryptoUtil.toRsaPublicKey(publicKeyString);
        byte[] encrypted = null;
        try {
            encrypted = CryptoUtil.encrypt(publicKey, StringUtil.fromHex(hexString));
        } catch (CharConversionException e) {
            e.printStackTrace();
        }
        return StringUtil.toHex(encrypted);
    }

    /**
     * Stores the database key encrypted under the screen lock password, or as plain hex when the
     * password is empty. When a public key is given, it also stores an RSA-encrypted copy. A
     * crypto failure before the first write leaves the stored values as they were.
     */
    public static void saveCredentials(Context context, String dbKey, String password, String publicKeyString) {

        try {
            if (!password.equals("")) {
                byte[] salt = StringUtil.fromHex(new AppPreferences(context).getScreenlockSalt());
                // This uses the same reversal, salt and 1000 rounds as login, so the key derived
                // here decrypts there.
                byte[] userKey = Pbkdf2Util.pbkdf2(new StringBuffer(password).reverse().toString().getBytes(), salt, 1000);
                SecretKeySpec sks = new SecretKeySpec(userKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] iv = new byte[cipher.getBlockSize()];
                for (int i = 0; i < iv.length; i++) iv[i] = 0;
                IvParameterSpec ips = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, sks, ips);
                byte[] encrypted = cipher.doFinal(StringUtil.fromHex(dbKey));
                AppPreferences appPreferences = new AppPreferences(context);
                appPreferences.setEncryptedDbKeyByScreenlock(StringUtil.toHex(encrypted));

                // A null or empty public key skips the RSA copy; the SCREENLOCK update passes ""
                // to take this path.
                if (publicKeyString != null && !publicKeyString.equals("")) {
                    appPreferences.setEncryptedDbKeyByPublickey (rsaEncrypt(dbKey, publicKeyString));
                }
            } else {
                AppPreferences appPreferences = new AppPreferences(context);
                appPreferences.setEncryptedDbKeyByScreenlock(dbKey);
                if (publicKeyString != null && !publicKeyString.equals("")) {
                    appPreferences.setEncryptedDbKeyByPublickey (rsaEncrypt(dbKey, publicKeyString));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (CharConversionException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete, insert and getType are not supported and return 0 or null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Nothing is set up here; each query and update reads its state when called.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The selection names the setting to read. The result is a one-column "return" cursor with one
     * row, or no rows for settings marked as not in use.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String dbKey = "";
        MatrixCursor cursor = new MatrixCursor(new String[] {"return"});
        SettingKey k = (SettingKey)keyMap.get(selection);
        // A selection missing from keyMap, including null, and KEY itself all return the database
        // key from the core service.
        if (k == null || k == SettingKey.KEY) {
            dbKey = EtpCoreService.getDatabaseKey(getContext());
            cursor.addRow(new String[] { dbKey });
        } else {
            switch(k) {
                case KEY:
                    dbKey = EtpCoreService.getDatabaseKey(getContext());
                    cursor.addRow(new String[] { dbKey });
                    break;
                case ACTIVATED :
                {
                    AppPreferences appPreferences = new AppPreferences(getContext());
                    cursor.addRow(new String[] { String.valueOf(appPreferences.isActivated()) });
                    break;
                }
                case IS_ETP_MODE :
                {
                    // IS_ETP_MODE reports whether the core service considers the screen unlocked.
                    cursor.addRow(new String[] { String.valueOf(EtpCoreService.isScreenUnlocked()) });
                    break;
                }
                case DEFAULT_LAUNCHER :
                    cursor.addRow(new String[] { EtpCoreService.getDefaultCalllog(getContext()) });
                    break;

                case DEFAULT_CALLLOG :
                    cursor.addRow(new String[] { EtpCoreService.getDefaultLauncher(getContext()) });
                    break;

                case SCREENLOCK :
                {
                    // A missing lock type is reported as "none".
                    String type = new AppPreferences(getContext()).getScreenlockType();
                    if(type == null) {
                        type = "none";
                    }
                    cursor.addRow(new String[] { type });
                    break;
                }

                // This and the following settings marked not in use return an empty cursor.
                case SCREENLOCK_MAX_FAIL :
                    //not in use
                    break;

                case AUTO_DOWNLOAD_UPDATE :
                    // not in use
                    break;

                case RESTORE_DBKEY_CACHE :
                    // not in use
                    break;

                case SIM_WIPE_POLICY :
                    // not in use
                    break;

                case ANIMATION_ENABLED :
                    // not in use
                    break;

                case NO_ROAMING_DATA :
                    cursor.addRow(new String[] { String.valueOf(new AppPreferences(getContext()).isNoRoamingData()) });
                    break;

                case IS_SYSTEM_COMPONENT :
                    // The caller's identity is cleared so the policy check runs with this app's
                    // own identity, and it is restored right after.
                    long identity = Binder.clearCallingIdentity();
                    cursor.addRow(new String[]{String.valueOf(PolicyChecks.isSupported(getContext()))});
                    Binder.restoreCallingIdentity(identity);
                    break;

                case DEVICE_ID :
                    cursor.addRow(new String[] { String.valueOf(new AppPreferences(getContext()).getDeviceId()) });
                    break;

                case PERSONAL_SCREEN_TIMEOUT :
                    cursor.addRow(new String[] { String.valueOf(new AppPreferences(getContext()).getPersonalScreenTimeout()) });
                    break;

                default :
                    dbKey = EtpCoreService.getDatabaseKey(getContext());
                    cursor.addRow(new String[] { dbKey });
                    break;
            }
        }

        return cursor;
    }

    /**
     * Acts only when values holds exactly one entry. Its key picks the setting, and its value,
     * cast to String, is the new setting. Returns 1 even for unknown keys or several entries, and
     * 0 only when a JSON value cannot be parsed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        Set<Map.Entry<String,Object>> s = values.valueSet();
        if(s.size() == 1) {
            Iterator i = s.iterator();
            while (i.hasNext()) {
                Map.Entry m = (Map.Entry)i.next();
                String key = (String) m.getKey();
                String value = (String) m.getValue();
                SettingKey k = (SettingKey)EtpKeyProvider.keyMap.get(key);
                if (k == null) {
                    continue;
                }
                switch(k) {
                    case KEY :
                    {
                        String dbKey = EtpCoreService.getDatabaseKey(getContext());
                        // Saving needs the database to be unlocked already; with an empty key the
                        // call throws IllegalStateException instead.
                        if (dbKey.equals("")) {
                            throw new IllegalStateException("How come?");
                        } else {
                            EtpLog.infoIfEnabled("EtpKeyProvider", "splitValue received");
                            try {
                                // The value must be a JSON object with string fields
                                // "screenlockPw" and "publicKey"; a missing field throws
                                // JSONException and returns 0.
                                JSONObject jsonObject = new JSONObject(value);
                                EtpLog.infoIfEnabled("EtpKeyProvider", "screenlockPw received");
                                saveCredentials(getContext(), dbKey, jsonObject.getString("screenlockPw"), jsonObject.getString("publicKey"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    }
                    break;

                    case IS_ETP_MODE:
                    {
                        // Boolean.valueOf yields true only for "true" in any case; other text,
                        // including null, yields false.
                        EtpCoreService.setScreenUnlocked(getContext(), Boolean.valueOf(value));
                        break;
                    }

                   case DEFAULT_LAUNCHER : {
                       EtpCoreService.setDefaultCalllog(getContext(), value);
                   }
                   break;

                   case DEFAULT_CALLLOG : {
                       EtpCoreService.setDefaultLauncher(getContext(), value);
                   }
                   break;

                   // The value is JSON with "screenlockPw" and "screenlockType". An empty password
                   // turns the lock off. Otherwise the hash and type are saved, and the current
                   // database key is encrypted again under the new password without an RSA copy.
                   case SCREENLOCK : {
                       AppPreferences appPreferences = new AppPreferences(getContext());
                       try {
                           JSONObject jsonObject = new JSONObject(value);
                           String screenlockPw = jsonObject.getString("screenlockPw");
                           String screenlockType = jsonObject.getString("screenlockType");
                           LockCredentialStore store = new LockCredentialStore(getContext());
                           if (screenlockPw.equals("")) {
                               appPreferences.setScreenlockType("none");
                               EtpCoreUtil.saveScreenLockPassword(getContext(), "", "");
                           } else {
                               appPreferences.setScreenlockHashedPassword(store.hashPassword(screenlockPw));
                               appPreferences.setScreenlockType(screenlockType);
                               String dbKey = EtpCoreService.getDatabaseKey(getContext());
                               saveCredentials(getContext(), dbKey, screenlockPw, "");
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                           return 0;
                       }
                   }
                   break;

                    case SCREENLOCK_MAX_FAIL:
                        AppPreferences appPreferences = new AppPreferences(getContext());
                        appPreferences.setScreenlockMaxFail(value);
                        break;

                    case AUTO_DOWNLOAD_UPDATE:
                        appPreferences = new AppPreferences(getContext());
                        // These flags are true only for the exact lowercase text "true"; for
                        // example, "TRUE" stores false.
                        appPreferences.setAutoDownloadUpdate(value.equals("true"));
                        break;

                    case RESTORE_DBKEY_CACHE:
                        appPreferences = new AppPreferences(getContext());
                        // The key is restored only on an activated device. The core service is
                        // then started with an intent named after IEtpCoreService and limited to
                        // this package.
                        if(appPreferences.isActivated()) {
                            EtpLog.info("EtpKeyProvider", "RESTORE_DBKEY_CACHE");
                            EtpCoreService.setDatabaseKey(value);
                            Intent intent = new Intent(IEtpCoreService.class.getName());
                            intent.setPackage(getContext().getPackageName());
                            getContext().startService(intent);
                        }
                        break;

                    case SIM_WIPE_POLICY:
                        appPreferences = new AppPreferences(getContext());
                        appPreferences.setSimWipePolicy(value.equals("true"));
                        break;

                    case ANIMATION_ENABLED:
                        appPreferences = new AppPreferences(getContext());
                        appPreferences.setAnimationEnabled(value.equals("true"));
                        break;

                    case NO_ROAMING_DATA :
                        appPreferences = new AppPreferences(getContext());
                        appPreferences.setNoRoamingData(value.equals("true"));
                        break;

                    case PERSONAL_SCREEN_TIMEOUT :
                        appPreferences = new AppPreferences(getContext());
                        // Non-numeric text makes Integer.parseInt throw NumberFormatException,
                        // which reaches the caller.
                        appPreferences.setPersonalScreenTimeout(Integer.parseInt(value));
                        break;

                    default:
                        break;
                }
            }
        }
        return 1;
    }
}
