package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AboutInviteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheServerAndOpensFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(ViewIds.apiBaseText)).getText().toString().contains("https://"));
        assertEquals("Version 1.0", ((TextView) about.findViewById(ViewIds.versionText)).getText().toString());
        about.findViewById(ViewIds.feedbackButton).performClick();
        assertEquals("com.ixrotix.intent.action.ACTION_CLOSE_PREF",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("com.ixrotix.app.email.activity.FeedbackActivity",
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void invitationIsSentToTheBackend() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            ServiceSettings.apiBaseHost = backend.host();
            ServerUrls.refreshUrls();
            InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
            ((EditText) invite.findViewById(ViewIds.inviteEmailField)).setText("colleague@example.com");
            invite.findViewById(ViewIds.inviteSendButton).performClick();
            for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(invite.isFinishing());
            assertEquals("colleague@example.com",
                    backend.received("/activation/invite").get(0).body.getString("email"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void invalidAddressIsNotSent() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((EditText) invite.findViewById(ViewIds.inviteEmailField)).setText("colleague");
        invite.findViewById(ViewIds.inviteSendButton).performClick();
        assertFalse(invite.isFinishing());
        assertTrue(invite.progressDialog == null);
    }

    @Test
    public void cancelledContactPickerLeavesTheFieldEmpty() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(ViewIds.inviteContactsButton).performClick();
        Intent picker = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals("ixrotix.intent.action.PICK_INVITE_MULTIPLE", picker.getAction());
        shadowOf(invite).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
        assertEquals("", ((EditText) invite.findViewById(ViewIds.inviteEmailField)).getText().toString());
        assertFalse(invite.isFinishing());
    }
}
