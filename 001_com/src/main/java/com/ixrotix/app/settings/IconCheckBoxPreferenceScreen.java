/*
 * Preference row with an icon and a checkbox, used by the apps list screen. The checked state
 * lives in the checked field and is copied onto the checkbox each time the row is bound.
 */
package com.ixrotix.app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

/**
 * This class is used to show Preference items which have an icon on the left
 * and a CheckBox on the right.
 */
public class IconCheckBoxPreferenceScreen extends Preference {
  public String packageName;
  public Drawable icon;
  /**
   * Source of truth for the box; onBindView copies it into the view.
   */
  public boolean checked = false;
  public int index;
  /**
   * Set only in onBindView, so it stays null until the row has been shown once.
   */
  CheckBox cb;

  public IconCheckBoxPreferenceScreen(Context context) {
    super(context);
    setLayoutResource(LayoutIds.ICON_CHECKBOX_PREFERENCE);
    icon = null;
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    ImageView imageView = (ImageView) view.findViewById(ViewIds.ICON);
    if (imageView != null && icon != null) {
      imageView.setImageDrawable(icon);
    }
    cb = (CheckBox) view.findViewById(ViewIds.CHECKBOX);
    if (cb != null) {
      cb.setChecked(checked);
    }
  }

  /**
   * Stores the state only; the visible box updates at the next bind.
   */
  public void setChecked(boolean isChecked) {
    checked = isChecked;
  }

  /**
   * Does nothing until the row is bound: with cb null, neither the field nor the view changes.
   */
  public void setCheckedAndNotify(boolean isChecked) {
    if (cb != null) {
      checked = isChecked;
      cb.setChecked(isChecked);
      notifyChanged();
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
