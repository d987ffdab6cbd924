/*
 * Clickable text span that, when tapped, starts SetDefaultTutorial from the owning SetDefault
 * activity with the flags true, false, false.
 */
package com.ixrotix.app.core.activation;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Callback for tutorial link in text body.
 */
class SetDefaultTutorialSpan extends ClickableSpan {
    final SetDefault activity;

    SetDefaultTutorialSpan(SetDefault setdefault) {
        activity = setdefault;
    }

    @Override
    public void onClick(View view)
    {
        SetDefaultTutorial.start(activity, true, false, false);
    }
}
