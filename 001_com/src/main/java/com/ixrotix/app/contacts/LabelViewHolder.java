/*
 * Groups a label TextView with an icon drawable and a color state list for one list row.
 */
package com.ixrotix.app.contacts;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class LabelViewHolder {

    public Drawable icon;
    public ColorStateList tint;
    public TextView label;

}
