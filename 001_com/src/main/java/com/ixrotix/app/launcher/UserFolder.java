/*
 * A folder view that acts as a drop target for launcher items. acceptDrop filters what may land;
 * onDrop adds the item to the list adapter and records it in LauncherModel under this folder's id.
 * onDropResult removes the dragged item from the adapter once a drop elsewhere succeeds.
 * bindFolderInfo must run with a UserFolderInfo to install the AppListAdapter that the drop
 * methods cast and use.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Folder which contains applications or shortcuts chosen by the user.
 */
public class UserFolder extends Folder implements DropTarget {
    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout root must be a UserFolder, or the cast throws ClassCastException.
     */
    static UserFolder inflate2(Context context) {
        return (UserFolder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    @Override
    public boolean acceptDrop(DropCallback source, int x, int y, int xOffset, int yOffset,
                              DragView dragView, Object dragInfo) {
        final ItemInfo item = (ItemInfo) dragInfo;
        final int type = item.itemType;
        // Accepts only item types 0, 1 and 6, and never an item whose container is already this
        // folder, so an item of this folder dropped back onto it is refused.
        return ((type == 0 ||
                type == 1 ||
                type == 6) && item.container != folderInfo.id);
    }

    @Override
    public void onDragEnter(DropCallback source, int x, int y, int xOffset, int yOffset,
                            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DropCallback source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DropCallback source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        ShortcutInfo item;
        // An AppEntry is first turned into a new shortcut; any other dragInfo must already be a
        // ShortcutInfo.
        if (dragInfo instanceof AppEntry) {
            item = ((AppEntry) dragInfo).makeShortcut();
        } else {
            item = (ShortcutInfo) dragInfo;
        }

        ((AppListAdapter) listView.getAdapter()).add(item);
        LauncherModel.addItemToContainer(launcher, item, folderInfo.id, 0, 0, 0);
    }

    @Override
    public void onDropResult(View target, boolean success) {
        // On a failed drop the item stays in this folder's list.
        if (success) {
            final AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
            adapter.remove(draggedItem);
        }
    }

    @Override
    void bindFolderInfo(ItemInfo info) {
        super.bindFolderInfo(info);

        UserFolderInfo userInfo = (UserFolderInfo) info;

        setAdapter(new AppListAdapter(getContext(), userInfo.items));
    }

    @Override
    void relayout() {
        super.relayout();
        requestFocus();
    }
}
