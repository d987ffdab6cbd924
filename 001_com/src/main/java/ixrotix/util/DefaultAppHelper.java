/*
 * Finds, opens and records default-app choices for two kinds of handler, the home screen and the
 * call log, selected by the strings in launcherType and calllogType. getOtherPackageList asks
 * PackageManager which activities handle the matching intent, then drops this app's own packages
 * and the theme package. findPreferredComponent passes each remaining package to hasForeignDefault
 * to see whether it holds a preferred-activity entry for that intent. Stored choices, the storage
 * key and the mode flag are single strings read and written through the content provider at
 * providerUri, each picked by a SettingKeys name.
 */
package ixrotix.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;

import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.ServiceNames;

import java.util.ArrayList;
import java.util.List;

public class DefaultAppHelper {
	
	/**
	 * The type strings are compared with equals in every method here; the fields are not final, so
	 * reassigning one changes which type every method matches.
	 */
	public static String launcherType = "launcher";
	public static String calllogType = "calllog";
	
	public static final Uri providerUri = Uri.parse("content://ixrotix.provider.key");

	public static final String ownPackage = ServiceNames.primaryName;

    /**
     * Precondition: type must equal launcherType or calllogType, since any other value leaves
     * intent null and the putExtra call then throws NullPointerException.
     */
    public static void openDefaultSettings(Context context, String type){
    	Intent intent = null;
    	if (type.equals(DefaultAppHelper.launcherType)){
    		intent = new Intent(Intent.ACTION_MAIN);
    		intent.addCategory(Intent.CATEGORY_HOME);
    	}
    	else if (type.equals(DefaultAppHelper.calllogType)){
    		intent = new Intent(Intent.ACTION_VIEW);
    		intent.setType(CallLog.Calls.CONTENT_TYPE);
    	}
    	intent.putExtra("settingDefault", true);

        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);     	    
    }
    
    /**
     * Tries the public app-details settings screen first; only if no activity handles it does it
     * fall back to an explicit Settings component given the package through a "pkg" extra.
     */
    public static void clearDefault(final Context context, final String packageName){
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
	        context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			EtpLog.info("GetDefault", "clearDefault intent not found , use stupid method");
			try {
				// The installed app details activity moved to another class after API level 8
				final String CLASS_NAME = 
	            	Build.VERSION.SDK_INT == 8?					
	        			"com.android.settings.InstalledAppDetails"
	        			:
	            		"com.android.settings.applications.InstalledAppDetails";
			
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setClassName("com.android.settings", CLASS_NAME);
	            intent.putExtra("pkg", packageName);
	            context.startActivity(intent);              	
			} catch (ActivityNotFoundException e2) {
				// A second failure is only logged, so the method returns normally without opening
				// any screen.
				EtpLog.info("GetDefault", "clearDefault intent not found again, I give up = =");
			}
		}
    }
    
    
    /**
     * Returns true only when exactly one other handler remains after getOtherPackageList's
     * filtering and its package is the hard-coded name; the logging loop has no effect on the
     * result.
     */
    public static boolean isMotorolaHomeDefault(Context context, String type){
    	boolean res = false;
    	List<ResolveInfo> aplist = getOtherPackageList(context, type);    	
    	int n = aplist.size();    	
    	EtpLog.info("GetDefault", "isDefaultMotoPackage " + type);
    	for (int i=0; i<n; i++){
    		EtpLog.info("GetDefault", "isDefaultMotoPackage: " + aplist.get(i).activityInfo.packageName);
    	}
    	if (aplist.size() == 1 && aplist.get(0).activityInfo.packageName.equals("com.motorola.blur.home"))res = true;
    	return res;
    }
    
    
    public static List<ResolveInfo> getOtherPackageList(Context context, String type){
    	EtpLog.info("GetDefault", "getOtherPackageList, type: " + type);
    	Intent intent = null;
    	
    	if (type.equals(DefaultAppHelper.launcherType)){
    		intent = new Intent(Intent.ACTION_MAIN, null);
    		intent.addCategory(Intent.CATEGORY_HOME);
    	}
    	else if (type.equals(DefaultAppHelper.calllogType)){
    		intent = new Intent(Intent.ACTION_VIEW, null);
    		intent.setType(CallLog.Calls.CONTENT_TYPE);
    		EtpLog.info("GetDefault", "PHONE: setType: "+CallLog.Calls.CONTENT_TYPE);
    	}
    	List<ResolveInfo> aplist = context.getPackageManager().queryIntentActivities(intent, 0);    	
    	
    	EtpLog.info("GetDefault", type + " - all package: " + aplist.size());
    	
    	//Exclude ourself & theme package
    	String theme = NotificationHelper.getThemePackage(context);
    	// Removing an element shifts the later ones down, so i-- makes the next pass recheck the
    	// same index; for [own, own, X], i=0 removes, i becomes 0 again, removes again, then i=0
    	// keeps X.
    	for (int i=0;i<aplist.size();i++) {
    		String pkg = aplist.get(i).activityInfo.packageName;
    		// contains matches substrings, so any package whose name includes primaryName, such as
    		// primaryName plus a suffix, is dropped too; the theme package must match exactly.
    		if (pkg.contains(ServiceNames.primaryName) || (theme != null && pkg.equals(theme))) {
    			aplist.remove(i);
    			i--;
    		}
		}
    	EtpLog.info("GetDefault", type + "other package: " + aplist.size());     	
    	return aplist;
    }
    
    /**
     * The loop does not stop at a match, so when several packages report a foreign default the
     * last one in the list wins; returns null when none does.
     */
    public static ComponentName findPreferredComponent(Context context, String type){
    	ComponentName componentName = null;
    	List<ResolveInfo> aplist = getOtherPackageList(context, type);
    	int n = aplist.size();

    	for (int i=0; i<n; i++){
    		 if (hasForeignDefault(context, aplist.get(i).activityInfo.packageName, type)){ // if this package is the foreign default            	
    			 componentName = new ComponentName(aplist.get(i).activityInfo.packageName, aplist.get(i).activityInfo.name);
    		 }     		
    	 }
    	return componentName;
    }       
    
    /**
     * getPreferredActivities fills filters and activities in parallel, so index i pairs a filter
     * with its preferred component.
     */
    public static boolean hasForeignDefault(Context context, String packageName, String type){
    	 boolean hasForeignDefault = false;
    	 if (packageName == null) return hasForeignDefault;
    	 
    	 List<IntentFilter> filters=new ArrayList<IntentFilter>(); 
         List<ComponentName> activities=new ArrayList<ComponentName>(); 
         PackageManager packageManager=context.getPackageManager();         

         packageManager.getPreferredActivities(filters, activities, packageName);
         
         if (type.equals(launcherType)){
        	 for ( int i=0; i<activities.size(); i++ ) {
        		 int count = filters.get(i).countCategories();
        		 for ( int j=0; j<count; j++ ) {
        			 // A home filter counts as foreign if its component belongs to another package
        			 // or is this app's HomeButton class; any other component of this app makes it
        			 // clear all of this app's preferred activities and keep scanning.
        			 if (filters.get(i).getCategory(j).equals(Intent.CATEGORY_HOME)){
        				 if (!ownPackage.equals(activities.get(i).getPackageName())
        						 || "com.ixrotix.app.core.HomeButton".equals(activities.get(i).getClassName())){
        					 return true;
        				 }
        				 // Clearing does not change the already-filled lists, so later entries are
        				 // still checked against the old data.
        				 packageManager.clearPackagePreferredActivities(ownPackage);
        			 }
        		 }
        	 }
         }
         else if (type.equals(calllogType)){
        	 for ( int i=0; i<activities.size(); i++ ) {
        		 int count = filters.get(i).countDataTypes();
        		 for ( int j=0; j<count; j++ ) {
        			 
        			 // Same rule as the home branch, but matched on the call log content type and
        			 // with CalllogLoader as the accepted own class.
        			 if (filters.get(i).getDataType(j).equals(CallLog.Calls.CONTENT_TYPE)){
		                if (!ownPackage.equals(activities.get(i).getPackageName())
		                		|| "com.ixrotix.app.core.CalllogLoader".equals(activities.get(i).getClassName())){
		                	return true;
		                }
		                packageManager.clearPackagePreferredActivities(ownPackage);
        			 }
        		 }
        	 }        	 
    	 }

         // Reached only when no entry qualified, so the result here is always false.
         return hasForeignDefault;
    }
    
	public static String getStoredLauncherDefault(Context context){
		String storedLauncherDefault = "";
    	// The setting name goes in as the selection string, and the value is read from column 0 of
    	// the first row.
    	Cursor cursor = context.getContentResolver().query(providerUri, null, SettingKeys.launcherDefaultKey, null, null); 
    	
    	if ( cursor != null ) {
            try {
                // An empty cursor, like a null one, leaves the default empty string.
                if ( cursor.moveToFirst() ) {
                	storedLauncherDefault = cursor.getString(0);
                }
            }
            finally {
                 // Closing in finally releases the cursor even if getString throws.
                 cursor.close();
            }
        }
    	
    	return storedLauncherDefault;
	}	
	
	
	/**
	 * Same lookup as getStoredLauncherDefault, selected by the call log key.
	 */
	public static String getStoredCalllogDefault(Context context){
		String storedCalllogDefault = "";
    	Cursor cursor = context.getContentResolver().query(providerUri, null, SettingKeys.calllogDefaultKey, null, null); 
    	
    	if ( cursor != null ) {
            try {
                if ( cursor.moveToFirst() ) {
                	storedCalllogDefault = cursor.getString(0);
                }
            }
            finally {
                 cursor.close();
            }
        }
    	
    	return storedCalllogDefault;
	}	
    
	/**
	 * Builds a one-entry ContentValues keyed by the setting name, which update receives with null
	 * selection arguments.
	 */
	public static ContentValues createValues(String key, String value){
    	ContentValues values = new ContentValues();
		values.put(key, value);
		return values;
	}	
	
	public static void saveLauncherDefault(Context context, String pkg){
		context.getContentResolver().update(providerUri, createValues(SettingKeys.launcherDefaultKey, pkg), null, null);
	}
	
	// calllog 
	public static void saveCalllogDefault(Context context, String pkg){
		// Logs the package before writing it; the write itself mirrors saveLauncherDefault.
		EtpLog.verbose("GetDefault", "SAVE CALLLOG:" + pkg);
		context.getContentResolver().update(providerUri, createValues(SettingKeys.calllogDefaultKey, pkg), null, null);
	}

	public static boolean isEtpModeEnabled(Context context){
		boolean isEtpMode = false;
		Cursor cursor = context.getContentResolver().query(providerUri, null, SettingKeys.etpModeKey, null, null);
		if (cursor != null){
			try {
				if (cursor.moveToFirst()){
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// string, or null, yields false.
					isEtpMode = Boolean.valueOf(cursor.getString(0));
				}
			}
			finally {
				cursor.close();
			}
		}
		return isEtpMode;
	}

	/**
	 * Same cursor pattern as the other getters; "" when the provider returns no cursor or no row.
	 */
	public static String getStoredKey(Context context){
		String storedKey = "";
    	Cursor cursor = context.getContentResolver().query(providerUri, null, SettingKeys.storageKey, null, null); 
    	
    	if ( cursor != null ) {
            try {
                if ( cursor.moveToFirst() ) {
                	storedKey = cursor.getString(0);
                }
            }
            finally {
                 cursor.close();
            }
        }
    	
    	return storedKey;
	}
		
}
