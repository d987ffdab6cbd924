/*
 * Implements SharedPreferences.Editor on top of a SecureSharedPreferences. Most put methods append
 * a one-letter type mark to the value, encrypt the key and the marked value with prefs.encryptKey,
 * and write the pair to two places: the static pending map for this preferences name
 * (SecureSharedPreferences.prefsByName) and the underlying editor obtained from prefs.prefs.
 * commit first commits that underlying editor, then drains the pending map and tells every
 * listener registered for the same name about each drained key. All reads and writes of the two
 * static maps are synchronized on SecureSharedPreferences.listenersMap.
 */
package ixrotix.app;

import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public final class SecureEditor implements Editor {

    /**
     * The preferences this editor writes into; its prefsName selects this editor's entries in both
     * static maps.
     */
    final SecureSharedPreferences prefs;
    private final Editor delegate;

    public SecureEditor(SecureSharedPreferences prefs) {
        this.prefs = prefs;
        // All persistence goes through this editor. The pending map only records which keys
        // changed, for the listener callbacks.
        delegate = prefs.prefs.edit();
    }

    // Stores the value with a trailing type mark, both in the pending-changes map and in the delegate
    private void storeEncoded(String key, String value, char mark) {
        // Same lock as commit and removeKey. prefsByName must already hold a map for prefsName, or
        // the put throws NullPointerException. Worked case: storeInt("n", 5) stores
        // encryptKey("5I") under encryptKey("n"). A null value is recorded with a null map value,
        // so commit still reports the key.
        synchronized (SecureSharedPreferences.listenersMap) {
            if (value == null) {
                SecureSharedPreferences.prefsByName.get(prefs.prefsName).put(
                        prefs.encryptKey(key), null);
                delegate.putString(prefs.encryptKey(key), null);
            } else {
                SecureSharedPreferences.prefsByName.get(prefs.prefsName)
                                                   .put(prefs.encryptKey(key),
                                                        prefs.encryptKey(value + mark));
                delegate.putString(prefs.encryptKey(key), prefs.encryptKey(value + mark));
            }
        }
    }

    /**
     * Only the underlying editor is cleared. The pending map is left alone, so listeners hear
     * nothing about the cleared keys.
     */
    public SecureEditor clearAll() {
        delegate.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // The underlying commit runs first, and its result is what this method returns. Listeners
        // are notified whether or not it succeeded.
        boolean retValue = delegate.commit();

        Set<String> keys;
        Set<OnSharedPreferenceChangeListener> listeners = null;
        boolean hasListeners;
        // Keys and listeners are copied under the shared static lock and the map is cleared. Listeners are
        // then called outside the lock, so a callback can start another edit.
        synchronized (SecureSharedPreferences.listenersMap) {
            // The keys are copied before the clear below, because the clear would empty the live
            // key set.
            keys = new HashSet<String>(SecureSharedPreferences.prefsByName.get(prefs.prefsName)
                                                                          .keySet());
            hasListeners = SecureSharedPreferences.listenersMap.get(prefs.prefsName) != null &&
                           SecureSharedPreferences.listenersMap.get(prefs.prefsName).size() > 0;
            SecureSharedPreferences.prefsByName.get(prefs.prefsName).clear();
            if (hasListeners) {
                listeners = new HashSet<OnSharedPreferenceChangeListener>(
                        SecureSharedPreferences.listenersMap.get(prefs.prefsName).keySet());
            }
        }
        if (hasListeners) {
            for (String key : keys) {
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    if (listener != null) {
                        // Each drained key is encrypted, so it is decrypted back to the caller's
                        // key name. Each listener gets one call per key.
                        listener.onSharedPreferenceChanged(prefs, prefs.decryptValue((key)));
                    }
                }
            }
        }

        return retValue;
    }

    public SecureEditor storeBoolean(String key, boolean value) {
        storeEncoded(key, String.valueOf(value), 'B');
        return this;
    }

    public SecureEditor storeFloat(String key, float value) {
        storeEncoded(key, String.valueOf(value), 'F');
        return this;
    }

    public SecureEditor storeInt(String key, int value) {
        storeEncoded(key, String.valueOf(value), 'I');
        return this;
    }

    public SecureEditor storeString(String key, String value) {
        // A null string bypasses storeEncoded and only reaches the underlying editor. No pending
        // entry is made, so commit reports no change for this key.
        if (value == null) {
            delegate.putString(prefs.encryptKey(key), null);
        } else {
            storeEncoded(key, value, 'S');
        }
        return this;
    }

    @Override
    public Editor putLong(String s, long i) {
        // Long values carry the mark 'L'.
        storeEncoded(s, String.valueOf(i), 'L');
        return this;
    }

    public SecureEditor removeKey(String key) {
        synchronized (SecureSharedPreferences.listenersMap) {
            // The editor itself is the placeholder value. The key is marked as changed, and commit
            // drains it like any other entry.
            SecureSharedPreferences.prefsByName.get(prefs.prefsName)
                                               .put(prefs.encryptKey(key), this);
            delegate.remove(prefs.encryptKey(key));
        }
        return this;
    }

    @Override
    public void apply() {
        // Runs commit synchronously on the caller's thread, listener callbacks included. The
        // boolean result is dropped.
        commit();
    }

    @Override
    public Editor putStringSet(String s, Set<String> stringSet) {
        // Only logs. The set is not stored anywhere.
        Log.e("SecureSharedPreferences","Not supported in Android 2.2");
        return this;
    }

    @Override
    public Editor clear() {
        return clearAll();
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return storeBoolean(key, value);
    }

    @Override
    public Editor putFloat(String key, float value) {
        return storeFloat(key, value);
    }

    @Override
    public Editor putInt(String key, int value) {
        return storeInt(key, value);
    }

    @Override
    public Editor putString(String key, String value) {
        return storeString(key, value);
    }

    @Override
    public Editor remove(String key) {
        return removeKey(key);
    }
}
