package com.ixrotix.settings;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.StringIds;

import java.util.ArrayList;

/**
 * Lists launcher activities in the background and returns the pick as the activity result. type 0
 * picks from all apps, 1 from enterprise apps, 2 from personal apps.
 */
public class EnterpriseAppsPickActivity extends ListActivity {
	PackageManager packageManager;
	/**
	 * The loadTask loads the application Set asynchroniously
	 */
	private AppLoadTask loadTask;
	/**
	 * The apps shown in the list.
	 */
	ArrayList appList;
	private AppListAdapter adapter;
	/**
	 * The type tells which apps are listed and how the picked
	 * item is put into the result.
	 */
	private int type;
	private EnterpriseAppsPickActivity self = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		
		
		// type defaults to 0 (all apps). Any other value leaves the title unchanged, loads an
		// empty list and returns an empty result.
		type = getIntent().getIntExtra("type", 0);
		Log.i("type", "" + type);
		
		if(type == 0) {
			setTitle(getString(StringIds.pick_all_apps));
		} else if(type == 1) {
			setTitle(getString(StringIds.pick_enterprise_apps));
		} else if(type == 2) {
			setTitle(getString(StringIds.pick_personal_apps));
		}
		
		appList = new ArrayList();
		packageManager = getPackageManager();
		
		//check if AppLoadTask is loading anything and cancel it if that's the case
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		//create Loading Dialog and show it
		loadTask = new AppLoadTask(this);
		// The mode passed to the task is the same type value, so list contents and result format
		// stay in step.
		loadTask.execute(new Integer[]{Integer.valueOf(type)});
	}
	
	/**
	 * If we minimize the app while loading,
	 * the dialog has to be canceled.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from staying open while the activity is in the
		// background. The task still delivers its list later.
		if (loadTask.progressDialog != null && loadTask.progressDialog.isShowing()) {
			loadTask.progressDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		//clear cache from AppListAdapter.
		if(adapter != null) {
			adapter.clearCache();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResultFromItem(RESULT_OK, position);
		finish();
	}
	
	void setResultFromItem(final int resultCode, final int position) {
		final Intent intent = new Intent();		
		// position indexes appList, which AppLoadTask sets to the same list the adapter shows, so
		// rows and entries line up.
		String packageName = ((ResolveInfo)appList.get(position)).activityInfo.packageName;
		String className = ((ResolveInfo)appList.get(position)).activityInfo.name;
		
		if(type == 0) {
			// type 0 returns the flattened component string in the "componentName" extra. Types 1
			// and 2 set the component on the result intent itself.
			ComponentName cn = new ComponentName(packageName, className);
			intent.putExtra("componentName", cn.flattenToString());
			Log.i("EnterpriseAppsPickActivity", cn.toShortString());
		} else if(type == 1) {
			intent.setClassName(packageName, className);
		} else if(type == 2) {
			Log.i("EnterpriseAppsPickActivity", "packageName:" + packageName);
			Log.i("EnterpriseAppsPickActivity", "className:" + className);
			intent.setClassName(packageName, className);
		}
		
		setResult(resultCode, intent);
	}
	
	/**
	 * Called by the AppLoadTask, after the task finished its
	 * background job.
	 * 
	 * It fills the activity with the ListAdapter.
	 * 
	 * @param results
	 * @param mode
	 */
	public void showAppList(ArrayList results, int mode) {
		// Runs on the main thread from AppLoadTask.onLoadFinished, after appList has already been
		// replaced.
		this.adapter = new AppListAdapter(this, results, packageManager, mode); //create adapter
		this.adapter.setActivity(this);
		try {
			setListAdapter(adapter);
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.title_icon);
			
			//set background color for listview
			ListView lView = getListView();
			lView.setBackgroundColor(Color.WHITE);
		} catch (NullPointerException e) {
			Log.e("EnterpriseAppsPickActivity", "Personal App Shortcus is clicked too rapidly");
		}
	}
}
