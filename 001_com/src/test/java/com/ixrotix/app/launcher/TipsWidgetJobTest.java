package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.LiveFolders;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.service.EtpAsyncService;
import com.ixrotix.settings.AppWidgetPickActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/** The tips widget, in a process of its own: its fetches run on one static executor thread. */
@RunWith(RobolectricTestRunner.class)
public class TipsWidgetJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tipsWidgetShowsTheServersTipsAndTheNextOnATap() throws Exception {
        com.ixrotix.service.Workspace.activate();
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.setTips(new JSONArray()
                    .put(new JSONObject().put("title", "Folders").put("message", "Long-press the home screen to add a folder."))
                    .put(new JSONObject().put("title", "Dock").put("message", "Your work apps wait in the dock.")));
            backend.pointAppHere();
            // the host's part: the async service that carries widget updates to the home screen is bound
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EtpAsyncService.class),
                    Robolectric.buildService(EtpAsyncService.class).create().get().onBind(new Intent()));
            Launcher launcher = new HomeScreenJobsTest().openLauncher();
            List<String> labels = new ArrayList<String>();
            AppWidgetPickActivity picker = HomeScreenJobsTest.openWidgetPicker(launcher, labels);
            ListView list = picker.getListView();
            list.getAdapter().getView(labels.indexOf("Tips"), null, list).performClick();
            shadowOf(launcher).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            AppWidgetItem widget = launcher.widgets.get(0);
            // the stand-in answers the tips request only after the cached tip's draws have landed, so the
            // fetched tip is drawn last, as on a phone whose async-service binding is long made
            synchronized (backend) {
                HomeScreenJobsTest.waitFor(() -> widget.hostView.findViewById(ViewIds.tipTitle) != null && !drawing(), 1000);
            }
            HomeScreenJobsTest.waitFor(() -> widget.hostView.findViewById(ViewIds.tipTitle) != null
                    && "Folders".equals(((TextView) widget.hostView.findViewById(ViewIds.tipTitle)).getText().toString()), 1000);
            TextView title = (TextView) widget.hostView.findViewById(ViewIds.tipTitle);
            assertEquals("Folders", title.getText().toString());
            assertEquals("1 of 2", ((TextView) widget.hostView.findViewById(ViewIds.tipPosition)).getText().toString());

            widget.hostView.findViewById(ViewIds.tipButton).performClick();
            HomeScreenJobsTest.waitFor(() -> "Dock".equals(((TextView) widget.hostView.findViewById(ViewIds.tipTitle)).getText().toString()), 1000);
            assertEquals("Dock", ((TextView) widget.hostView.findViewById(ViewIds.tipTitle)).getText().toString());
            assertEquals("2 of 2", ((TextView) widget.hostView.findViewById(ViewIds.tipPosition)).getText().toString());
        } finally {
            backend.stop();
        }
    }

    /** Whether a widget draw is still on its way to the home screen: each goes out on a thread of its own. */
    private static boolean drawing() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getSimpleName().equals("UpdateAppWidgetByComponentThread")) return true;
        }
        return false;
    }
}
