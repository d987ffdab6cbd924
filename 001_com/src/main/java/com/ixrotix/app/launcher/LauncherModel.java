package com.ixrotix.app.launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;

import ixrotix.util.EtpLog;

/**
 * The launcher's model: the items of the favorites table and the list of applications. It loads
 * them for the Launcher (LoaderTask) and applies package changes (PackageChangeRunnable), both on
 * the main thread's handler, which also delivers the results to the callbacks.
 */
public class LauncherModel extends BroadcastReceiver {
    static Collator collator = Collator.getInstance();

    final Application app;
    final LauncherAppList appsList;
    final Handler handler = new Handler(Looper.getMainLooper());
    final AppListListener iconCache;
    WeakReference<LauncherCallbacks> callbacks;
    /** The workspace items of the last load, in table order. */
    ArrayList loadedItems = new ArrayList();

    public LauncherModel(Application app, AppListListener iconCache) {
        this.app = app;
        this.iconCache = iconCache;
        this.appsList = new LauncherAppList(iconCache);
    }

    public void setCallbacks(LauncherCallbacks launcher) {
        callbacks = new WeakReference<LauncherCallbacks>(launcher);
    }

    public void setLauncher(Launcher launcher) {
        setCallbacks(launcher);
    }

    /** Loads the items and the applications again and binds them to the current callbacks. */
    public void reload(Context context, boolean localeChanged) {
        if (localeChanged) {
            collator = Collator.getInstance();
        }
        LauncherCallbacks current = callbacks == null ? null : callbacks.get();
        if (current != null) {
            handler.post(new LoaderTask(this, current));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EtpLog.debug("Launcher.Model", "onReceive " + action);
        int op = 0;
        String[] packages = null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            Uri data = intent.getData();
            String pkg = data == null ? null : data.getSchemeSpecificPart();
            if (pkg == null || pkg.length() == 0) return;
            packages = new String[] {pkg};
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (replacing) return;
                op = 3;
            } else {
                op = replacing ? 2 : 1;
            }
        } else if ("etp.android.intent.action.PACKAGE_ADDED".equals(action)
                || "etp.android.intent.action.PACKAGE_REMOVED".equals(action)
                || "etp.android.intent.action.PACKAGE_CHANGED".equals(action)) {
            String pkg = intent.getStringExtra("package_name");
            if (pkg == null) return;
            packages = new String[] {pkg};
            op = action.endsWith("ADDED") ? 1 : action.endsWith("REMOVED") ? 3 : 2;
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages == null || packages.length == 0) return;
            op = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) ? 1 : 4;
        } else {
            // development mode or locale changed: the app list and the labels are loaded again
            reload(context, Intent.ACTION_LOCALE_CHANGED.equals(action));
            return;
        }
        handler.post(new PackageChangeRunnable(this, op, packages));
    }

    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        Uri uri = context.getContentResolver().insert(Favorites.CONTENT_URI_NO_NOTIFY, values);
        if (uri != null) {
            item.id = Long.parseLong(uri.getPathSegments().get(1));
        }
    }

    static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        new ContentUpdateTask(context.getContentResolver(), Favorites.getItemUri(item.id, false), values).run();
    }

    /** Stores a new item in the container, or moves an item that is already stored. */
    static void addItemToContainer(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        if (item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screen, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        new ContentUpdateTask(context.getContentResolver(), Favorites.getItemUri(item.id, false), values).run();
    }

    /** Deletes the item, and the items of a user folder with it. */
    static void deleteItem(Context context, ItemInfo item) {
        ContentResolver resolver = context.getContentResolver();
        if (item instanceof UserFolderInfo) {
            resolver.delete(Favorites.CONTENT_URI_NO_NOTIFY, "container=?", new String[] {String.valueOf(item.id)});
        }
        new ContentDeleteTask(resolver, Favorites.getItemUri(item.id, false)).run();
    }
}
