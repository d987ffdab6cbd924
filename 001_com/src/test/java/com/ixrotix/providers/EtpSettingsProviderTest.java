package com.ixrotix.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixrotix.service.EtpCoreService;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtpSettingsProviderTest {

    /** Login hands the unwrapped database key to the core service; the key provider serves it. */
    public static Context unlockedApp() {
        EtpCoreService.setDatabaseKey("8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92");
        return RuntimeEnvironment.getApplication();
    }

    /** {_id, name, value} of the first row the query gives, waiting for the writer thread. */
    public static String[] firstRow(ContentResolver resolver, Uri uri, String selection, String[] args)
            throws InterruptedException {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            Cursor c = resolver.query(uri, new String[] {"_id", "name", "value"}, selection, args, null);
            try {
                if (c.moveToFirst()) return new String[] {c.getString(0), c.getString(1), c.getString(2)};
            } finally {
                c.close();
            }
        }
        return null;
    }

    @Test
    public void rowsAreFoundByTheirId() throws Exception {
        Context context = unlockedApp();
        ContentResolver resolver = context.getContentResolver();
        SettingsStore.put(context, SettingsScope.GLOBAL, "com.ixrotix.test.by_id", "7");
        String id = firstRow(resolver, SettingsStore.CONTENT_URI, "name = ?",
                new String[] {"com.ixrotix.test.by_id"})[0];
        String[] row = firstRow(resolver, Uri.withAppendedPath(SettingsStore.CONTENT_URI, id), null, null);
        assertEquals("com.ixrotix.test.by_id=7", row[1] + "=" + row[2]);

        ContentValues name = new ContentValues();
        name.put("name", "test settings set");
        Uri nameRow = resolver.insert(Uri.withAppendedPath(SettingsStore.CONTENT_URI, "settings_name"), name);
        Cursor c = resolver.query(nameRow, new String[] {"_id", "name", "time_created"}, null, null, null);
        c.moveToFirst();
        assertEquals("test settings set", c.getString(1));
        c.close();
    }

    @Test
    public void nothingIsStoredBeforeTheKeyExists() {
        Context context = RuntimeEnvironment.getApplication();
        EtpCoreService.clearCachedState();
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.test.before_key", "early");
        unlockedApp();
        assertEquals("none", SettingsStore.getString(context, "com.ixrotix.test.before_key", "none"));
    }

    @Test
    public void aStoredSettingIsReadWhenTheKeyCameAfterTheProviderStarted() throws Exception {
        Context context = unlockedApp();
        ContentValues row = new ContentValues();
        row.put("name", "com.ixrotix.test.earlier_run");
        row.put("value", "kept");
        SettingsDatabaseHelper.getInstance(context).getWritableDatabase().insert("settings", null, row);
        // A new process: the provider's cache is empty and it starts while the data is locked.
        Field cache = EtpSettingsProvider.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        EtpCoreService.clearCachedState();
        assertEquals("none", SettingsStore.getString(context, "com.ixrotix.test.other", "none"));

        unlockedApp();
        assertEquals("kept", SettingsStore.getString(context, "com.ixrotix.test.earlier_run", "none"));
    }
}
