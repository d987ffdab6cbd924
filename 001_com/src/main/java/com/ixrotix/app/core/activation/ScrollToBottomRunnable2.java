/*
 * Posted by EmailSetupFragment.showError to scroll the form to the bottom once the error panel is
 * laid out.
 */
package com.ixrotix.app.core.activation;

import android.widget.ScrollView;

class ScrollToBottomRunnable2 implements Runnable {
    final EmailSetupFragment owner;

    ScrollToBottomRunnable2(EmailSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
