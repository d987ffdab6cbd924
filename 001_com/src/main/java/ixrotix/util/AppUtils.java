/*
 * Helpers that read the package manager. hasNonPolicyApps lists the packages of activities in a
 * custom launcher category, skips those whose name starts with ServiceNames.primaryName, and
 * compares the rest with the package list in the enterprise_apps policy. getVersionName reads one
 * package's version name once and caches it.
 */
package ixrotix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import ixrotix.ServiceNames;
import ixrotix.data.PolicyStore;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AppUtils {

    static String	logTag = "EtpAppUtils";

    public static boolean hasNonPolicyApps(Context context) {
        List<String> nonPolicyApps = new LinkedList<String>();

        PackageManager m = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory("ixrotix.intent.category.LAUNCHER");
        List<ResolveInfo> riList = m.queryIntentActivities(intent, 0);
        for (int i = 0; i < riList.size(); i++) {
            //Iterate for all activities
            String pkgName = riList.get(i).activityInfo.packageName;
            // The name is spliced into a regex, so each dot in primaryName matches any character.
            if(!pkgName.matches("^" + ServiceNames.primaryName + ".*")) {
                nonPolicyApps.add(pkgName);
            }
        }

        // With no policy stored, the method returns false whatever apps exist.
        String policyValue = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.enterprise_apps");
        if (policyValue != null) {
            EtpLog.debug(logTag, policyValue);

            if (nonPolicyApps.size() > 0) {
                String[] apps = StringUtil.getPackageNames(policyValue);

                List<String> list = Arrays.asList(apps);
                for (String s : nonPolicyApps) {
                    // Returns true at the first package missing from the policy list.
                    if (list.contains(s)) continue;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Cached for the life of the process, and "???" is cached as well, so a missing package is not
     * looked up again.
     */
    private static String 	cachedVersionName = null;

    public static String getVersionName(Context context) {
    	if (cachedVersionName != null)
    		return cachedVersionName;
    	
        String	versionName = 	"???";
        
        try {
            PackageManager	m = context.getPackageManager();
	        // The version is read from the package named tertiaryName, not from the calling
	        // context's own package.
	        PackageInfo p = m.getPackageInfo(ServiceNames.tertiaryName, 0);	            
	        versionName = p.versionName;
        } catch (PackageManager.NameNotFoundException e) {	        
        } 
        
        cachedVersionName = versionName;
        return cachedVersionName;
    }
}
