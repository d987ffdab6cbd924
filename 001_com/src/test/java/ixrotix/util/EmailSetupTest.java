package ixrotix.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A POP3 domain configuration from the backend, turned into the URIs the mail account is made with. */
@RunWith(RobolectricTestRunner.class)
public class EmailSetupTest {
    @Test
    public void pop3ConfigGivesStoreAndSenderUris() throws Exception {
        JSONObject domain = new JSONObject("{\"sync_tasks\":false,\"public_key\":\"\",\"sync_calendar\":false,"
                + "\"check_frequency\":15,\"sync_contacts\":false,\"notification_enabled\":true,\"sync_window\":3,"
                + "\"default_account\":true,\"pop3_configs\":[{\"pop3_server\":\"pop.corp.example\",\"pop3_port\":995,"
                + "\"pop3_security_type\":1,\"pop3_delete_email\":true,\"smtp_server\":\"smtp.corp.example\","
                + "\"smtp_port\":587,\"smtp_security_type\":2,\"smtp_require_signin\":true}]}");
        EmailAccount account = new EmailAccount();
        account.username = "alice@corp.example";
        account.password = "pw";

        Pop3Config config = EmailSetup.parsePop3Configs(account, domain)[0];
        assertEquals("pop3+ssl+://alice%40corp.example:pw@pop.corp.example:995", config.getStoreUri());
        assertEquals("smtp+tls+://alice%40corp.example:pw@smtp.corp.example:587", config.smtpSettings.getSmtpUri());

        // a certificate failure is retried accepting all certificates
        config.setTrustCertificates(true);
        config.smtpSettings.setTrustCertificates(true);
        assertEquals("pop3+ssl+trustallcerts://alice%40corp.example:pw@pop.corp.example:995", config.getStoreUri());
        assertEquals("smtp+tls+trustallcerts://alice%40corp.example:pw@smtp.corp.example:587", config.smtpSettings.getSmtpUri());
    }
}
