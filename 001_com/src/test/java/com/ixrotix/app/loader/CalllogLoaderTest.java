package com.ixrotix.app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalllogLoaderTest {

    @Test
    public void theCallLogIntentGoesToTheCoreLoader() {
        CalllogLoader loader = Robolectric.buildActivity(CalllogLoader.class,
                new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls")).setup().get();
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals("com.ixrotix.app.core.CalllogLoaderImpl", next.getComponent().getClassName());
        assertEquals("com.ixrotix.divide.enterprise", next.getComponent().getPackageName());
        assertEquals("vnd.android.cursor.dir/calls", next.getType());
        assertTrue(loader.isFinishing());
    }
}
