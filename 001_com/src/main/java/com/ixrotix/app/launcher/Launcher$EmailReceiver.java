/*
 * Keeps the email unread badge in step with unread-count broadcasts, drawing it on the email
 * shortcut on tablets and on a separate badge view on other devices.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ixrotix.util.Utils;

public class Launcher$EmailReceiver extends BroadcastReceiver {
    /**
     * Last count shown; it starts at 0, so a first broadcast with count 0 changes nothing.
     */
    public int unreadCount;
    final Launcher launcher;

    public Launcher$EmailReceiver(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if(intent.getAction().equals("com.ixrotix.intent.action.EMAIL_UNREAD_COUNT_CHANGE")) {
            // A missing extra reads as 0 and is treated like an empty inbox.
            int c = intent.getIntExtra("count", 0);
            if(c != this.unreadCount) {
                this.unreadCount = c;
                if(Utils.isTablet(launcher)) {
                    Launcher.showUnreadCount(launcher, ShortcutInfo.emailShortcut, this.unreadCount);
                } else {
                    final TextView t = (TextView)launcher.findViewById(ViewIds.emailUnreadBadge);
                    // A count of 3 shows "3"; zero or a negative count hides the view.
                    if(this.unreadCount > 0) {
                        t.setText("" + this.unreadCount);
                        t.setVisibility(View.VISIBLE);
                    } else {
                        t.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
