package com.ixrotix.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrotix.app.core.activation.ActivationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The last screen of the start for a workspace that is not activated. (LauncherLoader, which routes
 * here, reads AppPreferences, which can't open on this host.)
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingTest {

    @Test
    public void startButtonOpensTheActivationAndLeavesTheGreeting() {
        GreetingActivity greeting = Robolectric.buildActivity(GreetingActivity.class).setup().get();
        greeting.findViewById(ViewIds.startButton).performClick();
        Intent next = shadowOf(greeting).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(greeting.isFinishing());
    }
}
