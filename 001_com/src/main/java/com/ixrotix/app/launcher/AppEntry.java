package com.ixrotix.app.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * An application of the all-apps list: its launch intent, label and icon.
 */
class AppEntry extends ItemInfo {
    ComponentName componentName;
    Intent intent;
    Bitmap icon;
    CharSequence label;

    AppEntry(ResolveInfo info, AppListListener iconCache) {
        itemType = 0;
        componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        iconCache.update(this, info);
    }

    /** A new home screen shortcut that starts this application. */
    ShortcutInfo makeShortcut() {
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.itemType = 0;
        shortcut.title = label;
        shortcut.label = label;
        shortcut.intent = new Intent(intent);
        shortcut.icon = icon;
        return shortcut;
    }

    @Override
    public String toString() {
        return "AppEntry(" + componentName + ")";
    }
}
