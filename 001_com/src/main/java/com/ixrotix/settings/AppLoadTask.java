package com.ixrotix.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrotix.app.launcher.LauncherAppList;
import com.ixrotix.app.launcher.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The AppLoadTask retrieves all the applications asynchroniously
 * which are shown afterwards to the user.
 */
@SuppressWarnings("unchecked")
class AppLoadTask extends AsyncTask {
	/**
	 * The collected applications.
	 */
	private ArrayList results = new ArrayList();
	private int mode;
	/**
	 * status is 1 when the query succeeded, 2 after a retry with MATCH_DEFAULT_ONLY, and 3 when
	 * both attempts failed.
	 */
	private int status;
	final EnterpriseAppsPickActivity activity;
	
	//ProgressDialog showed during loading process.
	public ProgressDialog progressDialog;
	
	AppLoadTask(EnterpriseAppsPickActivity appsPickActivity) {
		activity = appsPickActivity;
		// Created here on the main thread, because the task is constructed in onCreate.
		progressDialog = new ProgressDialog(activity);
		status = 1;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Fields set in the background, such as mode and status, are visible in onPostExecute by
		// AsyncTask's ordering.
		ArrayList results = loadApps((Integer[]) params);
		return results;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLoadFinished((ArrayList) result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(activity.getString(StringIds.loading_apps_message));
		progressDialog.setTitle(activity.getString(StringIds.loading_apps_title));
		progressDialog.show();
	}
	
	/**
	 * Queries the launcher activities for the given mode.
	 * 
	 * @param params - params[0] is the mode which tells which kind of ResolveInfo will be resolved
	 * @return the collected applications
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList loadApps(Integer... params) {
		// The mode is the activity's type. An unknown mode leaves results empty.
		mode = params[0];
		// Mode 0 appends standard launcher activities, then ixrotix launcher activities. Both
		// are filtered by LauncherAppList, and the result is not sorted or de-duplicated.
		if (mode == 0) {
			Intent intent1 = new Intent(Intent.ACTION_MAIN, null);
		    intent1.addCategory(Intent.CATEGORY_LAUNCHER);
		    List pickApps1 = queryActivities(activity.packageManager, intent1);
		    pickApps1 = LauncherAppList.filterCurrentApps(activity, pickApps1);
		    
		    Intent intent2 = new Intent(Intent.ACTION_MAIN, null);
		    intent2.addCategory("ixrotix.intent.category.LAUNCHER");
		    List pickApps2 = queryActivities(activity.packageManager, intent2);
		    pickApps2 = LauncherAppList.filterCurrentApps(activity, pickApps2);
		    
		    ArrayList results1 = new ArrayList(pickApps1);
		    ArrayList results2 = new ArrayList(pickApps2);
		    results.addAll(results1);
		    results.addAll(results2);
		} else if (mode == 2) {

			Intent intent2 = new Intent(Intent.ACTION_MAIN, null);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List pickApps2 = queryActivities(activity.packageManager, intent2);
			// Only mode 2 sorts, by display label.
			Collections.sort(pickApps2, new ResolveInfo.DisplayNameComparator(activity.packageManager));
			ArrayList results2 = new ArrayList(pickApps2);
			
			// leave out this app's own activities
			for (int i = 0; i < results2.size(); i++) {
				if (activity.getPackageName().equals(((ResolveInfo) results2.get(i)).activityInfo.packageName)) {
					results2.remove(i);
					// Stepping back rechecks the index after the shift. For example, own entries
					// at 1 and 2: removing 1 moves the old 2 to index 1, which is then checked
					// again.
					i--;
				}
			}
			
			results.addAll(results2);
			
		} else if (mode == 1) {
			Intent intent3 = new Intent(Intent.ACTION_MAIN, null);
		    intent3.addCategory("ixrotix.intent.category.LAUNCHER");
		    List pickApps3 = queryActivities(activity.packageManager, intent3);
		    ArrayList results3 = new ArrayList(pickApps3);
		    
		    results.addAll(results3);
		}
		return results;
	}
	
	/**
	 * onLoadFinished is the way back to the main-Thread
	 * of the app where we can do changes to the views again.
	 * 
	 * @param results
	 */
	protected void onLoadFinished(ArrayList results) {
		// queryActivities resets status on every call, so in mode 0 only the second query's
		// outcome is reported.
		if(status == 2) { //the first query failed and was retried with MATCH_DEFAULT_ONLY
			Toast.makeText(activity, StringIds.query_apps_retried, Toast.LENGTH_LONG).show();
		} else if(status == 3) { //both queries failed
			Toast.makeText(activity, StringIds.query_apps_failed, Toast.LENGTH_LONG).show();
		}
		//call the EnterpriseAppsPickActivity with the ListAdapter
		activity.appList = results;
		activity.showAppList(results, mode);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private List queryActivities(PackageManager pm, Intent intent) {
		List appList = null;
		// Falls back to MATCH_DEFAULT_ONLY when the first query throws. A second failure yields an
		// empty list, so callers get an empty list rather than an exception.
		try {
			status = 1;
			appList = activity.packageManager.queryIntentActivities(intent, 0);
		} catch (RuntimeException e1) {
			try {
				status = 2;
				appList = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			} catch (RuntimeException e2) {
				status = 3;
				appList = new ArrayList();
			}
		}
		return appList;
	}
}
