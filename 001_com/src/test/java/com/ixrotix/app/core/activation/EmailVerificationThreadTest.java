package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.email.service.IAccountCheckingService;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import ixrotix.util.EmailAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailVerificationThreadTest {
    @Test
    public void backendLicenceRefusalStopsTheEmailStep() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            ServiceSettings.apiBaseHost = backend.host();
            ServerUrls.refreshUrls();
            EmailAccount account = new EmailAccount();
            account.username = "jo@corp.example";
            final int[] result = {0};
            new EmailVerificationThread(app, account, new InfoCollectionListener() {
                public IAccountCheckingService getRequestService() { return null; }
                public void onResult(int code) { result[0] = code; ActivationManager.getInstance(app).onInfoResult(code); }
                public void onEmailVerificationStart() {}
            }).run();
            assertEquals(11003, result[0]);
            assertEquals(app.getString(AppStrings.errorSubscriptionNotEnoughLicense), ActivationManager.getResultMessage(app));
        } finally {
            backend.stop();
        }
    }
}
