/*
 * Lists the available app widget providers for the widget id passed in the launching intent. The
 * policy widget is hidden unless the theme feature flag enables it. Provider names come from
 * AppWidgetInfoManager and go to WidgetPickAdapter, together with the package manager and the
 * widget id. The window then gets its title icon and a white list background.
 */
package com.ixrotix.settings;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.widget.PolicyWidget;

import ixrotix.appwidget.AppWidgetInfoManager;
import ixrotix.util.ThemeResources;

import java.util.ArrayList;

public class AppWidgetPickActivity extends ListActivity {
	AppWidgetInfoManager adapter;
	private PackageManager packageManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before the list view is created, so it comes before
		// setListAdapter.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a check, so the launching intent must carry extras; a missing
		// widget id reads as 0.
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		packageManager = getPackageManager();		
		adapter = AppWidgetInfoManager.getInstance(this);
		ArrayList<String> hiddenWidgetNames = new ArrayList<String>();
		if (!ThemeResources.isPolicyWidgetEnabled(getApplicationContext()))
		   hiddenWidgetNames.add(PolicyWidget.class.getName()); // the policy widget is hidden unless the feature flag is set
		final ArrayList<String> widgetNames = new ArrayList<String>(adapter.filterProviders(hiddenWidgetNames)); // all widgets except the hidden ones

		WidgetPickAdapter pickAdapter = new WidgetPickAdapter(this, widgetNames, packageManager, appWidgetId);
		pickAdapter.setActivity(this);
		setListAdapter(pickAdapter);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.title_icon);
		
		//set background color for listview
		ListView lView = getListView();
		lView.setBackgroundColor(Color.WHITE);
	}
	
}
