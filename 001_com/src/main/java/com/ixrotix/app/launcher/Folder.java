/*
 * A popup that lists a folder's items in a list view under a title button. Clicking an item starts
 * its activity, and long-pressing an item in touch mode starts a drag through the DragController
 * and closes the popup. Clicking the title closes the popup, and long-pressing it closes the popup
 * and opens the folder for editing. The child views are looked up in onFinishInflate. setLauncher,
 * setDragController, setAdapter and bindFolderInfo must all be called before the popup handles any
 * input.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A folder popup listing its items.
 */
public class Folder extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DropCallback {
    protected Launcher launcher;
    protected AbsListView listView;
    protected DragController dragController;
    protected ShortcutInfo draggedItem;
    protected ItemInfo folderInfo;
    protected Button titleButton;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // the list view
        listView = (AbsListView)findViewById(ViewIds.folderContent);

        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);

        // popup title
        titleButton = (Button)findViewById(ViewIds.folderTitle);
        titleButton.setOnClickListener(this);
        titleButton.setOnLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter must supply ShortcutInfo objects, since the item is cast directly to that
        // type.
        ShortcutInfo item = (ShortcutInfo)parent.getItemAtPosition(position);
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // The source bounds are the clicked row's rectangle in screen coordinates. Example: a row
        // at (40,300) that is 96 by 120 gives Rect(40,300,136,420).
        item.intent.setSourceBounds(new Rect(pos[0], pos[1],
                pos[0] + view.getWidth(), pos[1] + view.getHeight()));
        launcher.startItemActivity(item.intent, item);
    }

    @Override
    public void onClick(View v) {
        launcher.closeFolder(this);
    }

    @Override
    public boolean onLongClick(View v) {
        launcher.closeFolder(this);
        launcher.editFolder(folderInfo);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long press that does not come from touch, such as from a key, is not consumed and
        // starts no drag.
        if (!view.isInTouchMode()) {
            return false;
        }

        ShortcutInfo item = (ShortcutInfo)parent.getItemAtPosition(position);

        // The drag starts before the popup closes, and the dragged item is recorded after the
        // popup closes.
        dragController.startDrag(view, this, item, DragController.MODE_KEEP_SOURCE);
        launcher.closeFolder(this);
        draggedItem = item;

        return true;
    }

    public void setDragController(DragController c) {
        dragController = c;
    }

    /**
     * after dropping the item.
     */
    @Override
    public void onDropResult(View dragView, boolean success) {
    }

    void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Assumes the adapter passed to setAdapter is still set, since the cast would fail otherwise.
     */
    void refresh() {
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    void setLauncher(Launcher l) {
        launcher = l;
    }

    ItemInfo getFolderInfo() {
        return folderInfo;
    }

    void relayout() {
        listView.requestLayout();
    }

    /**
     * Gives focus to the workspace's current screen, usually after the popup has gone away.
     */
    void focusCurrentPage() {
        Workspace workspace = launcher.getWorkspace();
        workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
    }

    /**
     * Must run after onFinishInflate, because it writes into titleButton.
     */
    void bindFolderInfo(ItemInfo info) {
        folderInfo = info;
        titleButton.setText(info.title);
    }
}
