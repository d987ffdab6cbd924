package com.ixrotix.service;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Read cache over the "core" preferences of AppPreferences. Reads are served from memory after the
 * first one; each put writes through to the store at once.
 */
class CachedPreferences {

    final AppPreferences owner;
    private final SharedPreferences preferences;
    private final Map<String, Object> cache = new HashMap<String, Object>();

    CachedPreferences(AppPreferences owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    synchronized String getString(String key, String defValue) {
        if (!cache.containsKey(key)) cache.put(key, preferences.getString(key, defValue));
        Object value = cache.get(key);
        return value == null ? defValue : (String) value;
    }

    synchronized boolean getBoolean(String key, boolean defValue) {
        if (!cache.containsKey(key)) cache.put(key, preferences.getBoolean(key, defValue));
        return (Boolean) cache.get(key);
    }

    synchronized int getInt(String key, int defValue) {
        if (!cache.containsKey(key)) cache.put(key, preferences.getInt(key, defValue));
        return (Integer) cache.get(key);
    }

    synchronized void putString3(String key, String value) {
        cache.put(key, value);
        preferences.edit().putString(key, value).commit();
    }

    synchronized void putBoolean3(String key, Boolean value) {
        cache.put(key, value);
        preferences.edit().putBoolean(key, value).commit();
    }

    synchronized void putInt3(String key, Integer value) {
        cache.put(key, value);
        preferences.edit().putInt(key, value).commit();
    }

    synchronized void clearAll() {
        cache.clear();
        preferences.edit().clear().commit();
    }
}
