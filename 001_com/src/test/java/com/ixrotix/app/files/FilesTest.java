package com.ixrotix.app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotix.app.files.ext.box.FilesAuthenticationForBox;
import com.ixrotix.app.files.ext.box.ui.BoxAuthentication;
import com.ixrotix.app.files.provider.EtpFileProvider;
import com.ixrotix.app.files.settings.FilesSettingsActivity;
import com.ixrotix.app.contacts.ContactsTestSupport;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.box.BoxServer;

/** The files app against the Box stand-in: sign-in, browse and download, upload, settings. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private BoxServer box;
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a user who never used the files app (the settings provider keeps its cache across tests)
        SettingsStore.put(context, SettingsScope.PERSISTENT, "com.ixrotix.app.files.box_token", "");
        SettingsStore.put(context, SettingsScope.APPLICATION, "com.ixrotix.app.files.welcome_screen_is_shown", false);
        box = new BoxServer("worker@example.com", "secret", 1000000);
        box.start(0);
        System.setProperty("box.server", box.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("box.server");
        box.stop();
    }

    /** Idles the main looper until done holds, for 10 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Signs in through the login page as the user would, and returns the token the app got. */
    private String signIn() throws Exception {
        BoxAuthentication auth = Robolectric.buildActivity(BoxAuthentication.class,
                new Intent().putExtra("api_key", "YOUR_BOX_API_KEY")).setup().get();
        WebView web = auth.findViewById(ViewIds.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        String ticket = page.substring(page.lastIndexOf('/') + 1);
        HttpURLConnection login = (HttpURLConnection) new URL(box.getBaseUrl() + "/api/1.0/auth/" + ticket).openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("login=worker%40example.com&password=secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, login.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        await(auth::isFinishing);
        assertEquals(1, shadowOf(auth).getResultCode());
        return shadowOf(auth).getResultIntent().getStringExtra("token");
    }

    @Test
    public void firstUseShowsWelcomeThenSignsInAndStoresToken() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(ViewIds.welcomeRoot).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FilesAuthenticationForBox.class.getName(), next.getComponent().getClassName());
        assertTrue(SettingsStore.getBoolean(context, "com.ixrotix.app.files.welcome_screen_is_shown", false));

        FilesAuthenticationForBox forBox = Robolectric.buildActivity(FilesAuthenticationForBox.class, next).setup().get();
        Intent authIntent = shadowOf(forBox).getNextStartedActivity();
        assertEquals(BoxAuthentication.class.getName(), authIntent.getComponent().getClassName());
        String token = signIn();
        assertNotNull(token);
        shadowOf(forBox).receiveResult(authIntent, 1, new Intent().putExtra("token", token));
        assertEquals(token, SettingsStore.getString(context, "com.ixrotix.app.files.box_token", ""));
        Intent list = shadowOf(forBox).getNextStartedActivity();
        assertEquals(FilesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(token, list.getStringExtra("token"));
    }

    @Test
    public void wrongPasswordGetsNoToken() throws Exception {
        BoxAuthentication auth = Robolectric.buildActivity(BoxAuthentication.class,
                new Intent().putExtra("api_key", "YOUR_BOX_API_KEY")).setup().get();
        WebView web = auth.findViewById(ViewIds.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection login = (HttpURLConnection) new URL(box.getBaseUrl() + "/api/1.0/auth/"
                + page.substring(page.lastIndexOf('/') + 1)).openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("login=worker%40example.com&password=guess".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, login.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!auth.isFinishing());
    }

    @Test
    public void browsesIntoAFolderAndDownloadsAFile() throws Exception {
        long docs = box.addFolder(0, "Docs");
        box.addFile(docs, "plan.html", "quarterly plan".getBytes(StandardCharsets.UTF_8));
        String token = signIn();
        FilesListActivity activity = Robolectric.buildActivity(FilesListActivity.class,
                new Intent().putExtra("token", token)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        FilesListItem docsItem = (FilesListItem) list.getAdapter().getView(0, null, list);
        assertEquals("Docs", docsItem.titleView.getText().toString());
        ((FilesListFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment0"))
                .onItemClick(list, docsItem, 0, 0);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("current_fragment1") != null);
        FilesListFragment inDocs = (FilesListFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment1");
        await(() -> inDocs.getListAdapter() != null && inDocs.getListAdapter().getCount() == 1);
        FilesListItem planItem = (FilesListItem) inDocs.getListAdapter().getView(0, null, inDocs.getListView());
        assertEquals("plan.html", planItem.titleView.getText().toString());
        inDocs.onItemClick(inDocs.getListView(), planItem, 0, 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "ETP_BOX/plan.html");
        await(() -> saved.length() == 14);
        assertEquals("quarterly plan", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadsAFileIntoTheChosenFolder() throws Exception {
        long docs = box.addFolder(0, "Docs");
        String token = signIn();
        File source = new File(context.getCacheDir(), "report.csv");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write("a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildActivity(FilesListActivity.class, new Intent().setData(Uri.fromFile(source))
                .putExtra("is_uploading", true).putExtra("token", token).putExtra("folder_id", docs)
                .putExtra("filename", "report.csv")).setup();
        await(() -> box.fileData(docs, "report.csv") != null);
        assertArrayEquals("a,b\n1,2\n".getBytes(StandardCharsets.UTF_8), box.fileData(docs, "report.csv"));
    }

    @Test
    public void filePickerServesOnlyTrustedCallers() {
        Activity refused = Robolectric.buildActivity(FilesFilePicker.class).setup().get();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        org.robolectric.android.controller.ActivityController<FilesFilePicker> trusted = Robolectric.buildActivity(FilesFilePicker.class);
        shadowOf(trusted.get()).setCallingPackage(context.getPackageName());
        Intent next = shadowOf(trusted.setup().get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_picking_attachment", false));
    }

    @Test
    public void pickedFileComesBackAsAContentUri() throws Exception {
        box.addFile(0, "memo.txt", "memo".getBytes(StandardCharsets.UTF_8));
        String token = signIn();
        FilesListActivity activity = Robolectric.buildActivity(FilesListActivity.class,
                new Intent().putExtra("token", token).putExtra("is_picking_attachment", true)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        FilesListItem memo = (FilesListItem) list.getAdapter().getView(0, null, list);
        ((FilesListFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment0"))
                .onItemClick(list, memo, 0, 0);
        await(activity::isFinishing);
        Uri picked = shadowOf(activity).getResultIntent().getData();
        // EtpFileProvider serves the path that follows its own address
        File saved = new File(Environment.getExternalStorageDirectory(), "ETP_BOX/memo.txt");
        assertEquals(saved.getPath(), new File(picked.toString().replace(EtpFileProvider.CONTENT_URI.toString(), "")).getPath());
        assertEquals("memo", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void folderPickerHandsTheCallerTheChosenFolder() throws Exception {
        long docs = box.addFolder(0, "Docs");
        box.addFolder(docs, "Q3");
        SettingsStore.put(context, SettingsScope.PERSISTENT, "com.ixrotix.app.files.box_token", signIn());
        SettingsStore.put(context, SettingsScope.APPLICATION, "com.ixrotix.app.files.welcome_screen_is_shown", true);
        ActivityController<FilesFolderPicker> picker = Robolectric.buildActivity(FilesFolderPicker.class);
        shadowOf(picker.get()).setCallingPackage(context.getPackageName());
        Intent toWelcome = shadowOf(picker.setup().get()).getNextStartedActivity();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        Intent toAuth = shadowOf(welcome).getNextStartedActivity();
        Activity forBox = Robolectric.buildActivity(FilesAuthenticationForBox.class, toAuth).setup().get();
        Intent toList = shadowOf(forBox).getNextStartedActivity();
        FilesListActivity activity = Robolectric.buildActivity(FilesListActivity.class, toList).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((FilesListFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment0"))
                .onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("current_fragment1") != null);
        FilesListFragment inDocs = (FilesListFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment1");
        await(() -> inDocs.getListAdapter() != null && inDocs.getListAdapter().getCount() == 1);
        activity.findViewById(ViewIds.selectFolderButton).performClick();
        assertTrue(activity.isFinishing());
        // each screen hands the chosen folder back to the one that started it
        shadowOf(forBox).receiveResult(toList, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        shadowOf(welcome).receiveResult(toAuth, Activity.RESULT_OK, shadowOf(forBox).getResultIntent());
        shadowOf(picker.get()).receiveResult(toWelcome, Activity.RESULT_OK, shadowOf(welcome).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(docs, shadowOf(picker.get()).getResultIntent().getLongExtra("is_picking_folder_for_upload", -1));
    }

    /** The titles that the settings list shows, row by row. */
    private static String shownTitles(FilesSettingsActivity settings) {
        ListView list = settings.getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(ViewIds.title)).getText()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void settingsShowTheAccountAndUnlinkIt() throws Exception {
        box.addFile(0, "memo.txt", new byte[2048]);
        SettingsStore.put(context, SettingsScope.PERSISTENT, "com.ixrotix.app.files.box_token", signIn());
        SettingsStore.put(context, SettingsScope.APPLICATION, "com.ixrotix.app.files.welcome_screen_is_shown", true);
        FilesSettingsActivity settings = Robolectric.buildActivity(FilesSettingsActivity.class).setup().get();
        await(() -> shownTitles(settings).equals("worker@example.com|974.6KB free of 976.6KB|Unlink account|"));

        settings.onPreferenceClick(settings.findPreference("files_delink_account"));
        await(settings::isFinishing);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("from_delink", false));
        assertEquals("", SettingsStore.getString(context, "com.ixrotix.app.files.box_token", null));
        assertTrue(!SettingsStore.getBoolean(context, "com.ixrotix.app.files.welcome_screen_is_shown", true));
    }
}
