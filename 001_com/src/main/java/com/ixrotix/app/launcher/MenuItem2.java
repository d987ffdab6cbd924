/*
 * Holds one menu entry's resolved label, its optional icon, its id and its enabled flag.
 */
package com.ixrotix.app.launcher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MenuItem2 {
    final MenuAdapter adapter;
    public final CharSequence label;
    public Drawable icon;
    public final int id;
    public final boolean enabled;

    public MenuItem2(MenuAdapter a, Resources res, int labelRes, int drawableRes, int id, boolean enabled) {
        adapter = a;
        label = res.getString(labelRes);
        // A drawable id of -1 means no icon, which leaves icon null so the row shows text only.
        if (drawableRes != -1) {
            icon = res.getDrawable(drawableRes);
        }

        this.id = id;
        this.enabled = enabled;
    }
}
