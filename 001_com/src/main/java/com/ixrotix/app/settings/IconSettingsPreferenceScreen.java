/*
 * Preference row with an icon, using the settings icon layout. The icon is read once from the
 * first ICON_PREFERENCE styled attribute and applied only when the row is bound, so changing the
 * icon field later shows after the next bind.
 */
package com.ixrotix.app.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StyleableAttrs;
import com.ixrotix.app.launcher.ViewIds;

public class IconSettingsPreferenceScreen extends Preference {
    public Drawable icon;

    public IconSettingsPreferenceScreen(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public IconSettingsPreferenceScreen(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	this.setLayoutResource(LayoutIds.ICON_SETTINGS_LAYOUT);

	TypedArray a = context.obtainStyledAttributes(attrs,
		StyleableAttrs.ICON_PREFERENCE, defStyle, 0);
	// Null when the XML gives no icon; onBindView then leaves the image view untouched.
	icon = a.getDrawable(0);
	a.recycle();
    }

    @Override
    public void onBindView(View view) {
	super.onBindView(view);
	ImageView imageView = (ImageView) view.findViewById(ViewIds.ICON);
	if (imageView != null && icon != null) {
	    imageView.setImageDrawable(icon);
	}
    }
}
