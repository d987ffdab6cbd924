/*
 * Shows the rows of a live folder, loading them in the background and launching an activity when a
 * row is tapped. bindFolderInfo starts a LiveFolderLoadTask for the bound item and first cancels
 * any load that is still running. focusCurrentPage cancels that task again and calls cleanup on
 * the list adapter, so the load task is the state shared by binding and page focus.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.LiveFolders;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

public class LiveFolder extends Folder {
	
	private AsyncTask loadTask;
	
    public LiveFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new LiveFolder, inflated from the grid or the list layout
     * depending on the folder's display mode.
     *
     * @param context The application's context.
     * @param info The folder's item info.
     *
     * @return A new LiveFolder.
     */
    static LiveFolder create(Context context, ItemInfo info) {
    	// isLiveFolder is true only for the grid display mode, so grid folders get
    	// LayoutIds.gridLayout and every other mode gets LayoutIds.listLayout; the inflated root
    	// must itself be a LiveFolder or the cast throws.
    	int layoutId = isLiveFolder(info) ? LayoutIds.gridLayout : LayoutIds.listLayout;
        return (LiveFolder) LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Precondition: the item must be a ShortcutItemInfo, else the cast throws ClassCastException.
     */
    private static boolean isLiveFolder(ItemInfo info) {
    	ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) info;
    	return shortcutItemInfo.displayMode == LiveFolders.DISPLAY_MODE_GRID;
	}

	@Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	ViewTag t = (ViewTag) view.getTag();
		if (t.useFolderIntent) {
			Intent intent = ((ShortcutItemInfo) folderInfo).intent;
			if (null != intent) {
				// The stored folder intent is copied before the row id is appended, so repeated
				// taps do not keep growing the folder's own URI; a row with id 7 gets the extra
				// path segment 7.
				intent = new Intent(intent);
				intent.setData(intent.getData().buildUpon()
					.appendPath(Long.toString(t.rowId))
					.build());
					
				launcher.startActivitySafely(intent, "(position=" + position + ", id=" + id + ")");
			}
		}
		else {
			//row navigation to the row's own intent
			if (null != t.targetIntent) {
				launcher.startActivitySafely(t.targetIntent, "(position=" + position + ", id=" + id + ")");
			}
		}
    }
    
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    	
    	// Returns false, leaving long presses unhandled.
    	return false;
    }

    @Override
    void bindFolderInfo(ItemInfo folderInfo) {
        super.bindFolderInfo(folderInfo);

        // A load still running for the previous binding is cancelled so it does not keep working
        // for the folder being replaced.
        if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
        	loadTask.cancel(true);
        }

        loadTask = new LiveFolderLoadTask(this).execute(new ShortcutItemInfo[] {(ShortcutItemInfo) folderInfo});
    }
    
    @Override
    void relayout() {
    	super.relayout();
    	requestFocus();
    }

	@Override
	void focusCurrentPage() {
		super.focusCurrentPage();
		if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		LiveFolderAdapter adapter = (LiveFolderAdapter) listView.getAdapter();
		if (adapter != null) adapter.cleanup();
    }
}
