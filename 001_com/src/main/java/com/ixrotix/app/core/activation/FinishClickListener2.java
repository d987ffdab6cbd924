/*
 * Click handler bound to a SetDefault screen that closes that screen on any click, whichever view
 * was clicked.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

/**
 * View.OnClickListener that finishes the SetDefault activity.
 */
class FinishClickListener2 implements View.OnClickListener {
    final SetDefault activity;

    FinishClickListener2(SetDefault setdefault) {
        activity = setdefault;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
