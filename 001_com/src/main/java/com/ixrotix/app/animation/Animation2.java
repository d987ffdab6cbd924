package com.ixrotix.app.animation;

import java.util.ArrayList;

/**
 * Base of the app's animations: holds the listeners told of start, end and cancel.
 */
public abstract class Animation2 {
    final ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>();

    /** Starts the animation. */
    public abstract void a();
}
