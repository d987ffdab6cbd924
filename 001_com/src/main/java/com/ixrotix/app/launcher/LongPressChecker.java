/*
 * Posted after the long-press timeout, it fires the host view's long click only if the view is
 * still in a parent, has window focus, has not been reattached since the press, and has not
 * already fired.
 */
package com.ixrotix.app.launcher;

class LongPressChecker implements Runnable {
    private int savedAttachCount;
    final LongPressHostView view;

    LongPressChecker(LongPressHostView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The flag is set only when performLongClick reports that the click was handled.
        if (this.view.getParent() != null && this.view.hasWindowFocus() && this.savedAttachCount == this.view.getWindowAttachCount() && !this.view.longPressTriggered && this.view.performLongClick()) {
            this.view.longPressTriggered = true;
        }
    }

    /**
     * Must be called before posting, so a detach and reattach during the wait changes the count
     * and blocks the click.
     */
    public void rememberAttachCount() {
        this.savedAttachCount = this.view.getWindowAttachCount();
    }
}
