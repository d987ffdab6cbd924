package com.ixrotix.app.launcher;

import android.view.View;

/**
 * Hides the dock: its content goes, the handle stays.
 */
class DockAnimationRunnable implements Runnable {
    final DockFrameLayout dock;

    DockAnimationRunnable(DockFrameLayout dock) {
        this.dock = dock;
    }

    @Override
    public void run() {
        View content = dock.findViewById(ViewIds.dockContent);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        DockFrameLayout.shown = false;
    }
}
