package com.ixrotix.service;

/**
 * A single handoff between getService and onServiceConnected. await blocks only while count is
 * zero or above.
 */
class WaitNotifyLock {
    private Object monitor;
    // Drops below zero when signal() comes before await(); await() then returns at once
    private int count;

    public void await() {
        synchronized (monitor) {
            if (count >= 0) {
                count++;
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * notify wakes at most one waiting thread.
     */
    public void signal() {
        synchronized (monitor) {
            count--;
            monitor.notify();
        }
    }

    WaitNotifyLock() {
        monitor = new Object();
        count = 0;
    }
}
