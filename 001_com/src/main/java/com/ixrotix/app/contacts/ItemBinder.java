package com.ixrotix.app.contacts;

import android.view.View;

/**
 * Binds data to views of list items.
 */
public interface ItemBinder {

    /**
     * Reports the view type of the item at position.
     */
    int getItemType(int position);

    void bindItem(View view, int position, int fieldsStartPosition);
}
