/*
 * Removes from one cell layout each item belonging to any of the given packages, and also deletes
 * that item from the launcher model. Shortcuts are matched by their component, provider shortcuts
 * and widgets by their provider's package, and folder contents are pruned in place. Matching views
 * are collected during the scan and removed afterwards, and the layout is then redrawn once.
 */
package com.ixrotix.app.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

class RemoveMatchingItemsTask implements Runnable {
    final Workspace workspace;
    final CellLayout layout;
    final HashSet packageNames;
    final PackageManager packageManager;
    final AppWidgetManager appWidgetManager;

    RemoveMatchingItemsTask(Workspace work, CellLayout ll, HashSet packages, PackageManager pm, AppWidgetManager wm) {
        workspace = work;
        layout = ll;
        packageNames = packages;
        packageManager = pm;
        appWidgetManager = wm;
    }

    public void run() {
        // Views are collected first and removed after the scan, because removing them while
        // indexing getChildAt would shift later children and skip them.
        final ArrayList<View> childrenToRemove = new ArrayList<View>();
        childrenToRemove.clear();

        final ViewGroup childContainer = layout;
        final int childCount = childContainer.getChildCount();

        for (int j = 0; j < childCount; j++) {
            final View view = childContainer.getChildAt(j);
            Object tag = view.getTag();

            if (tag instanceof ShortcutInfo) {
                final ShortcutInfo info = (ShortcutInfo) tag;
                final Intent intent = info.intent;
                final ComponentName name = intent.getComponent();

                // Only launch intents with an explicit component are candidates. The comparison
                // uses the component's toString() text, so a set entry must equal that exact text
                // to match.
                if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                    // Set entries are distinct, so at most one can equal the text, and each view
                    // is added at most once.
                    for (Object obj : packageNames) {
                        String s = (String) obj;
                        if (s.equals(name.toString())) {
                            LauncherModel.deleteItem(workspace.launcher, info);
                            childrenToRemove.add(view);
                        }
                    }
                }
            } else if (tag instanceof FolderInfo) {
                final FolderInfo info = (FolderInfo) tag;
                // Folder contents are removed from the model and from the info's list, but the
                // folder view itself stays on the layout even when it becomes empty.
                final ArrayList<ShortcutInfo> contents = info.items;
                final ArrayList<ShortcutInfo> toRemove = new ArrayList<ShortcutInfo>(1);
                final int contentsCount = contents.size();
                boolean removedFromFolder = false;

                for (int k = 0; k < contentsCount; k++) {
                    final ShortcutInfo appInfo = contents.get(k);
                    final Intent intent = appInfo.intent;
                    final ComponentName name = intent.getComponent();

                    if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                        for (Object obj : packageNames) {
                            String s = (String) obj;
                            if (s.equals(name.toString())) {
                                toRemove.add(appInfo);
                                LauncherModel.deleteItem(workspace.launcher, appInfo);
                                removedFromFolder = true;
                            }
                        }
                    }
                }

                // Removal happens after the index loop so that contentsCount stays valid while the
                // loop runs.
                contents.removeAll(toRemove);

                if (removedFromFolder) {
                    // Only an open folder needs refreshing to drop the removed entries from view.
                    final Folder folder = workspace.getOpenFolder();
                    if (folder != null) folder.refresh();
                }
            } else if (tag instanceof ShortcutItemInfo) {
                final ShortcutItemInfo info = (ShortcutItemInfo) tag;
                Uri uri = info.uri;
                // The URI's authority is resolved to its provider. Shortcuts whose provider no
                // longer resolves are left in place.
                ProviderInfo target = packageManager.resolveContentProvider(uri.getAuthority(), 0);
                if (target != null) {
                    for (Object obj : packageNames) {
                        String s = (String) obj;
                        if (s.equals(target.packageName)) {
                            LauncherModel.deleteItem(workspace.launcher, info);
                            childrenToRemove.add(view);
                        }
                    }
                }
            } else if (tag instanceof AppWidgetItem) {
                final AppWidgetItem widget = (AppWidgetItem) tag;
                AppWidgetProviderInfo provider =
                        appWidgetManager.getAppWidgetInfo(widget.appWidgetId);
                if (provider != null) {
                    for (Object obj : packageNames) {
                        String s = (String) obj;
                        if (s.equals(provider.provider.getPackageName())) {
                            LauncherModel.deleteItem(workspace.launcher, widget);
                            childrenToRemove.add(view);
                        }
                    }
                }
            }
        }

        final int count = childrenToRemove.size();
        for (int j = 0; j < count; j++) {
            View view = childrenToRemove.get(j);
            // removeViewInLayout skips the layout request, so a single requestLayout and
            // invalidate follow after the loop.
            childContainer.removeViewInLayout(view);
            if (view instanceof DropTarget) {
                // Unregistered so the drag controller stops offering drops to a detached view.
                workspace.dragController.removeDropTarget((DropTarget) view);
            }
        }

        if (count > 0) {
            childContainer.requestLayout();
            childContainer.invalidate();
        }
    }
}
