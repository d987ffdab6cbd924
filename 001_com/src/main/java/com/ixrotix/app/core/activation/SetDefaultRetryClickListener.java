package com.ixrotix.app.core.activation;

import android.view.View;

/**
 * View.OnClickListener that asks SetDefault to finish if it is complete.
 */
class SetDefaultRetryClickListener implements View.OnClickListener {
    final SetDefault activity;

    SetDefaultRetryClickListener(SetDefault setdefault) {
        activity = setdefault;
    }

    @Override
    public void onClick(View view)
    {
        // finishIfComplete alone decides the outcome. This listener adds no checks.
        activity.finishIfComplete();
    }
}
