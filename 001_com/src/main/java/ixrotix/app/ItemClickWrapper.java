/*
 * Forwards list item clicks to the list's own itemClickListener, except clicks at position 0,
 * which is the refresh header.
 */
package ixrotix.app;

import android.view.View;
import android.widget.AdapterView;

class ItemClickWrapper implements AdapterView.OnItemClickListener {
    final RefreshableListView listView;
    
    ItemClickWrapper(final RefreshableListView listView) {
        this.listView = listView;
    }

    @SuppressWarnings("rawtypes")
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Cleared on every click, header clicks included.
        listView.scrolledOnce = false;
        
        // Ignore clicks on the refresh header
        if (position != 0 && listView.itemClickListener != null)
            listView.itemClickListener.onItemClick(parent, view, position, id);
    }
}
