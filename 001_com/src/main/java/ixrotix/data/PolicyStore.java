package ixrotix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Reads policy values from the policy content provider and keeps them in a local cache.
 */
public class PolicyStore {
	public static final Uri policyUri = Uri.parse("content://ixrotix.provider.policy");
	public static final Uri policyBackupUri = Uri.parse("content://ixrotix.provider.policy/policyBackup");

	/**
	 * Maps a policy name to its value string. loadPolicies replaces the whole map, while the
	 * lookups below add single entries to it.
	 */
	private static HashMap policyCache = new HashMap();

	/**
	 * Loads the entire policy set into the local cache
	 * 
	 * @param ctx Context for the local client application
	 */
	public static void loadPolicies(Context ctx) {
		HashMap map = new HashMap();
		
		ContentResolver resolver = ctx.getContentResolver();
		String[] projection = new String[] {"_id", "name", "value"};
		Cursor c = null;
		try {
	        c = resolver.query(PolicyStore.policyUri, projection, null, null, null);
	        if(c != null && c.moveToFirst()) {       	
	        	do {
	        		// Column 1 is the name and column 2 is the value, following the projection
	        		// order above.
	        		map.put(c.getString(1), c.getString(2));
	        	} while(c.moveToNext());
	        }
		} catch (Exception e) {
			EtpLog.errorWithThrowable("EtpPolicy", "Catch a SQLiteException when query: ", e);
			policyCache = new HashMap();
		} 
		finally {
		 	if(c != null)
		 		c.close();
		}
		
		// This also runs after a failed query, so the cache then holds whatever rows were read
		// before the exception, possibly none.
		policyCache = map;
	}
	
	/**
	 * Retrieve policy value from local cache
	 * 
	 * @param name Name of policy
	 * @return String representing value for a given policy
	 */
    private static String getCachedPolicy(String name)
    {	
		return (String)policyCache.get(name);
	}
	
	/**
	 * Store policy value into local cache
	 * 
	 * @param name Name of policy
	 * @param value Value to store in local policy store
	 */
    private static void putCachedPolicy(String name, String value)
    {	
		policyCache.put(name, value);
	}
	
	/**
	 * Retrieves the value of a specific policy
	 * 
	 * @param ctx Context for the local client application
	 * @param name Name of policy
	 * @return String representing value for a given policy
	 */
	public static String getPolicy(Context ctx, String name)
    {	
		return queryPolicy(ctx, name, true);
	}
	
	/**
	 * Retrieves the value of a specific policy, from the cache if it is there.
	 * The useCache flag is not consulted.
	 * 
	 * @param ctx Context for the local client application
	 * @param name Name of policy
	 * @return String representing value for the given policy
	 */
    public static String queryPolicy(Context ctx, String name, boolean useCache)
    {
    	// save a trip to the store if we already have the policy
    	String result = getCachedPolicy(name);
    	// A cached null counts as a miss, so a policy that is absent is queried again on every
    	// call.
    	if(result != null)
    		return result;
    	
    	ContentResolver resolver = ctx.getContentResolver();
        String[] projection = new String[] {"_id", "value"};
        String selection = "name = ?";
        String[] selectionArgs = {name};
    	Cursor c = null;
		try {
			c = resolver.query(PolicyStore.policyUri, projection, selection, selectionArgs, null);
	        if(c != null && c.moveToFirst()) {    
	        	// Only the first matching row is used. Column 1 is the value here, because this
	        	// projection has no name column.
	        	result = c.getString(1);
	        }	
			
		} catch (Exception e) {
			EtpLog.errorWithThrowable("EtpPolicy", "Catch a SQLiteException when query: ", e);
		} 
		finally {
		 	if(c != null)
		 		c.close();
		}
		
		// This can store null when the policy is absent or the query failed. That entry does not
		// stop a later lookup.
		putCachedPolicy(name, result);
		return result;
	}
    
    /**
	 * Retrieves the value of a specific policy
	 * 
	 * @param ctx Context for the local client application
	 * @param name Name of policy
	 * @param def If policy value is null, returns this instead
	 * @return String representing value for a given policy
	 */
    public static String getPolicyWithDefault(Context ctx, String name, String def)
    {
    	String result = getCachedPolicy(name);
    	if(result != null) {
    		return result;
    	}
    	
    	ContentResolver resolver = ctx.getContentResolver();
        String[] projection = new String[] {"_id", "value"};
        String selection = "name = ?";
        String[] selectionArgs = {name};
    	Cursor c = null;
		try {
			c = resolver.query(PolicyStore.policyUri, projection, selection, selectionArgs, null);
	        if(c != null && c.moveToFirst()) {      
	        	result = c.getString(1);
	        }
		} catch (Exception e) {
			EtpLog.errorWithThrowable("EtpPolicy", "Catch a SQLiteException when query: ", e);
			
		} 
		finally {
		 	if(c != null)
		 		c.close();
		}
		
		// Only the stored value is cached; an absent policy caches null, so later calls get their
		// own default or null.
		putCachedPolicy(name, result);
		
		if(result == null)
			result = def;
		
		return result;       	
	}
    
    /**
	 * Bulk retrieves the entire policy store into a JSONObject
	 * 
	 * @param ctx Context for the local client application
	 * @return JSONObject representing the current policy set, or null if the query failed
	 */
    public static JSONObject exportPolicies(Context ctx)
    {
    	Cursor c = null;
    	JSONObject result = new JSONObject();
    	
		ContentResolver resolver = ctx.getContentResolver();
		String[] projection = new String[] {"_id", "name", "value"};
		try {
	        c = resolver.query(PolicyStore.policyUri, projection, null, null, null);
	        if(c != null && c.moveToFirst()) {       	
	        	do {
	        		// A null value removes the key instead of storing it, so policies without a
	        		// value are left out of the export.
	        		result.put(c.getString(1), c.getString(2));
	        	} while(c.moveToNext());
	        }  
		} catch (JSONException jsone) {
			// A JSON error stops the copy but still returns the entries added so far. Only other
			// exceptions yield null.
			jsone.printStackTrace();
		} catch (Exception e) {
			EtpLog.errorWithThrowable("EtpPolicy", "Catch a SQLiteException when query: ", e);
			result = null;
		} 
		finally {
		 	if(c != null)
		 		c.close();
		}
        
        return result;
	}
}
