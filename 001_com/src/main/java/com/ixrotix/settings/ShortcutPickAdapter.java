package com.ixrotix.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.launcher.DRA;
import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.STR;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;

import java.util.ArrayList;

/**
 * The rows of the shortcut picker: marker rows ("application", "personal_application", "folder",
 * only resolvePackageName set) and the activities that handle the picker's intent. A tap returns
 * the marker in the "type" extra, or the activity's component with the picker's action.
 */
class ShortcutPickAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final ArrayList<ResolveInfo> items;
    private final PackageManager packageManager;
    private final Intent shortcutIntent;
    private final Context context;
    private Activity activity;

    ShortcutPickAdapter(Context context, ArrayList<ResolveInfo> items, PackageManager packageManager, Intent shortcutIntent) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.packageManager = packageManager;
        this.shortcutIntent = shortcutIntent;
    }

    void setActivity(ShortcutPickActivity activity) {
        this.activity = activity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.app_list_item, parent, false);
            convertView.setOnClickListener(this);
        }
        ResolveInfo info = items.get(position);
        TextView label = (TextView) convertView.findViewById(ViewIds.app_label);
        ImageView icon = (ImageView) convertView.findViewById(ViewIds.app_icon);
        label.setTextColor(Color.BLACK);
        if (info.activityInfo == null) {
            String marker = info.resolvePackageName;
            label.setText("folder".equals(marker) ? context.getString(STR.menu_folder)
                    : "personal_application".equals(marker) ? context.getString(StringIds.pick_personal_apps)
                    : context.getString(StringIds.pick_enterprise_apps));
            icon.setImageResource("folder".equals(marker) ? DRA.icon_folder_new : DRA.icon_menu_all_apps);
        } else {
            label.setText(info.loadLabel(packageManager));
            icon.setImageDrawable(info.loadIcon(packageManager));
        }
        convertView.setTag(info);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ResolveInfo info = (ResolveInfo) v.getTag();
        Intent result = new Intent();
        if (info.activityInfo == null) {
            result.putExtra("type", info.resolvePackageName);
        } else {
            result.setAction(shortcutIntent == null ? null : shortcutIntent.getAction());
            result.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
