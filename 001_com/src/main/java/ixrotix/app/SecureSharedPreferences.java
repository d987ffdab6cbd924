/*
 * Implements SharedPreferences on top of a plain preferences file named "ETP_" plus the given
 * name, in which keys and values are stored AES-encrypted and Base64-encoded. Both constructors
 * derive one key from a password, set up matching encrypt and decrypt ciphers, and open the
 * backing file. They then move any entries of the same-named unencrypted file into it. Reads
 * encrypt the requested key to find the entry, decrypt the value and strip its trailing type
 * character; writes go through the SecureEditor that edit returns. Change listeners are held per
 * preferences name in static weak maps shared by all instances.
 */
package ixrotix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.android.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSharedPreferences implements SharedPreferences {
    /**
     * The salt begins with the device manufacturer, so the same password yields a different key on
     * devices from different manufacturers.
     */
    private static final String salt = Build.MANUFACTURER + "SALT_PLACEHOLDER";
    /**
     * For each preferences name, the listener set shared by every instance opened with that name;
     * access is guarded by synchronizing on this map.
     */
    static Map<String, Map<SharedPreferences.OnSharedPreferenceChangeListener, Object>> listenersMap= new HashMap();
    static Map<String, Map<String, Object>> prefsByName = Maps.newHashMap();
    /**
     * Placeholder map value that lets the weak listener maps act as sets.
     */
    private static final Object PRESENT_VALUE = new Object();
    
    SharedPreferences prefs;
    String prefsName;
    /**
     * Weak keys let a registered listener be garbage-collected once nothing else refers to it.
     */
    private WeakHashMap listeners;
    
    /**
     * Both ciphers are initialized with the same key and IV, so decryptCipher reverses what
     * encryptCipher produces.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    
    public SharedPreferences.Editor edit() {
      return newEditor();
    }
    
    /**
     * If any cipher step throws, the exception is only logged, and the fields set after it,
     * including prefs, stay unset.
     */
    public SecureSharedPreferences(Context ctx, String prefsName, String password, int mode) {
      try {
        // Creates the per-name entry only on the first construction for that name.
        if (prefsByName.get(prefsName) == null) {
          Map mapInstance = Maps.newHashMap();
          prefsByName.put(prefsName,mapInstance);
        }
        this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        initCiphers(password);
        prefs = ctx.getSharedPreferences("ETP_" + prefsName, mode);
        this.prefsName = prefsName;
        listeners = new WeakHashMap();
        // Runs last because the migration writes through this instance's editor, which needs the
        // ciphers and backing file set up.
        migrateLegacyPrefs(ctx, prefsName);
      }
      catch (GeneralSecurityException ex) {
        Log.d("SecureSharedPreferences", ex.getMessage());
      }
    }
    
    public SecureSharedPreferences(Context ctx, String prefsName, int mode) {
      try {
        if (prefsByName.get(prefsName) == null) {
          Map mapInstance = Maps.newHashMap();
          prefsByName.put(prefsName,mapInstance);
        }
        this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Same setup as the password constructor, but with a fixed built-in password.
        initCiphers("PASSWORD_PLACEHOLDER");
        prefs = ctx.getSharedPreferences("ETP_" + prefsName, mode);
        this.prefsName = prefsName;
        listeners = new WeakHashMap();
        migrateLegacyPrefs(ctx, prefsName);
      }
      catch (GeneralSecurityException ex) {
        Log.d("SecureSharedPreferences", ex.getMessage());
      }
    }
    
    /**
     * Derives a 256-bit key from the password and salt with 100 iterations. It then initializes
     * encryptCipher in mode 1 (ENCRYPT_MODE) and decryptCipher in mode 2 (DECRYPT_MODE) with that
     * key and one shared IV. An invalid key spec is only logged, which leaves both ciphers
     * uninitialized.
     */
    private void initCiphers(String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
      IvParameterSpec ivSpec = createIv();
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 100, 256);
      try {
        SecretKey tmp = factory.generateSecret(spec);
        SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        
        this.encryptCipher.init(1, secret, ivSpec);
        this.decryptCipher.init(2, secret, ivSpec);
      } catch (InvalidKeySpecException e) {
        Log.e("SecureSharedPreferences", e.getMessage());
      }
    }
    
    /**
     * Builds the IV from the first block-size bytes of a fixed string, 16 for AES, so every
     * instance uses the same IV and can decrypt what earlier runs stored.
     */
    private IvParameterSpec createIv() {
      byte[] iv = new byte[this.encryptCipher.getBlockSize()];
      System.arraycopy("IV_PLACEHOLDER_0123456789ABCDEF".getBytes(), 0, iv, 0, this.encryptCipher.getBlockSize());
      
      return new IvParameterSpec(iv);
    }
    
    public boolean contains(String key)
    {
      // Lookup works because doFinal returns the cipher to its initialized state, so the same key
      // name always encrypts to the same stored key.
      return this.prefs.contains(encryptKey(key));
    }
    
    /**
     * Runs one whole encrypt or decrypt operation. A bad block size or padding, as with data
     * encrypted under another key, gives null instead of an exception.
     */
    private static byte[] crypt(Cipher cipher, byte[] bytes)
    {
      try
      {
        byte[] result = cipher.doFinal(bytes);
        return result;
      } catch (IllegalBlockSizeException e) {
        Log.d("SecureSharedPreferences", e.getMessage());
        return null;
      } catch (BadPaddingException e) {
        Log.d("SecureSharedPreferences", e.getMessage());
      }
      return null;
    }
    
    /**
     * Returns the decrypted value without its type character. It returns null when the key is
     * absent, stored empty or fails to decrypt, and the typed getters then fall back to their
     * defaults.
     */
    private String getStoredString(String key)
    {
      if (this.prefs.contains(encryptKey(key))) {
        String rawValue = this.prefs.getString(encryptKey(key), "");
        if (rawValue.length() > 0) {
          String value = decryptValue(rawValue);
          if (value == null) {
            return null;
          }
          // Example: a stored "42I" is returned as "42" for getInt to parse.
          return value.substring(0, value.length() - 1);
        }
      }
      return null;
    }
    
    /**
     * Encrypts the key name's UTF-8 bytes and Base64-encodes them without line wraps (flag 2),
     * giving the name under which the entry is stored.
     */
    final String encryptKey(String key)
    {
      try {
        return Base64.encodeToString(crypt(this.encryptCipher, key.getBytes("UTF-8")), 2);
      } catch (UnsupportedEncodingException e) {
        Log.d("SecureSharedPreferences", e.getMessage());
      }
      return null;
    }
    
    /**
     * Reverses the storage encoding: Base64-decode with the same flag, decrypt, then read as
     * UTF-8. Returns null when decryption fails.
     */
    final String decryptValue(String value)
    {
      byte[] data = Base64.decode(value, 2);
      byte[] result = crypt(this.decryptCipher, data);
      if (result == null) {
        return null;
      }
      String rawValue = null;
      try {
        rawValue = new String(result, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        Log.d("SecureSharedPreferences", e.getMessage());
      }
      return rawValue;
    }
    
    public SecureEditor newEditor() {
      return new SecureEditor(this);
    }
    
    /**
     * Rebuilds the plain view by decrypting every stored key and value. The value's last character
     * picks its Java type; for example, "trueB" becomes Boolean true under the decrypted key.
     */
    public Map getAll()
    {
      Map<String, ?> prefsMap = this.prefs.getAll();
      Map resMap = new HashMap();
      for (Map.Entry entry : prefsMap.entrySet()) {
        if (entry.getValue() != null) {
          // The last character of a stored value names its type
          String rawValue = decryptValue((String)entry.getValue());
          // Entries that fail to decrypt are left out instead of failing the whole call.
          if (rawValue == null) continue;
          char type = rawValue.charAt(rawValue.length() - 1);
          String value = rawValue.substring(0, rawValue.length() - 1);
          switch (type) {
          case 'B':
            // Stored keys go through decryptValue too; unlike values they carry no type character
            // and are used whole.
            resMap.put(decryptValue((String)entry.getKey()), Boolean.valueOf(value));
            break;
          case 'F':
            resMap.put(decryptValue((String)entry.getKey()), Float.valueOf(value));
            break;
          case 'I':
            resMap.put(decryptValue((String)entry.getKey()), Integer.valueOf(value));
            break;
          case 'L':
            resMap.put(decryptValue((String)entry.getKey()), Long.valueOf(value));
            break;
          case 'S':
            resMap.put(decryptValue((String)entry.getKey()), value);
            break;
          // Values ending in any other character are dropped from the result.
          default:
            break;
          }
        }
      }
      return resMap;
    }
    
    public boolean getBoolean(String key, boolean defValue)
    {
      String storedValue = getStoredString(key);
      return storedValue != null ? Boolean.valueOf(storedValue).booleanValue() : defValue;
    }
    
    public float getFloat(String key, float defValue)
    {
      String storedValue = getStoredString(key);
      return storedValue != null ? Float.valueOf(storedValue).floatValue() : defValue;
    }
    
    public int getInt(String key, int defValue)
    {
      String storedValue = getStoredString(key);
      // A stored value that is not a valid integer makes Integer.valueOf throw
      // NumberFormatException rather than return the default.
      return storedValue != null ? Integer.valueOf(storedValue).intValue() : defValue;
    }
    
    public String getString(String key, String defValue)
    {
      String storedValue = getStoredString(key);
      return storedValue != null ? storedValue : defValue;
    }
    
    /**
     * Logs an error and returns null whatever defValues is.
     */
    public Set getStringSet(String key, Set defValues)
    {
    	Log.e("SecureSharedPreferences", "Not supported in Android 2.2");
    	return null;
    }
    
    public long getLong(String key, long defValue)
    {
      String storedValue = getStoredString(key);
      return storedValue != null ? Long.valueOf(storedValue).longValue() : defValue;
    }
    
    /**
     * The first instance to register under a name publishes its own listener map; later instances
     * add to that map, so all instances of one name share one listener set.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener)
    {
      synchronized(listenersMap) {
        if (listenersMap.get(prefsName)== null) {
          listeners.put(preferenceChangeListener,PRESENT_VALUE);
          listenersMap.put(prefsName, listeners);
        } else {
          ((WeakHashMap)listenersMap.get(prefsName)).put(preferenceChangeListener,PRESENT_VALUE);
        }
      }
    }
    
    /**
     * Unregistering under a name that never had a listener only logs.
     */
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
      synchronized(listenersMap)
      {
        if (listenersMap.get(prefsName)== null) {
          Log.d("SecureSharedPreferences", "cannot find listeners in mListenersMap, do nothing");
        } else {
          ((WeakHashMap)listenersMap.get(prefsName)).remove(preferenceChangeListener);
        }
      }
    }
    
    /**
     * Copies each entry of the unencrypted preferences file with the same name (mode 0, private)
     * into the encrypted store, then removes it from the plain file.
     */
    @SuppressWarnings("unchecked")
	private void migrateLegacyPrefs(Context context, String name) {
      Log.d("SecureSharedPreferences","Begin to update unsecure shared preferences.");
      
      SharedPreferences rawSharedPrefs = context.getSharedPreferences(name, 0);
      SharedPreferences.Editor rawSharedPrefsEditor = rawSharedPrefs.edit();
      Map<String, ?> storedMap = rawSharedPrefs.getAll();
      SecureEditor editor = newEditor();
      
      for (Map.Entry e : storedMap.entrySet()) {
        Object value = e.getValue();
        String key = (String) e.getKey();
        
        if (value != null) {
          if ((value instanceof Boolean)) {
            editor.storeBoolean(key, ((Boolean)value).booleanValue());
          } else if ((value instanceof Float)) {
            editor.storeFloat(key, ((Float)value).floatValue());
          } else if ((value instanceof Integer)) {
            editor.storeInt(key, ((Integer)value).intValue());
          } else if ((value instanceof Long)) {
            editor.putLong(key, (Long) value);
          } else if ((value instanceof String)) {
            editor.storeString(key, (String)value);
          } else if ((value instanceof Set)) {
            // Set values skip the removal below, so they are neither copied nor removed from the
            // plain file.
            continue;
          }
        }
        // Null values and values of other types also reach this removal, without being copied.
        rawSharedPrefsEditor.remove(key);
      }
      
      // The encrypted editor commits first; the plain removals are committed only after that call
      // returns.
      editor.commit();
      rawSharedPrefsEditor.commit();
    }
  
}
