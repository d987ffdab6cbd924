/*
 * Supplies one row per app entry for the all-apps list, reusing recycled row views. Each bind
 * draws the entry's bitmap above its label inside a single TextView.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AllApps2DHcAdapter extends ArrayAdapter {
    final AllApps2D_HC allApps;

    private final LayoutInflater inflater;

    public AllApps2DHcAdapter(AllApps2D_HC allApps1, Context context, ArrayList objects) {
        super(context, 0, objects);
        allApps = allApps1;
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) getItem(position);
        if (convertView == null) {
            // Inflated without attaching to the parent, because the adapter view adds the row
            // itself. The layout root must be a TextView for the cast below.
            convertView = inflater.inflate(LAY.allapps_item, parent, false);
        }

        TextView view = (TextView) convertView;

        // Marking the bitmap unscaled keeps the drawable at the bitmap's own pixel size on any
        // screen density.
        entry.icon.setDensity(Bitmap.DENSITY_NONE);
        view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(entry.icon), null, null);
        view.setText(entry.label);

        return convertView;
    }
}
