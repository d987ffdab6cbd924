/*
 * Thin wrapper over a SecureSharedPreferences file named "ETP_MDM" opened in multi-process mode.
 * Each put writes one key and commits at once, and each get returns the given default when the key
 * is absent.
 */
package com.ixrotix.mdm;

import android.content.Context;
import android.content.SharedPreferences;

import ixrotix.app.SecureSharedPreferences;

/**
 * Преференсы
 *
 */
public class MDMPreferences
{
	private SharedPreferences prefs;

	
	//-------------------------------------------------------------
	public MDMPreferences(Context ctx)
	{
		// MODE_MULTI_PROCESS lets other processes of the app see committed values; MDMRegistration
		// opens the same file name in private mode.
		prefs = new SecureSharedPreferences(ctx, "ETP_MDM", Context.MODE_MULTI_PROCESS);
	}

	//-------------------------------------------------------------
	public void putString2(String key, String value)
	{
		// commit() writes synchronously, so a call from the main thread waits for the disk write.
		prefs.edit().putString(key, value).commit();
	}
	
	//-------------------------------------------------------------
	public void putInt2(String key, int value)
	{
		prefs.edit().putInt(key, value).commit();
	}

	//-------------------------------------------------------------
	public void putBoolean2(String key, boolean value)
	{
		prefs.edit().putBoolean(key, value).commit();
	}
	
	
	//-------------------------------------------------------------
	public String getString(String key, String defValue)
	{
		return prefs.getString(key, defValue);
	}
	
	//-------------------------------------------------------------
	public int getInt(String key, int defValue)
	{
		return prefs.getInt(key, defValue);
	}

	//-------------------------------------------------------------
	public boolean getBoolean(String key, boolean defValue)
	{
		return prefs.getBoolean(key, defValue);
	}
}
