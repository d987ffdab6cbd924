package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.ixrotix.divide.enterprise.R;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkHoursTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unlockSettings() {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
    }

    /** The settings provider stores on a writer thread; this waits for the value to arrive. */
    static String awaitSetting(Application app, String key, String expected) throws InterruptedException {
        String value = null;
        for (int i = 0; i < 50 && !expected.equals(value); i++, Thread.sleep(100)) {
            value = SettingsStore.getString(app, key, null);
        }
        return value;
    }

    @Test
    public void addedEntryAndModeAreSavedAndTheTimecardIsTold() throws Exception {
        // the settings provider keeps its values across tests: start from no entries
        SettingsStore.put(app, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.workhours", "[]");
        awaitSetting(app, "com.ixrotix.app.etpsettings.workhours", "[]");
        WorkHours hours = Robolectric.buildActivity(WorkHours.class).setup().get();
        ((Button) hours.findViewById(R.id.add_button)).performClick();
        hours.findViewById(R.id.mode_icon).performClick();
        ((Button) hours.findViewById(R.id.save_button)).performClick();

        assertTrue(hours.isFinishing());
        assertEquals("ALWAYS_OFF", awaitSetting(app, "com.ixrotix.app.etpsettings.workhoursmode", "ALWAYS_OFF"));
        JSONArray saved = new JSONArray(SettingsStore.getString(app, "com.ixrotix.app.etpsettings.workhours", "[]"));
        assertEquals(1, saved.length());
        assertFalse(saved.getJSONObject(0).getBoolean("activated"));
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.ixrotix.app.launcher.widget.update_timecard", told.getAction());
    }

    @Test
    public void activeEntryWithoutWeekdaysIsNotSaved() throws Exception {
        SettingsStore.put(app, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.workhours",
                "[{\"start_hour\":9,\"start_minute\":0,\"end_hour\":17,\"end_minute\":0,\"weekdays\":[],\"activated\":true}]");
        awaitSetting(app, "com.ixrotix.app.etpsettings.workhours",
                "[{\"start_hour\":9,\"start_minute\":0,\"end_hour\":17,\"end_minute\":0,\"weekdays\":[],\"activated\":true}]");
        WorkHours hours = Robolectric.buildActivity(WorkHours.class).setup().get();
        ((Button) hours.findViewById(R.id.save_button)).performClick();
        assertFalse(hours.isFinishing());
    }
}
