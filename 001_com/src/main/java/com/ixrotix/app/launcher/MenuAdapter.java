/*
 * Builds the launcher's add menu as a fixed list of entries and renders each one as a text row
 * with a left icon. The shortcut, widget and folder entries are always present, and each takes its
 * enabled flag from a role check. The all-apps entry is appended only when at least one launcher
 * activity survives filtering. Disabled entries are drawn greyed out with reformatted text and are
 * reported as not selectable.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixrotix.util.StringUtil;

public class MenuAdapter extends BaseAdapter {
    public final ArrayList items = new ArrayList();
    private final LayoutInflater inflater;

    private Launcher launcher;

    /**
     * Each entry carries one of these ids so that click handling can tell the entries apart.
     */
    public static final int MENU_SHORTCUT        = 0;
    public static final int MENU_WIDGET          = 1;
    public static final int MENU_FOLDER         = 2;
    public static final int MENU_ALL_APPS        = 3;

    public MenuAdapter(Launcher link) {
        launcher = link;
        inflater = (LayoutInflater) link.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources res = launcher.getResources();

        items.add(new MenuItem2(this, res, STR.menu_shortcut, DRA.icon_menu_shortcuts, MENU_SHORTCUT, LauncherRoleUtils.isShortcutEnabled(link)));
        items.add(new MenuItem2(this, res, STR.menu_widget, DRA.icon_menu_widgets, MENU_WIDGET, LauncherRoleUtils.isWidgetsEnabled(link)));
        items.add(new MenuItem2(this, res, STR.menu_folder, DRA.icon_folder_new, MENU_FOLDER, LauncherRoleUtils.isFolderEnabled(link)));

        //Only show add apps if there is at least one app
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = link.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // Filtering may drop every app, so the count is taken after filtering. An empty result
        // hides the all-apps entry.
        apps = LauncherAppList.filterCurrentApps(link, apps);
        boolean showAllApps = apps.size() > 0;

        if (showAllApps) {
            items.add(new MenuItem2(this, res, STR.menu_all_apps, DRA.icon_menu_all_apps, MENU_ALL_APPS, true));
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 item = (MenuItem2) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(LAY.menu_item, parent, false);
        }
        TextView if_convertView = (TextView) convertView;
        if_convertView.setTag(item);
        if_convertView.setText(item.label);
        if_convertView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        // The row is reset to enabled first because a recycled row may have come from a disabled
        // entry.
        if_convertView.setEnabled(true);

        if (!item.enabled) {
            if_convertView.setEnabled(false);
            if_convertView.setText(StringUtil.formatHtmlWithCompany(launcher, item.label.toString()));
        }
        return convertView;
    }

    public boolean isEnabled(int position) {
        // Lets the list refuse clicks on disabled entries. The position must lie within items.
        return (((MenuItem2) items.get(position)).enabled);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

}
