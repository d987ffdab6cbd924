package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.ixrotix.divide.enterprise.R;

import ixrotix.data.PolicyStore;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TermOfUseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = new BackendServer();

    @Before
    public void setUp() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        backend.start();
        ServiceSettings.apiBaseHost = backend.host();
            ServerUrls.refreshUrls();
        ContentValues tos = new ContentValues();
        tos.put("name", "com.ixrotix.app.launcher.policy.tos_content");
        tos.put("value", "<p>Company terms</p>");
        app.getContentResolver().insert(PolicyStore.policyUri, tos);
        PolicyStore.loadPolicies(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadingScreenAsksForTheTermsUntilTheyAreAccepted() throws Exception {
        LauncherLoader2 loader = Robolectric.buildActivity(LauncherLoader.class).setup().get();
        Intent shown = shadowOf(loader).getNextStartedActivity();
        assertEquals(TermOfUse.class.getName(), shown.getComponent().getClassName());
        assertTrue(loader.isFinishing());

        TermOfUse terms = Robolectric.buildActivity(TermOfUse.class, shown).setup().get();
        terms.findViewById(R.id.accept_button).performClick();
        assertTrue(terms.isFinishing());
        for (int i = 0; i < 50 && backend.received("/activation/accept_tos").isEmpty(); i++) Thread.sleep(100);
        assertEquals(1, backend.received("/activation/accept_tos").size());
        assertNotNull(backend.received("/activation/accept_tos").get(0).body.get("tos_ts"));

        for (int i = 0; i < 50 && TermOfUse.showIfAcceptanceExpired(Robolectric.buildActivity(LauncherLoader.class).get()); i++) {
            Thread.sleep(100);
        }
        Launcher.isLoaded = true;
        LauncherLoader2 again = Robolectric.buildActivity(LauncherLoader.class).setup().get();
        assertEquals(Launcher.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
