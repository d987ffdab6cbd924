/*
 * Supplies one action-bar navigation row per breadcrumb string in items. Every row is inflated
 * fresh and shows the string at its position. The last entry also gets the home icon. Item ids
 * count back from the end of the list, so id 0 always belongs to the last entry.
 */
package com.ixrotix.app.files;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter that displays the breadcrumbs in the action bar.
 * 
 */
class BreadcrumbAdapter extends BaseAdapter {

	final FilesListActivity activity;

	private Context context;
	private int layoutId;
	private ArrayList items;

	public BreadcrumbAdapter(FilesListActivity activity, Context context, int layoutId, ArrayList items) {
		this.activity = activity;
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout v = (RelativeLayout) convertView;

		// The convertView cast above is replaced at once, so a new row is inflated on every call
		// and recycled views are never reused.
		v = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

		// Only the final position gets the home icon; with three items, only position 2 does.
		if (position == items.size() - 1) {
			ImageView img = (ImageView) v.findViewById(ViewIds.itemIcon);
			img.setImageResource(DrawableIds.homeIcon);
		}
		// Add text
		TextView breadcrumbText = (TextView) v.findViewById(ViewIds.breadcrumbText);
		// Items must be Strings, or the cast throws ClassCastException.
		breadcrumbText.setText(((String) items.get(position)).toString());

		return v;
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
		// Ids run in reverse order: with 4 items, position 0 gets id 3 and position 3 gets id 0.
		return items.size() - 1 - position;
	}
}
