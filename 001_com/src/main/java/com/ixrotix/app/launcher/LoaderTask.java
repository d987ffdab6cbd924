package com.ixrotix.app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ixrotix.util.EtpLog;

/**
 * One load of the model: reads the favorites table into items and folders, lists the
 * applications, and hands both to the callbacks it was started for.
 */
class LoaderTask implements Runnable {
    final LauncherModel model;
    final LauncherCallbacks callbacks;

    LoaderTask(LauncherModel model, LauncherCallbacks callbacks) {
        this.model = model;
        this.callbacks = callbacks;
    }

    /** The model's callbacks if they are still the given ones, else null. */
    LauncherCallbacks getCurrentCallbacks(LauncherCallbacks old) {
        LauncherCallbacks current = model.callbacks == null ? null : model.callbacks.get();
        return current == old ? current : null;
    }

    @Override
    public void run() {
        Context context = model.app;
        ArrayList items = new ArrayList();
        HashMap folders = new HashMap();
        ArrayList widgets = new ArrayList();
        loadWorkspace(context, items, folders, widgets);
        model.loadedItems = items;
        ArrayList apps = loadAllApps(context);
        LauncherCallbacks current = getCurrentCallbacks(callbacks);
        if (current == null) {
            EtpLog.warn("Launcher.Model", "the callbacks changed while loading");
            return;
        }
        current.clearBindings();
        model.handler.post(new BindCallbacksRunnable(this, callbacks));
        current.bindFolders(folders);
        for (Object widget : widgets) {
            model.handler.post(new NotifyItemRunnable(this, callbacks, (AppWidgetItem) widget));
        }
        current.bindItems(apps);
        model.handler.post(new FinishBindingRunnable(this));
    }

    /** Tells the callbacks that the bindings above are done. */
    static final class FinishBindingRunnable implements Runnable {
        final LoaderTask task;

        FinishBindingRunnable(LoaderTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            LauncherCallbacks current = task.getCurrentCallbacks(task.callbacks);
            if (current != null) current.finishBinding();
        }
    }

    private static FolderInfo folder(HashMap folders, long id) {
        FolderInfo info = (FolderInfo) folders.get(id);
        if (info == null) {
            info = new UserFolderInfo();
            info.id = id;
            folders.put(id, info);
        }
        return info;
    }

    private void loadWorkspace(Context context, ArrayList items, HashMap folders, ArrayList widgets) {
        ShortcutInfo.emailShortcut = null;
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI_NO_NOTIFY, null, null, null, "_id");
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                long container = c.getLong(c.getColumnIndexOrThrow("container"));
                String title = c.getString(c.getColumnIndexOrThrow("title"));
                ItemInfo item;
                if (itemType == 0 || itemType == 1) {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    shortcut.itemType = itemType;
                    try {
                        String uri = c.getString(c.getColumnIndexOrThrow("intent"));
                        shortcut.intent = uri == null ? null : Intent.parseUri(uri, 0);
                    } catch (URISyntaxException e) {
                        EtpLog.warn("Launcher.Model", "bad intent in favorites: " + e.getMessage());
                    }
                    if (shortcut.intent == null) continue;
                    byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                    if (icon != null) {
                        shortcut.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    }
                    shortcut.title = title;
                    shortcut.label = title;
                    ComponentName component = shortcut.intent.getComponent();
                    if (component != null && component.getClassName().startsWith("com.ixrotix.app.email.")) {
                        ShortcutInfo.emailShortcut = shortcut;
                    }
                    item = shortcut;
                } else if (itemType == 2) {
                    item = folder(folders, c.getLong(c.getColumnIndexOrThrow("_id")));
                    item.title = title;
                } else if (itemType == 3) {
                    ShortcutItemInfo live = new ShortcutItemInfo();
                    String uri = c.getString(c.getColumnIndexOrThrow("uri"));
                    live.uri = uri == null ? null : Uri.parse(uri);
                    try {
                        String intent = c.getString(c.getColumnIndexOrThrow("intent"));
                        live.intent = intent == null ? null : Intent.parseUri(intent, 0);
                    } catch (URISyntaxException e) {
                        live.intent = null;
                    }
                    live.displayMode = c.getInt(c.getColumnIndexOrThrow("displayMode"));
                    String iconPackage = c.getString(c.getColumnIndexOrThrow("iconPackage"));
                    String iconResource = c.getString(c.getColumnIndexOrThrow("iconResource"));
                    if (iconPackage != null && iconResource != null) {
                        live.iconResource = new Intent.ShortcutIconResource();
                        live.iconResource.packageName = iconPackage;
                        live.iconResource.resourceName = iconResource;
                    }
                    live.title = title;
                    item = live;
                } else if (itemType == 5) {
                    AppWidgetItem widget = new AppWidgetItem(c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
                    widget.title = title;
                    item = widget;
                } else {
                    continue;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.container = container;
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                if (item instanceof AppWidgetItem) {
                    widgets.add(item);
                } else if (container == ItemInfo.CONTAINER_DESKTOP) {
                    items.add(item);
                } else if (item instanceof ShortcutInfo) {
                    folder(folders, container).addItem((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
    }

    /** Every launchable application the list admits, sorted by title. */
    private ArrayList loadAllApps(Context context) {
        LauncherAppList list = model.appsList;
        list.clearAll();
        PackageManager pm = context.getPackageManager();
        HashSet<String> packages = new HashSet<String>();
        for (String category : new String[] {"ixrotix.intent.category.LAUNCHER", Intent.CATEGORY_LAUNCHER}) {
            Intent query = new Intent(Intent.ACTION_MAIN, null);
            query.addCategory(category);
            List<ResolveInfo> found = pm.queryIntentActivities(query, 0);
            for (ResolveInfo info : found) {
                if (packages.add(info.activityInfo.packageName)) {
                    list.addPackage(context, info.activityInfo.packageName);
                }
            }
        }
        ArrayList apps = new ArrayList(list.allApps);
        list.displayApps = new ArrayList();
        Collections.sort(apps, new ItemTitleComparator());
        return apps;
    }
}
