package com.ixrotix.app.core.screenlock.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.ixrotix.app.core.screenlock.PatternCell;
import com.ixrotix.service.AppPreferences;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.Pbkdf2Util;
import ixrotix.util.StringUtil;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class to deal with locking/unlocking the phone and managing the user's pattern.
 */
public class LockCredentialStore {

	private final ContentResolver resolver;
	private final Context context;
	private static String patternFilePath;
	private static String passwordFilePath;
	private static String cachedHash = null;

	/**
	 * @param context
	 *            The {@link Context}.
	 */
	public LockCredentialStore(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		if (patternFilePath == null) {
			patternFilePath = "/sdcard/pattern";
			passwordFilePath = "/sdcard/password";
		}
	}

	/**
	 * Check to see if a pattern matches the saved pattern. If no pattern is stored, the lock type
	 * is reset to none and false is returned.
	 * 
	 * @param pattern
	 *            The pattern to check.
	 * @return Whether the pattern matches the stored one.
	 */
	public boolean checkPattern(List pattern) {
		AppPreferences ap = new AppPreferences(context);
		String storedPasswordString = ap.getScreenlockHashedPassword();
		boolean match = false;
		if (storedPasswordString == null || storedPasswordString.equals("")) {
			ap.setScreenlockType("none");
		} else {
			byte[] storedPassword = csvToBytes(storedPasswordString);
			byte[] passwordHash = patternDigest(pattern);
			match = Arrays.equals(storedPassword, passwordHash);
		}
		return match;
	}

	
	/**
	 * hash the password once with PBKDF2
	 * 
	 * @param password
	 *            The password to hash.
	 * @return The hash of the password.
	 */
	private byte[] hashOnce(String password) {
		AppPreferences ap = new AppPreferences(context);
		String salt = ap.getScreenlockSalt();
		byte[] passwordHash = null;
		try {
			passwordHash = Pbkdf2Util.pbkdf2(password.getBytes(), StringUtil.fromHex(salt), 1);
		} catch (CharConversionException e) {
			e.printStackTrace();
		}
		return passwordHash;
	}

	
	public static void clearCache() {
		cachedHash = null;
	}


	public void cachePassword(String password) {
		cachedHash = bytesToCsv(hashOnce(password));
	}


	public boolean matchesCachedPassword(String password) {
		boolean match = false;
		if ( password != null && cachedHash != null) {
			byte[] rewrappedHash = hashOnce(password);
			match = cachedHash.equals(bytesToCsv(rewrappedHash));
		}
		return match;
	}

	
	/**
	 * Check to see if a password matches the stored password. If no password is stored,
	 * the lock type is reset to none and false is returned.
	 * 
	 * @param password
	 *            The password to check.
	 * @return Whether the password matches the stored one.
	 */
	public boolean checkPassword(String password) {
		// an empty password never matches
		if (password == null || password.equals(""))
			return false;

		// use cached hash for checking
		if ( matchesCachedPassword(password) ) {
			return true;
		} else {
			String saltedPassword = bytesToCsv(hashStretched(password));

			AppPreferences ap = new AppPreferences(context);
			String storedPasswordString = ap.getScreenlockHashedPassword();

			boolean match = false;
			if (storedPasswordString == null || storedPasswordString.equals("")) {
				ap.setScreenlockType("none");
			} else {
				match = storedPasswordString.equals(saltedPassword);
				if ( match ) {
					cachePassword(password);
				}
			}
			return match;
		}
	}

	private boolean fileExists(String path) {
		RandomAccessFile f = null;
		boolean exists = false;
		try {
			f = new RandomAccessFile(path, "r");
			f.readByte();
			exists = true;
		} catch (FileNotFoundException e) {
			exists = false;
		} catch (IOException e) {
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
		}
		return exists;
	}

	/**
	 * Check to see if the user has stored a lock pattern.
	 * 
	 * @return Whether a saved pattern exists.
	 */
	public boolean hasPatternFile() {
		return fileExists(patternFilePath);
	}

	/**
	 * Save a lock pattern.
	 * 
	 * @param pattern
	 *            The new pattern to save.
	 */
	public void savePattern(List pattern) {
		EtpLog.info("EtpLockPatternUtils", "saveLockPattern");
		byte[] bytes = patternDigest(pattern);
		String digestEncoded = bytesToCsv(bytes);
		AppPreferences ap = new AppPreferences(context);
		ap.setScreenlockHashedPassword(digestEncoded);
	}

	
	public void savePassword(String password) {
		String saltedPassword = bytesToCsv(hashStretched(password));
		AppPreferences ap = new AppPreferences(context);
		ap.setScreenlockHashedPassword(saltedPassword);
	}

