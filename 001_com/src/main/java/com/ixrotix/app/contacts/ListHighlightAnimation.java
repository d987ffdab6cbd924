/*
 * Connects the text highlighting animation to a ListView. On invalidation, each attached child
 * that is a ContactListItemView has its name view redrawn. The two cache hooks switch the list's
 * scrolling cache off and back on.
 */
package com.ixrotix.app.contacts;

import android.view.View;
import android.widget.ListView;

class ListHighlightAnimation extends TextHighlightingAnimation {

    private final ListView listView;

    ListHighlightAnimation(ListView listView, int i) {
        super(i);
        this.listView = listView;
    }

    @Override
    protected void invalidateChildren() {
        int count = listView.getChildCount();

        for (int i = 0; i < count; ++i) {
            View view = listView.getChildAt(i);
            if (view instanceof ContactListItemView) {
                ((ContactListItemView)view).getNameView().invalidate();
            }
        }

    }

    @Override
    protected void disableScrollingCache() {
        listView.setScrollingCacheEnabled(false);
    }

    @Override
    protected void enableScrollingCache() {
        listView.setScrollingCacheEnabled(true);
    }
}
