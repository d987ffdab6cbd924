/*
 * Finds views by id in an activity or a view, and throws IllegalArgumentException when the lookup
 * yields null, so callers never get a null view.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.view.View;

/**
 * 通过ID帮助查找视图的类.
 */
public class ViewFinder {
    private static int instanceCount = 0;


    public static View findView(final Activity activity, final int viewId) {
        return requireView(activity.findViewById(viewId));
    }


    public static View findView(final View view, final int viewId) {
        return requireView(view.findViewById(viewId));
    }

    /**
     * 视图必须.
     */
    private static View requireView(final View view) {
        // The failure surfaces at lookup rather than later at the view's first use.
        if (view == null) {
            throw new IllegalArgumentException("View doesn't exist");
        }

        return view;
    }
}
