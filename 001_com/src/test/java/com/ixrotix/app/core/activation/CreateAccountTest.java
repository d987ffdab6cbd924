package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    @Test
    public void nextButtonFollowsTheFormChecks() {
        CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
        NotificationManager nm = (NotificationManager) account.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification("activation", 0);
        assertEquals("Workspace activation", notice.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(account.nextButton.isEnabled());

        account.emailField.setText("jo@corp.example");
        account.passwordField.setText("secret");
        account.phoneNumberField.setText("5551234");
        assertTrue(account.nextButton.isEnabled());

        account.phoneNumberField.setText("555-1234");
        assertFalse(account.nextButton.isEnabled());
        assertNotNull(account.phoneNumberField.getError());

        account.phoneNumberField.setText("5551234");
        account.emailField.setText("jo@corp");
        assertFalse(account.nextButton.isEnabled());
    }

    @Test
    public void securityChoiceSetsTheStandardPort() {
        CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
        account.imapSecurity.setSelection(1); // SSL
        account.popSecurity.setSelection(3); // SSL, accept all certificates
        account.smtpSecurity.setSelection(2); // TLS
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("993", account.imapPort.getText().toString());
        assertEquals("995", account.popPort.getText().toString());
        assertEquals("587", account.smtpPort.getText().toString());

        account.imapSecurity.setSelection(0); // none
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("143", account.imapPort.getText().toString());
    }
}
