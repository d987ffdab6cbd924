/*
 * A workspace icon for a user folder that also acts as a drop target. create() inflates it and
 * gives it a closed-folder image, the folder's title and its FolderInfo. While a drag hovers over
 * the icon it shows an open-folder image, and it switches back when the drag leaves. A drop adds
 * the item to the folder and records the move in the database, with the folder's id as the new
 * container.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * An icon that can appear in the workspace representing a user folder.
 */
public class FolderIcon extends BubbleTextView implements DropTarget {
    private Launcher launcher;
    private FolderInfo info;
    private Drawable defaultIcon;
    private Drawable hoverIcon;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon's tag is the FolderInfo, and the launcher is its click listener, so the launcher's
     * click handler can tell which folder was tapped.
     */
    static FolderIcon create(int layoutRes, Launcher launcher, ViewGroup group, FolderInfo info) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(layoutRes, group, false);
        Resources res = launcher.getResources();

        icon.defaultIcon = res.getDrawable(DrawableIds.folderIconClosed);
        icon.hoverIcon = res.getDrawable(DrawableIds.folderIconOpen);
        icon.setCompoundDrawablesWithIntrinsicBounds(null, icon.defaultIcon, null, null);
        icon.setText(info.title);
        icon.setTag(info);
        icon.setOnClickListener(launcher);
        icon.info = info;
        icon.launcher = launcher;
        return icon;
    }

    @Override
    public boolean acceptDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        final ItemInfo item = (ItemInfo)dragInfo;
        final int itemType = item.itemType;
        // Only item types 0, 1 and 6 are accepted, and only if they are not already in this
        // folder. An item whose container equals info.id is rejected.
        return (itemType == 0 || itemType == 1 || itemType == 6) &&
                item.container != info.id;
    }

    @Override
    public void onDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        ShortcutInfo item;
        // An AppEntry is turned into a shortcut first; any other payload is cast directly to
        // ShortcutInfo.
        if (dragInfo instanceof AppEntry) {
            final AppEntry application = (AppEntry)dragInfo;
            item = application.makeShortcut();
        } else {
            item = (ShortcutInfo)dragInfo;
        }
        info.addItem(item);
        // The item's container becomes this folder's id, and the last three arguments are all
        // passed as 0.
        LauncherModel.moveItemInDatabase(launcher, item, info.id,
                0, 0, 0);
    }

    @Override
    public void onDragEnter(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Shows the open image while a drag hovers over the icon; onDragExit puts the closed image
        // back.
        setCompoundDrawablesWithIntrinsicBounds(null, hoverIcon, null, null);
    }

    @Override
    public void onDragOver(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        setCompoundDrawablesWithIntrinsicBounds(null, defaultIcon, null, null);
    }
}
