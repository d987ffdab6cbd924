/*
 * Lists the activities that can handle the intent passed in EXTRA_INTENT, optionally preceded by
 * synthetic entries, and hands them to ShortcutPickAdapter together with that intent. A "type"
 * extra of "application" or "folder" adds a blank ResolveInfo marked with that type. If
 * "allow_personal" is also set, a second entry marked "personal_application" follows it.
 */
package com.ixrotix.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.widget.ListView;

import com.ixrotix.app.launcher.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPickActivity extends ListActivity {
	private PackageManager packageManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title icon feature must be requested before the list view is created.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		
		packageManager = getPackageManager();

		//Get Intent description and activity results for ListView population.
		Intent incomingIntent = getIntent(); 
		Intent shortcutIntent = (Intent) incomingIntent.getParcelableExtra(Intent.EXTRA_INTENT);
		List<ResolveInfo> pickApps = packageManager.queryIntentActivities(shortcutIntent, 0);
		ArrayList<ResolveInfo> appList = new ArrayList<ResolveInfo>();
		
		Intent intent = getIntent();
		List<String> resourceList = (ArrayList<String>) intent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME);
		List<Parcelable> packageList = intent.getParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

		ResolveInfo info = new ResolveInfo();
		// resolvePackageName is used here only as a marker holding the type string; these entries
		// have no activityInfo.
		info.resolvePackageName = getIntent().getStringExtra("type");
		boolean allow_personal=getIntent().getBooleanExtra("allow_personal", false);
		if(info.resolvePackageName != null) 
		{
			if(info.resolvePackageName.equals("application") || info.resolvePackageName.equals("folder"))
			{
				appList.add(info);
				if(allow_personal)
				{
					ResolveInfo info2 = new ResolveInfo();
					info2.resolvePackageName = "personal_application";
					appList.add(info2);
				}
			}

		}
		// Real matches always come after the synthetic entries. For example, type "folder" with
		// allow_personal true gives [folder, personal_application, then each match].
		appList.addAll(pickApps);
		
		ShortcutPickAdapter pickAdapter = new ShortcutPickAdapter(this, appList, packageManager, shortcutIntent);
		pickAdapter.setActivity(this);
		setListAdapter(pickAdapter);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.title_icon);
		
		//set background color for listview
		ListView lView = getListView();
		lView.setBackgroundColor(Color.WHITE);
	}
}
