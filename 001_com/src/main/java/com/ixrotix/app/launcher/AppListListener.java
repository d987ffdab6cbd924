package com.ixrotix.app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The launcher's icon cache: the label and icon of each activity, keyed by component, filled from
 * the package manager on first use.
 */
public class AppListListener {
    private final Context context;
    private final HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();
    private final HashMap<ComponentName, CharSequence> labels = new HashMap<ComponentName, CharSequence>();

    public AppListListener(Context context) {
        this.context = context;
    }

    /** Fills the entry's label, title and icon from the resolve info, through the cache. */
    void update(AppEntry entry, ResolveInfo info) {
        synchronized (icons) {
            ComponentName component = entry.componentName;
            PackageManager pm = context.getPackageManager();
            CharSequence label = labels.get(component);
            if (label == null) {
                label = info.loadLabel(pm);
                if (label == null) label = info.activityInfo.name;
                labels.put(component, label);
            }
            Bitmap icon = icons.get(component);
            if (icon == null) {
                icon = IconUtilities.createIconBitmap(info.activityInfo.loadIcon(pm), context);
                icons.put(component, icon);
            }
            entry.label = label;
            entry.title = label;
            entry.icon = icon;
        }
    }

    /** The icon of the activity the intent resolves to, or the default activity icon. */
    Bitmap getIcon(Intent intent) {
        synchronized (icons) {
            ComponentName component = intent == null ? null : intent.getComponent();
            Bitmap icon = component == null ? null : icons.get(component);
            if (icon == null) {
                PackageManager pm = context.getPackageManager();
                ResolveInfo info = intent == null ? null : pm.resolveActivity(intent, 0);
                Drawable drawable = info != null ? info.activityInfo.loadIcon(pm) : pm.getDefaultActivityIcon();
                icon = IconUtilities.createIconBitmap(drawable, context);
                if (component != null) icons.put(component, icon);
            }
            return icon;
        }
    }

    void remove(ComponentName component) {
        synchronized (icons) {
            icons.remove(component);
            labels.remove(component);
        }
    }

    /** Called once a package's entries left the list; the evicted icons are collected then. */
    void onAppsRemoved() {
    }
}
