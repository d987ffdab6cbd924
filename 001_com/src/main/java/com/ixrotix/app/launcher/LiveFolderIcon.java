/*
 * Builds the launcher icon for a live folder and refuses every drag-and-drop onto it. create
 * inflates the view without attaching it to the parent and draws the fixed live folder drawable as
 * the top compound image. It then labels and tags the view with the folder item and sets the
 * launcher as click listener, so a tap reaches the launcher with the item attached.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ixrotix.util.EtpLog;

public class LiveFolderIcon extends FolderIcon {

	public LiveFolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    static LiveFolderIcon create(int layoutResId, Launcher launcher,
    		ViewGroup group, ShortcutItemInfo folderInfo) {
    	
    	LiveFolderIcon icon = (LiveFolderIcon) LayoutInflater.from(launcher).inflate(layoutResId, group, false);
        
        Resources resources = launcher.getResources();
        // Precondition: iconResource must be non-null and its resourceName must contain a slash,
        // otherwise this log line throws before the icon is built.
        EtpLog.info("LiveFolderIcon", "icon resource name: "+
        		folderInfo.iconResource.resourceName.split("\\/")[1]);
        // The drawable is always DrawableIds.liveFolderIcon, whatever resource the item names.
        final Drawable d = resources.getDrawable(DrawableIds.liveFolderIcon);
        Bitmap b = IconUtilities.createIconBitmap(d, launcher);
        
        Drawable topDrawable = new IconDrawable(b);

        icon.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        icon.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);

        return icon;
    }

	/**
	 * Returning false turns down every drop; the drag callbacks below do nothing.
	 */
	@Override
	public boolean acceptDrop(DropCallback source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return false;
	}

	@Override
	public void onDrop(DropCallback source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		
	}

	@Override
	public void onDragEnter(DropCallback source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return;
	}

	@Override
	public void onDragOver(DropCallback source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return;
	}

	@Override
	public void onDragExit(DropCallback source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return;
	}
}
