package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ixrotix.app.email.service.AccountCheckingService;
import com.ixrotix.app.email.service.AccountCheckingServiceStub;
import com.ixrotix.app.email.service.IAccountCheckingService;

import ixrotix.util.ImapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account check that activation binds for an IMAP domain, against a GreenMail IMAP and SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class AccountCheckingTest {
    private static final String USER = "jo@corp.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private GreenMail mail;

    @Before
    public void setUp() {
        mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
        mail.setUser(USER, USER, "secret");
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    private ImapSettings imap(String password) {
        ImapSettings config = new ImapSettings();
        config.server = "127.0.0.1";
        config.port = mail.getImap().getPort();
        config.username = USER;
        config.password = password;
        config.smtpSettings.serverHost = "127.0.0.1";
        config.smtpSettings.port = mail.getSmtp().getPort();
        config.smtpSettings.emailAddress = USER;
        config.smtpSettings.password = password;
        return config;
    }

    @Test
    public void imapAndSmtpLoginsAreChecked() throws Exception {
        // the host's part: binding the manifest's service by the name activation binds
        ComponentName name = new ComponentName(ActivationActivity.etpPackageName, AccountCheckingService.class.getName());
        Intent intent = new Intent().setComponent(name);
        IBinder binder = Robolectric.buildService(AccountCheckingService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        final IAccountCheckingService[] service = {null};
        assertTrue(app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) { service[0] = AccountCheckingServiceStub.asInterface(b); }
            public void onServiceDisconnected(ComponentName n) {}
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();

        ImapSettings right = imap("secret");
        Bundle ok = service[0].validateSettings(right.getStoreUri(), right.smtpSettings.getSmtpUri());
        assertEquals(-1, ok.getInt("validate_result_code_incoming"));
        assertEquals(-1, ok.getInt("validate_result_code_outgoing"));

        ImapSettings wrong = imap("guess");
        Bundle refused = service[0].validateSettings(wrong.getStoreUri(), wrong.smtpSettings.getSmtpUri());
        assertEquals(5, refused.getInt("validate_result_code_incoming"));
        assertEquals(5, refused.getInt("validate_result_code_outgoing"));
    }
}
