package com.ixrotix.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A business call (etptel:) from the workspace is placed as a real phone call. */
@RunWith(RobolectricTestRunner.class)
public class EtpOutgoingCallBroadcasterTest {

    @Test
    public void etptelNumberIsCalledAsTel() {
        com.ixrotix.service.Workspace.unlock();
        Intent call = new Intent("ixrotix.intent.action.REAL_CALL", Uri.parse("etptel:+1 555 0100"));
        EtpOutgoingCallBroadcaster activity = Robolectric.buildActivity(EtpOutgoingCallBroadcaster.class, call).create().get();

        Intent placed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:" + Uri.encode("+1 555 0100"), placed.getData().toString());
        assertTrue(EtpOutgoingCallBroadcaster.bizCallPlaced);
        assertTrue(activity.isFinishing());
    }
}
