/*
 * Preference row with an icon on the left, using the icon layout resource. The icon can come from
 * the first styled attribute of the preference's XML or from setIcon. The bound ImageView is kept
 * so a later setIcon updates the row on screen.
 */
package com.ixrotix.app.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StyleableAttrs;
import com.ixrotix.app.launcher.ViewIds;

/**
 * This class is used to show Preference items which have an icon on the left.
 */
public class IconPreferenceScreen extends Preference {
  public Drawable icon;
  /** The flattened component this entry stands for (EtpPicker). */
  public String packageName;
  /**
   * Null until the first bind; it then points at the last bound row's image view.
   */
  private ImageView iconView;

  public IconPreferenceScreen(Context context) {
    this(context, null);
  }

  public IconPreferenceScreen(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(LayoutIds.ICON_PREFERENCE_LAYOUT);
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ICON_PREFERENCE, defStyle, 0);
    // Index 0 of the ICON_PREFERENCE attribute set; null when the XML gives no icon, in which case
    // bind leaves the view as laid out.
    icon = a.getDrawable(0);
    // The TypedArray must be recycled after reading.
    a.recycle();
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    iconView = (ImageView) view.findViewById(ViewIds.ICON);
    if (iconView != null && icon != null) {
      iconView.setImageDrawable(icon);
    }
  }

  @Override
  public void setIcon(Drawable icon) {
    this.icon = icon;
    if (iconView != null && icon != null) {
      iconView.setImageDrawable(icon);
    }
  }

  /**
   * Forces the row view visible regardless of the layout's own setting.
   */
  @Override
  protected View onCreateView(ViewGroup parent) {
    View view = super.onCreateView(parent);
    view.setVisibility(View.VISIBLE);
    return view;
  }
}
