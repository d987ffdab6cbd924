/*
 * Posted by HeaderAnimationListener to start the list's header slide-out once its delay has
 * passed.
 */
package ixrotix.app;

class RefreshRunnable implements Runnable {
    final HeaderAnimationListener outer_;
    RefreshRunnable(final HeaderAnimationListener outer) {
        this.outer_ = outer;
    }
    public void run() {
        outer_.listView.slideHeaderOut();
    }
}
