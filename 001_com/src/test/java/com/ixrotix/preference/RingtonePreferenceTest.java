package com.ixrotix.preference;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ringtone preference offers the app's bundled ringtones by title. */
@RunWith(RobolectricTestRunner.class)
public class RingtonePreferenceTest {

    @Test
    public void bundledRingtoneIsTheDefaultAndHasItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        new EtpRingtonePreference(app, null);
        String uri = EtpRingtonePreference.getDefaultUri(app).toString();
        assertEquals("android.resource://" + app.getPackageName() + "/raw/divide_alert_1", uri);
        assertEquals("Divide alert", EtpRingtonePreference.getTitleForUri(app, uri));
    }
}