	public String hashPassword(String password) {
		String saltedPassword = bytesToCsv(hashStretched(password));
		return saltedPassword;
	}

	/*
	 * Convert the pattern to one byte per cell.
	 * @param pattern the gesture pattern.
	 * @return the cells of the pattern in a byte array.
	 */
	public static byte[] patternToBytes(List pattern) {

		if (pattern == null) {
			return null;
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			PatternCell cell = (PatternCell) pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return res;
	}

	/*
	 * Generate an SHA-1 hash for the pattern.
	 * @param pattern the gesture pattern.
	 * @return the hash of the pattern in a byte array.
	 */
	public static byte[] patternDigest(List pattern) {
		if (pattern == null) {
			return null;
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			PatternCell cell = (PatternCell) pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] newBytes = md.digest(res);
			return newBytes;
		} catch (Exception e) {
			return res;
		}
	}

	public byte[] hashStretched(String password) {
		if (password != null) {
			AppPreferences ap = new AppPreferences(context);
			String salt = ap.getScreenlockSalt();
			try {
				return Pbkdf2Util.pbkdf2(password.getBytes(), StringUtil.fromHex(salt), 1000);
			} catch (CharConversionException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @return Whether the lock pattern will vibrate as the user interacts with it.
	 */
	public boolean isTactileFeedbackEnabled() {
		return getSecureFlag("lock_pattern_tactile_feedback_enabled");
	}

	public long getLockoutDeadline() {
		final long deadline = getSecureLong("lockscreen.lockoutattemptdeadline", 0);
		final long now = SystemClock.elapsedRealtime();
		if (deadline < now || deadline > (now + 30 * 1000L)) {
			return 0L;
		}
		return deadline;
	}

	private boolean getSecureFlag(String secureSettingKey) {
		return 1 == Settings.Secure.getInt(resolver, secureSettingKey, 0);
	}

	private long getSecureLong(String secureSettingKey, long def) {
		return Settings.Secure.getLong(resolver, secureSettingKey, def);
	}

	public static String bytesToCsv(byte[] bytes) {
		int l = bytes.length;
		String ret = "";

		int[] ints = new int[l];
		for (int i = 0; i < l; i++) {
			ints[i] = bytes[i];
		}

		for (int i = 0; i < l - 1; i++) {
			ret += String.valueOf(ints[i]) + ",";
		}
		ret += String.valueOf(ints[l - 1]);

		return ret;
	}

	public byte[] csvToBytes(String csv) {
		String cs[] = csv.split(",");
		int l = cs.length;
		int[] ints = new int[l];
		for (int i = 0; i < l; i++) {
			ints[i] = Integer.parseInt(cs[i]);
		}

		byte[] bytes = new byte[l];
		for (int i = 0; i < l; i++) {
			bytes[i] = (byte) ints[i];
		}
		return bytes;
	}

	public boolean isNotInHistory(String type, String hash) {
		int count = Integer.parseInt(PolicyStore.getPolicyWithDefault(context,
				"com.ixrotix.app.launcher.policy.different_password_count", "3"));
		String history = SettingsStore.getString(context,
				"com.ixrotix.app.launcher.settings.local.password_history", null);
		if (history != null) {
			String[] entries = history.split("\\|");
			int l = entries.length;
			for (int i = 0; i < l && i < count; i++) {
				String[] parts = entries[i].split("\\.");
				if (parts.length == 2 && type.equals(parts[0]) && hash.equals(parts[1])) {
					return false;
				}
			}
		}
		return true;
	}

	public void addToHistory(String type, String hash) {
		int count = Integer.parseInt(PolicyStore.getPolicyWithDefault(context,
				"com.ixrotix.app.launcher.policy.different_password_count", "3"));
		String history = SettingsStore.getString(context,
				"com.ixrotix.app.launcher.settings.local.password_history", null);
		String[] entries = null;
		int l = 0;
		if (history != null) {
			entries = history.split("\\|");
			l = entries.length;
		}
		String newHistory = type + "." + hash;
		for (int i = 0; i < l && i < count - 1; i++) {
			newHistory += "|" + entries[i];
		}
		SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_history", newHistory);
	}

	public void setStoredCredentialState(String type) {
		AppPreferences ap = new AppPreferences(context);
		ap.setScreenlockType(type);
	}

}
