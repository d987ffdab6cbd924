/*
 * Runs around the header slide animation of a RefreshableListView. At start it saves the refresh
 * state and the layout height and stretches the list; at end it parks the header, restores the
 * height and scroll bar, then either chains another slide or falls back to PULL_TO_REFRESH, using
 * the values saved at start.
 */
package ixrotix.app;

import android.view.ViewGroup;
import android.view.animation.Animation;

class HeaderAnimationListener implements Animation.AnimationListener {
    final RefreshableListView listView;
    private RefreshState state;
    private int originalHeight;

    HeaderAnimationListener(final RefreshableListView listView) {
        this.listView = listView;
    }

    public void onAnimationStart(Animation animation) {
        // Store the original height, enlarge the list by the header and hide the scroll bar
        state = listView.state;
        final ViewGroup.LayoutParams p = listView.getLayoutParams();
        originalHeight = p.height;
        // Example: an 800 px list with a 120 px header is laid out at 920 px until the animation
        // ends.
        p.height = listView.getHeight() + listView.headerView.getHeight();
        listView.setLayoutParams(p);
        if (listView.verticalScrollBarEnabled)
            listView.setVerticalScrollBarEnabled(false);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Reset everything
        listView.setHeaderMargin(state == RefreshState.REFRESHING? 0 : -listView.headerContent.getHeight());
        final ViewGroup.LayoutParams p = listView.getLayoutParams();
        p.height = originalHeight;
        listView.setLayoutParams(p);
        if (listView.verticalScrollBarEnabled)
            listView.setVerticalScrollBarEnabled(true);
        // A slide requested while this one ran starts 50 ms later through RefreshRunnable, and in
        // that case the state is left unchanged.
        if (listView.animationPending) {
            listView.animationPending = false;
            listView.postDelayed(new RefreshRunnable(this), 50);
        }
        else if (state != RefreshState.REFRESHING)
            listView.setState(RefreshState.PULL_TO_REFRESH);
    }

}
