package ixrotix.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixrotix.app.contacts.ContactsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void settingIsStoredAndReadBack() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.test.stored", "v1");
        assertEquals("v1", SettingsStore.getString(context, "com.ixrotix.test.stored", "none"));
    }
}
