/*
 * Keeps the launcher's list of app entries in step with installed packages. Each add or update
 * queries the package manager for one package through queryActivities and compares the result with
 * allApps by component. Changes are recorded in removedApps and updatedApps while the
 * AppListListener host is told. New entries go into both allApps and displayApps, and the change
 * lists grow until clearAll empties every list.
 */
package com.ixrotix.app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import ixrotix.util.EtpPermission;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LauncherAppList {
	public ArrayList allApps = new ArrayList(42);
	public ArrayList displayApps = new ArrayList(42);

	public ArrayList removedApps = new ArrayList();
	public ArrayList updatedApps =	new ArrayList();

	/**
	 * Duplicates are judged by component name against allApps alone, so an entry already present
	 * is dropped without notice.
	 */
	public void addApp(AppEntry entry) {
		if (!containsEntry(allApps, entry.componentName)) {
			allApps.add(entry);
			displayApps.add(entry);
		}
	}
	public void clearAll() {
		allApps.clear();
		displayApps.clear();
		removedApps.clear();
		updatedApps.clear();
	}

	public void addPackage(Context context, String packageName) {
		List apps = queryActivities(context, packageName);
		if (apps.size() > 0) {
			Iterator it = apps.iterator();
			while (it.hasNext()) {
				ResolveInfo info = (ResolveInfo)it.next();
				AppEntry entry = new AppEntry(info, host);
				addApp(entry);
			}
		}
	}
	/**
	 * Walks backwards so that removing index i does not shift the entries still to be visited; the
	 * host is told once, after the loop, even if nothing matched.
	 */
	public void removePackage(String packageName) {
		ArrayList apps = allApps;
		int count = apps.size();
		for (int i = count - 1; i >= 0; i--) {
			AppEntry entry = (AppEntry)apps.get(i);
			ComponentName componentName = entry.intent.getComponent();
			String pkg = componentName.getPackageName();
			if (packageName.equals(pkg)) {
				removedApps.add(entry);
				apps.remove(i);
			}
		}
		host.onAppsRemoved();
	}
	/**
	 * When the package still has launchable activities, entries whose class is gone are removed,
	 * unknown activities are added and known ones are updated; when it has none, every entry of
	 * the package is removed.
	 */
	public void updatePackage(Context context, String packageName) {
		List apps = queryActivities(context, packageName);
		ComponentName componentName;
		int i;
		if (apps.size() > 0) {

			// Find removed applications
			for (i=allApps.size()-1; i>=0; i--) {
				AppEntry e = (AppEntry)allApps.get(i);
				componentName = e.intent.getComponent();
				if (packageName.equals(componentName.getPackageName())) {
					// Matches by activity class name only, since apps was already limited to this
					// package.
					if (!containsComponent(apps, componentName)) {
						removedApps.add(e);
						host.remove(componentName);
						allApps.remove(i);
					}
				}
			}

			// Find new and updated apps
			int n = apps.size();
			for (i=0; i<n; i++) {
				ResolveInfo info = (ResolveInfo)apps.get(i);
				// Looks up by package and class name; for a package with activities A and B where
				// only A is listed, A is updated and B is added.
				AppEntry e = findEntry(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				if (e==null) {
					e = new AppEntry(info, host);
					addApp(e);
				} else {
					// The host drops the old component before being given the entry to refresh
					// from info.
					host.remove(e.componentName);
					host.update(e, info);
					updatedApps.add(e);
				}
			}
		} else {
			for (i=allApps.size()-1; i>=0; i--) {
				AppEntry e = (AppEntry)allApps.get(i);
				componentName = e.intent.getComponent();
				if (packageName.equals(componentName.getPackageName())) {
					removedApps.add(e);
					host.remove(componentName);
					allApps.remove(i);
				}
			}
		}
	}

    /**
     * Keeps an activity only if its package name matches the whitelist setting as a regular
     * expression, and String.matches needs the entire name to match, not just a part.
     */
    public static List filterCurrentApps(Context context, List<ResolveInfo> apps) {
        final String currentAppWhitelist = Utils.getAppWhitelistSetting(context);
        int numApps = apps.size();
        List<ResolveInfo> filteredApps = new ArrayList<ResolveInfo>();
        for (int i=0; i<numApps; i++) {
            if (apps.get(i).activityInfo.packageName.matches(currentAppWhitelist)) {
                filteredApps.add(apps.get(i));
            }
        }
        return filteredApps;
    }

	/**
	 * Returns the trusted activities in the enterprise launcher category for packageName, followed
	 * by the whitelisted standard launcher activities. The second query is also limited to
	 * packageName.
	 */
	private static List queryActivities(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
        // get 'enterprise' apps
		Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
		queryIntent.addCategory("ixrotix.intent.category.LAUNCHER");
		queryIntent.setPackage(packageName);
        // Enterprise-category activities for the package are filtered through EtpPermission before
        // the standard launcher query runs.
        List enterpriseApps = EtpPermission.filterTrustedApps(context, pm.queryIntentActivities(queryIntent, 0));

        // get 'current' apps
        Intent currentQueryIntent = new Intent(Intent.ACTION_MAIN, null);
        currentQueryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        currentQueryIntent.setPackage(packageName);
        List<ResolveInfo> appList = pm.queryIntentActivities(currentQueryIntent, 0);
        List<ResolveInfo> currentApps = filterCurrentApps(context, appList);

        // A null result from the trust filter ends the query with an exception, after both queries
        // have already run.
        if (enterpriseApps==null) throw new RuntimeException("EtpCore is missing!");

        // add currentApps to enterpriseApps
        enterpriseApps.addAll(currentApps);
		return enterpriseApps;
	}
	/**
	 * Compares class names only and ignores the package.
	 */
	private static boolean containsComponent(List installedApps, ComponentName component) {
		String clz = component.getClassName();
		Iterator it = installedApps.iterator();
		while (it.hasNext()) {
			ResolveInfo info = (ResolveInfo)it.next();
			if (info.activityInfo.name.equals(clz))
				return true;
		}
		return false;
	}
	private static boolean containsEntry(ArrayList list, ComponentName componentName) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			AppEntry entry = (AppEntry)list.get(i);
			if (entry.componentName.equals(componentName))
				return true;
		}
		return false;
	}
	private AppEntry findEntry(String pkg, String clz) {
		Iterator it = allApps.iterator();
		while (it.hasNext()) {
			AppEntry entry = (AppEntry)it.next();
			ComponentName cn = entry.intent.getComponent();

			if (pkg.equals(cn.getPackageName()) && clz.equals(cn.getClassName()))
				return entry;
		}
		return null;
	}

	private AppListListener host;
	public LauncherAppList(AppListListener host) {
		this.host = host;
	}
}
