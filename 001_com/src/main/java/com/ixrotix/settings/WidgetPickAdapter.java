package com.ixrotix.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import java.util.ArrayList;

/**
 * The ETP widgets the picker offers (AppWidgetProviderInfo rows); a tap returns the widget id and
 * the chosen provider's class name ("provider") to the launcher.
 */
class WidgetPickAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final ArrayList providers;
    private final android.content.pm.PackageManager packageManager;
    private final int appWidgetId;
    private Activity activity;

    WidgetPickAdapter(Context context, ArrayList providers, android.content.pm.PackageManager packageManager, int appWidgetId) {
        this.inflater = LayoutInflater.from(context);
        this.providers = providers;
        this.packageManager = packageManager;
        this.appWidgetId = appWidgetId;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Object getItem(int position) {
        return providers.get(position);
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
        AppWidgetProviderInfo info = (AppWidgetProviderInfo) providers.get(position);
        TextView label = (TextView) convertView.findViewById(ViewIds.app_label);
        label.setText(info.label);
        label.setTextColor(Color.BLACK);
        ImageView icon = (ImageView) convertView.findViewById(ViewIds.app_icon);
        if (info.icon != 0) {
            icon.setImageDrawable(packageManager.getDrawable(info.provider.getPackageName(), info.icon, null));
        }
        convertView.setTag(info);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        AppWidgetProviderInfo info = (AppWidgetProviderInfo) v.getTag();
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        result.putExtra("provider", info.provider.getClassName());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
