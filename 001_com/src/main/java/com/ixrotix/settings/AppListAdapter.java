/*
 * Backs a list of launchable activities, given as ResolveInfo items, with one label and icon per
 * row. getView reuses rows through a ViewHolder tag, and it prefers a theme-provided label over
 * the package label. Icons are cached in a static map of soft references keyed by flattened
 * component name, so the system can reclaim them and getView reloads them on demand. Because the
 * map is static, every adapter instance shares it, and clearCache empties it for all of them.
 */
package com.ixrotix.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.util.ThemeResources;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * The AppListAdapter lists activities with their labels
 * and cached icons.
 */
@SuppressWarnings("unchecked")
public class AppListAdapter extends BaseAdapter {
	private PackageManager packageManager;

	private final LayoutInflater inflater;
	/**
	 * Each element must be a ResolveInfo, since getView and the icon fallback cast it.
	 */
	private List items;
	private int mode;
	/**
	 * Passed to ThemeResources.getActivityLabel; it is set through setActivity, not the
	 * constructor.
	 */
	private EnterpriseAppsPickActivity activity; //used to look up activity labels

	// Icons by flattened component name, held softly
	static HashMap iconCache = new HashMap();
	
	public AppListAdapter(final Context context, final List items, PackageManager packageManager, int mode) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packageManager = packageManager;
		this.items = items;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityInfo activityInfo = ((ResolveInfo)items.get(position)).activityInfo;

		// A row is inflated only when no recycled view is given. The holder tag then saves a
		// findViewById call on every later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds.app_list_item, parent, false);
			// Creates a ViewHolder and store references to the two children views
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.label = (TextView) convertView.findViewById(ViewIds.app_label);
			viewHolder.icon = (ImageView) convertView.findViewById(ViewIds.app_icon);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Bind the data efficiently with the holder.
		CharSequence charSequence = activityInfo.loadLabel(packageManager);
		
		if(charSequence != null) {
			String label = charSequence.toString();
			//Retrieve activity Label.
			ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
			String ixrotixLabel = ThemeResources.getActivityLabel(activity, cn);
			// A null or empty theme label falls back to the label loaded from the package manager.
			if(ixrotixLabel == null || ixrotixLabel.equals("")) { 
				ixrotixLabel = label;
			}
			//set list item parameters
			holder.label.setText(ixrotixLabel);
			holder.label.setTextColor(Color.BLACK);
		}
		
		Drawable icon;
		
		ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
		// A missing entry and a cleared soft reference both leave icon null, which sends control
		// to the reload below.
		SoftReference softReference = (SoftReference)iconCache.get(cn.flattenToString());
		if(softReference == null) {
			icon = null;
		} else {
			icon = (Drawable)softReference.get();
		}
		if (icon == null) {
			// An icon id of 0 means the activity declares no icon of its own, so
			// ResolveInfo.loadIcon supplies the resolved fallback icon.
			if (activityInfo.icon != 0) {
				icon = activityInfo.loadIcon(packageManager);
			} else {
				icon = ((ResolveInfo)items.get(position)).loadIcon(packageManager);
			}
			// A reload overwrites any stale entry for the same component with a fresh soft
			// reference.
			iconCache.put(cn.flattenToString(), new SoftReference(icon));
		}
		
		holder.icon.setImageDrawable(icon);

		return convertView;
	}

	/**
	 * Sets the activity used to look up activity labels.
	 * 
	 * @param activity
	 */
	public void setActivity(EnterpriseAppsPickActivity activity)
	{
		this.activity = activity;
	}
	
	public void clearCache() {
		iconCache.clear();
	}
}
