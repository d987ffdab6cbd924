package com.ixrotix.settings;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a list row.
 */
class ViewHolder {
	ImageView icon;
	TextView label;
}
