/*
 * Row view for one file entry. It caches its icon, title and detail child views once inflation
 * finishes, and it holds the FileItem it displays so that code handling the row can get the item
 * back from the view.
 */
package com.ixrotix.app.files;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotix.file.api.FileItem;

public class FilesListItem extends LinearLayout {

	FileItem item;
	ImageView iconView;
	TextView titleView;
	TextView detailView;

	public FilesListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FilesListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilesListItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// The lookups run once here rather than on each bind; all three fields stay null until the
		// layout's children have been inflated.
		iconView = (ImageView) findViewById(ViewIds.itemIcon);
		titleView = (TextView) findViewById(ViewIds.itemTitle);
		detailView = (TextView) findViewById(ViewIds.itemDetail);
	}

	public void setItem(FileItem item) {
		this.item = item;
	}

	public FileItem getItem() {
		return item;
	}
}
