package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;


import ixrotix.alert.WarnAlertState;
import ixrotix.util.AlertDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void activate() {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
    }

    @Test
    public void statusNotificationIsPostedOnRequest() {
        new NotificationHandler().onReceive(app, new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification("NotificationHandler", 1));
    }

    @Test
    public void policyAlertShowsDialogAndOngoingNotification() {
        WarnAlertState alert = WarnAlertState.fromJson("{\"type\":1}");
        AlertDialogUtil.showAlertDialog(app, alert, false, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), started.getComponent().getClassName());

        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, started).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(4));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
