/*
 * Each time it runs, scrolls the given ActivationFragment's scrollView all the way down with
 * FOCUS_DOWN.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
    final ActivationFragment activity;

    ScrollToBottomRunnable(ActivationFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
