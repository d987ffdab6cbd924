/*
 * Turns a list of ShortcutInfo items into list rows. Each row is one inflated item view, treated
 * as a TextView, that shows the item's label with its icon drawn above it. The icon is taken
 * through the application's icon cache.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final AppListListener iconCache;

    public AppListAdapter(Context context, ArrayList arrayList) {
        super(context, 0, arrayList);
        this.inflater = LayoutInflater.from(context);
        // The application context must implement LauncherApplicationInterface, or this cast
        // throws.
        this.iconCache = ((LauncherApplicationInterface) context.getApplicationContext()).getIconCache();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) getItem(i);
        // A recycled row is reused as is, because its text and top drawable are both reset below.
        if (view == null) {
            view = this.inflater.inflate(LayoutIds.APP_LIST_ITEM, viewGroup, false);
        }
        TextView textView = (TextView) view;
        textView.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(shortcutInfo.getIcon(this.iconCache)), null, null);
        textView.setText(shortcutInfo.label);
        return view;
    }
}
