/*
 * Clickable text span for AboutActivity that opens TermOfUse in read-only mode with the fixed
 * remote terms page, started for a result with request code 1.
 */
package com.ixrotix.app.launcher;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class TosLinkSpan extends ClickableSpan {
    final AboutActivity activity;

    TosLinkSpan(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, TermOfUse.class);
        intent.putExtra("show_only", true);
        intent.putExtra("show_etp", true);
        activity.startActivityForResult(intent, 1);
    }
}
