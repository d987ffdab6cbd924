package com.ixrotix.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;


import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt: shown on the 6th active day, and rating opens the market and ends it. */
@RunWith(RobolectricTestRunner.class)
public class RateJobTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sixthActiveDayAsksOnceAndRatingOpensTheMarket() {
        com.ixrotix.service.Workspace.unlock();
        SettingsStore.put(app, SettingsScope.RATE_NOTIFICATION, "com.ixrotix.rate.notification.day_count", "5");
        RateManager manager = new RateManager(app);
        assertTrue(manager.shouldShowRateDialog());
        assertFalse("asked twice on one day", manager.shouldShowRateDialog());

        RateDialogActivity activity = Robolectric.buildActivity(RateDialogActivity.class,
                new Intent(app, RateDialogActivity.class).putExtra("mode", 1)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(SettingsStore.getBoolean(app, "com.ixrotix.app.etpsettings.local.not_rate_again", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratedAppIsNotAskedAgain() {
        com.ixrotix.service.Workspace.unlock();
        SettingsStore.put(app, SettingsScope.RATE_NOTIFICATION, "com.ixrotix.rate.notification.day_count", "15");
        RateManager manager = new RateManager(app);
        manager.markRated();
        assertFalse(manager.shouldShowRateDialog());
    }
}
