/*
 * Renders the fragment's file items as list rows showing the name, the date, the size for files
 * only, and a type icon. Rows come from the list given at construction, and each row's id comes
 * from the fragment's fileIds at the same position.
 */
package com.ixrotix.app.files;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ixrotix.file.api.FileItem;

import java.util.ArrayList;

/**
 * This will populate the file items into each of its views.
 */
class FilesListAdapter extends ArrayAdapter {

    final FilesListFragment fragment;

    private int itemLayoutId;
    private Context context;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private ArrayList items = null;

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }


    public FilesListAdapter(final FilesListFragment fragment,Context context, int itemLayoutId, ArrayList items) {
        super(context, itemLayoutId);
        this.fragment = fragment;
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public FileItem getFileItem(int position) {
        return (FileItem)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the id string at the same position in fragment.fileIds. An unparsable id is
        // logged and yields -1.
        long folderId = -1;

        try {
            folderId = Long.parseLong((String) fragment.fileIds.get(position));
        } catch (NumberFormatException nfe) {
            Log.e("ETPFilesListFragment", "Number format exception");
        }

        return folderId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FilesListItem listItem = new FilesListItem(context);

        View v = view;
        FilesListItem baseView = (FilesListItem)v;

        Activity activity = (Activity)context;
        LayoutInflater vi = activity.getLayoutInflater();
        v = vi.inflate(itemLayoutId, parent, false);
        baseView = (FilesListItem)v;

        // A position past the end of items returns the inflated row without filling it.
        if ((items.size() - 1) >= position) {
            //  Populate list item data.
            FileItem file = (FileItem)items.get(position);

            baseView.titleView.setText(file.getName());

            StringBuilder bld = new StringBuilder();
            bld.append(context.getResources().getString(AppResources.msgItemInfo));
            bld.append(" ");
            bld.append(file.getModifiedDate());

            // Folders show only the label and date, while files add " - " and the size, as in
            // "<label> <date> - <size>".
            if( file.isFolder() != true ) {
                bld.append(" - ");
                bld.append(file.getSize());
            }

            baseView.detailView.setText(bld.toString());

            baseView.iconView.setImageResource(fragment.getIconForType(file.getFileType()));

            // Stores the item on the row so the fragment's click handler can read it back from the
            // clicked view.
            baseView.setItem(file);
        }

        return baseView;
    }
}
