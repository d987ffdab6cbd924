/*
 * Caches the three views of one upgrade-list row, kept as the row's tag.
 */
package com.ixrotix.app.email.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

class AccountRowHolder {
    TextView titleView;

    ProgressBar progressBar;

    TextView statusView;
}
