/*
 * Carries the new animating flag, captured when it is posted, to run later on the view's message
 * queue.
 */
package com.ixrotix.app.launcher;

class AllApps3DStateRunnable implements Runnable {
    final AllApps3DMessage owner;
    final boolean value;

    AllApps3DStateRunnable(AllApps3DMessage allApps3DMessage, boolean b) {
        owner = allApps3DMessage;
        value = b;
    }

    public void run() {
        if (value) {
        }
    }
}
