/*
 * Sends an empty message to installHandler about once per second for as long as the static
 * DownloadApps.downloadThread refers to the thread running this loop.
 */
package com.ixrotix.app.core.activation;

class DownloadProgressPoller implements Runnable {
    final DownloadApps owner;

    DownloadProgressPoller(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Replacing or clearing downloadThread is what stops this loop; an interrupt only cuts one
        // sleep short.
        while (DownloadApps.downloadThread == Thread.currentThread()) {
            owner.installHandler.sendEmptyMessage(0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
