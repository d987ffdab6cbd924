package com.ixrotix.app.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The calendar answered the meeting invitation that was opened from the message
 * (ixrotix.intent.action.ACTION_EVENT_RESPOND, extra "response" 1 accept, 2 tentative, 3 decline):
 * the answer goes to the organizer.
 */
class EventRespondReceiver extends BroadcastReceiver {
    final MessageViewFragment fragment;

    EventRespondReceiver(MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int response = intent.getIntExtra("response", 0);
        if (response >= 1 && response <= 3 && fragment.message != null) {
            fragment.messageRegistry.sendMeetingResponse(fragment.message.id, response, null);
        }
    }
}
