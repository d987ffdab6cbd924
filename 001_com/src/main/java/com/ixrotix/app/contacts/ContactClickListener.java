package com.ixrotix.app.contacts;

import android.view.View;

/**
 * A click on a detail line of GalViewContactActivity; acts like choosing the line in the list.
 */
class ContactClickListener implements View.OnClickListener {

    final GalViewContactActivity activity;

    ContactClickListener(GalViewContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View row = view;
        while (row != null && !(row.getTag() instanceof GalListItem) && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        if (row != null && row.getTag() instanceof GalListItem) {
            android.widget.ListView list = (android.widget.ListView) activity.findViewById(ViewIds.detailList);
            activity.onItemClick(list, row, list.getPositionForView(row), 0);
        }
    }
}
