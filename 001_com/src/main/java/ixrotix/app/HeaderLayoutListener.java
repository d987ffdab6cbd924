/*
 * One-shot layout listener. It waits for the header content to have a height and stores it in the
 * static scrollOffset, which is shared by every RefreshableListView. It then hides the header with
 * a negative margin unless a refresh is running.
 */
package ixrotix.app;

import android.view.ViewTreeObserver;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RefreshableListView listView;
    
    HeaderLayoutListener(final RefreshableListView listView) {
        this.listView = listView;
    }
    
    public void onGlobalLayout() {
        // Hide the header once its height is known
        final int height = listView.headerContent.getHeight();
        if (height > 0) {
            RefreshableListView.scrollOffset = height;
            if (RefreshableListView.scrollOffset > 0 && listView.state != RefreshState.REFRESHING) {
                listView.setHeaderMargin(-RefreshableListView.scrollOffset);
                listView.requestLayout();
            }
        }
        // Removed after the first callback even when the height was still 0, in which case nothing
        // is hidden and scrollOffset keeps its old value.
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

}
