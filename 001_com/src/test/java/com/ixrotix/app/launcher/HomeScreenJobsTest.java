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

@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Follows the screens that the shown one starts, as the system would, until one stays. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity shown, List<String> chain) throws Exception {
        chain.add(shown.getClass().getName());
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            for (int t = 0; t < 40 && next == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(shown).getNextStartedActivity();
                if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) return shown;
            shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().visible().get();
            chain.add(shown.getClass().getName());
        }
        return shown;
    }

    /** The user made the workspace the default home and call log (SetDefaultPermissions asks for it). */
    @SuppressWarnings("deprecation")
    private void setAsDefaultHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, "com.ixrotix.app.core.HomeButton"));
        IntentFilter calls = new IntentFilter(Intent.ACTION_VIEW);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            calls.addDataType("vnd.android.cursor.dir/calls");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        app.getPackageManager().addPreferredActivity(calls, IntentFilter.MATCH_CATEGORY_TYPE, null,
                new ComponentName(app, "com.ixrotix.app.core.CalllogLoader"));
    }

    @Test
    public void homeKeyOpensTheWorkspaceWithTheWorkAppsInAllAppsAndTheDock() throws Exception {
        com.ixrotix.service.Workspace.activate();
        setAsDefaultHome();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, "com.ixrotix.app.core.LauncherLoader");
        List<String> chain = new ArrayList<String>();
        Launcher launcher = (Launcher) follow(Robolectric.buildActivity(com.ixrotix.app.core.LauncherLoader.class, home).setup().visible().get(), chain);
        assertEquals(Arrays.asList("com.ixrotix.app.core.LauncherLoader", LauncherLoader2.class.getName(), Launcher.class.getName()), chain);
        List<String> labels = new ArrayList<String>();
        for (Object app : launcher.allApps.apps) labels.add(String.valueOf(((AppEntry) app).label));
        assertEquals(Arrays.asList("Calendar", "Files", "Mail", "Phone", "Settings"), labels);
        // the dock holds the workspace's own applications
        LinearLayout dock = (LinearLayout) launcher.dock.findViewById(ViewIds.dockContent);
        List<String> docked = new ArrayList<String>();
        for (int i = 0; i < dock.getChildCount(); i++) docked.add(((TextView) dock.getChildAt(i)).getText().toString());
        assertEquals(labels, docked);
    }

    /** The home screen itself, once its first load is bound. */
    Launcher openLauncher() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        waitFor(() -> false, 5);
        return launcher;
    }

    static void waitFor(BooleanSupplier condition, int rounds) throws Exception {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreadBadgeFollowsTheInboxThroughTheObserverService() throws Exception {
        Context context = com.ixrotix.service.Workspace.activate();
        Launcher launcher = openLauncher();
        // DivideApplication started the service by its action; the manifest resolves it
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.ixrotix.app.launcher.ContentObserverService".equals(i.getAction())) start = i;
        }
        assertEquals(ContentObserverService.class.getName(),
                app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        Robolectric.buildService(ContentObserverService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) launcher.findViewById(ViewIds.emailUnreadBadge);

        Mailbox inbox = new Mailbox();
        inbox.displayName = "Inbox";
        inbox.type = 0;
        inbox.save(context);
        Message2[] messages = new Message2[2];
        for (int i = 0; i < 2; i++) {
            messages[i] = new Message2();
            messages[i].mailboxKey = inbox.id;
            messages[i].subject = "Budget " + i;
            messages[i].save(context);
        }
        waitFor(() -> "2".equals(badge.getText().toString()), 50);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ContentValues read = new ContentValues();
        read.put("flagRead", 1);
        context.getContentResolver().update(ContentUris.withAppendedId(Message2.CONTENT_URI, messages[0].id), read, null, null);
        waitFor(() -> "1".equals(badge.getText().toString()), 50);
        assertEquals("1", badge.getText().toString());
        context.getContentResolver().update(ContentUris.withAppendedId(Message2.CONTENT_URI, messages[1].id), read, null, null);
        waitFor(() -> badge.getVisibility() == View.GONE, 50);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A live folder's provider, as another app would serve it: two notes. */
    public static class NotesLiveFolder extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {LiveFolders._ID, LiveFolders.NAME});
            rows.addRow(new Object[] {1, "Groceries"});
            rows.addRow(new Object[] {2, "Meeting notes"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void liveFolderListsItsProvidersRows() throws Exception {
        com.ixrotix.service.Workspace.activate();
        Robolectric.setupContentProvider(NotesLiveFolder.class, "com.example.notes.live");
        ContentValues folder = new ContentValues();
        folder.put("title", "Notes");
        folder.put("itemType", 3);
        folder.put("uri", "content://com.example.notes.live/notes");
        folder.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes.live/notes")).toUri(0));
        folder.put("displayMode", LiveFolders.DISPLAY_MODE_LIST);
        folder.put("container", ItemInfo.CONTAINER_DESKTOP);
        folder.put("screen", 0);
        folder.put("cellX", 0);
        folder.put("cellY", 0);
        folder.put("spanX", 1);
        folder.put("spanY", 1);
        app.getContentResolver().insert(Favorites.CONTENT_URI, folder);
        Launcher launcher = openLauncher();
        View icon = null;
        CellLayout screen = launcher.workspace.getScreen(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() instanceof ShortcutItemInfo) icon = screen.getChildAt(i);
        }
        icon.performClick();
        LiveFolder open = (LiveFolder) launcher.workspace.getOpenFolder();
        waitFor(() -> open.listView.getAdapter() != null, 100);
        ListAdapter rows = open.listView.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Groceries", ((TextView) rows.getView(0, null, open.listView)).getText().toString());
        assertEquals("Meeting notes", ((TextView) rows.getView(1, null, open.listView)).getText().toString());
    }

    /** Opens the widget picker from the home screen's add menu and lists its rows' labels. */
    static AppWidgetPickActivity openWidgetPicker(Launcher launcher, List<String> labels) {
        launcher.onAddMenuItem(MenuAdapter.MENU_WIDGET);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        AppWidgetPickActivity picker = Robolectric.buildActivity(AppWidgetPickActivity.class, pick.intent).setup().get();
        ListView list = picker.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(ViewIds.app_label)).getText().toString());
        }
        return picker;
    }

    @Test
    public void widgetPickerNamesEachWidget() throws Exception {
        com.ixrotix.service.Workspace.activate();
        List<String> labels = new ArrayList<String>();
        openWidgetPicker(openLauncher(), labels);
        Collections.sort(labels);
        assertEquals(Arrays.asList("Connection", "Invite a colleague", "Personal app", "Time card", "Tips"), labels);
    }
}
