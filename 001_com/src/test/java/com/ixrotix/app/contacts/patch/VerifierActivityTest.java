package com.ixrotix.app.contacts.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerifierActivityTest {

    private static VerifierActivity verify(String caller) {
        ActivityController<VerifierActivity> controller = Robolectric.buildActivity(VerifierActivity.class,
                new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact"));
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.create().get();
    }

    @Test
    public void onlyTrustedCallersReachTheBusinessInsert() {
        VerifierActivity trusted = verify("com.ixrotix.divide.enterprise");
        Intent forwarded = shadowOf(trusted).getNextStartedActivity();
        assertEquals("etp.android.intent.action.INSERT", forwarded.getAction());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(trusted.isFinishing());

        VerifierActivity stranger = verify("com.example.unknown");
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertTrue(stranger.isFinishing());
    }
}
