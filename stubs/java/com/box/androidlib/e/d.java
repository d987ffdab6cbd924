/*
 * Stand-in for the cancelable transfer of the Box library (outside code that no registry
 * serves): a() asks a running download or upload to stop.
 */
package com.box.androidlib.e;

public class d {
    private volatile boolean cancelled;

    public void a() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
