package com.ixrotix.app.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.backend.BackendServer;

/**
 * The wipe: WipeEtpDataService runs DeviceWiper, which keeps the error code for Entrance and
 * reports the wipe log to the backend. (The steps after the report read AppPreferences, which
 * can't open on this host.)
 */
@RunWith(RobolectricTestRunner.class)
public class WipeJobTest {
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void wipeKeepsItsErrorCodeAndReportsTheReason() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent wipe = new Intent().putExtra("wipeReason", "Rooted").putExtra("wipeErrorCode", 403);
        Robolectric.buildService(WipeEtpDataService.class, wipe).create().startCommand(0, 1);

        List<BackendServer.Record> logs = backend.received("/status/upload_wipe_log");
        for (int i = 0; i < 200 && logs.isEmpty(); i++) {
            Thread.sleep(50);
            logs = backend.received("/status/upload_wipe_log");
        }
        assertEquals("403 - Rooted", logs.get(0).body.getString("reason"));
        File code = new File(Environment.getExternalStorageDirectory(), "ixrotix/wipe_device_error_code");
        assertEquals("403", new String(Files.readAllBytes(code.toPath())));
    }
}
