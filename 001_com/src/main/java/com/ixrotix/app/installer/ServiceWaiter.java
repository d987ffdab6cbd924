/*
 * Lets one thread wait for a signal; the count remembers a signal sent before the wait.
 */
package com.ixrotix.app.installer;

class ServiceWaiter {
    private Object lock = new Object();
    private int count = 0;

    public void awaitSignal() {
        synchronized (lock) {
            // After an early signal count is -1, so this test fails, the wait is skipped and count
            // returns to 0.
            if (count++ >= 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void signal() {
        synchronized (lock) {
            count--;
            lock.notify();
        }
    }
}
