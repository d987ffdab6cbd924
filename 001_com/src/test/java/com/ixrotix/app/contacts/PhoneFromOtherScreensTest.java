package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.ixrotix.service.Workspace;

import ixrotix.app.FileViewer;
import ixrotix.app.FileViewerHandler;
import ixrotix.app.ViewableFile;
import ixrotix.app.contacts.DivideDialtactsActivity;
import ixrotix.provider.ContactData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Calls, vCards and contacts handed to the phone's screens by the directory, the viewers and mail. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFromOtherScreensTest {

    private static String handler(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : info.activityInfo.name;
    }

    private static GalViewContactActivity directoryContact() {
        GalContact contact = new GalContact();
        contact.displayName = "Gail Young";
        contact.firstName = "Gail";
        contact.lastName = "Young";
        contact.company = "Acme";
        contact.jobTitle = "Buyer";
        contact.email = "gail@acme.example";
        contact.mobilePhone = "5550111";
        return Robolectric.buildActivity(GalViewContactActivity.class,
                new Intent().putExtra("ContactInfo", contact)).setup().get();
    }

    @Test
    public void aDirectoryContactsCallOpensThePhoneScreen() {
        Workspace.activate();
        GalViewContactActivity gal = directoryContact();
        ListView details = (ListView) gal.findViewById(ViewIds.detailList);
        details.layout(0, 0, 480, 800);
        shadowOf(details).populateItems();
        shadowOf(details).performItemClick(0);
        Intent call = shadowOf(gal).getNextStartedActivity();
        assertEquals("com.ixrotix.app.contacts.DialtactsActivity", handler(call));

        // the dialer tab has no app chosen yet: the phone screen opens on its picker
        DivideDialtactsActivity phone = Robolectric.buildActivity(DivideDialtactsActivity.class,
                new Intent(call).setClassName(gal, handler(call))).setup().get();
        assertEquals(4, phone.getTabWidget().getTabCount());
        assertEquals(0, shadowOf((Activity) phone).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
    }

    @Test
    public void aVCardFromMailOpensTheImport() throws Exception {
        Application app = (Application) Workspace.activate();
        File file = new File(app.getCacheDir(), "card.vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dana Lee\r\nTEL;TYPE=CELL:5550101\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        }
        FileViewer.openFile(app, new ViewableFile(Uri.fromFile(file), "card.vcf", file.length(), "text/x-vcard"), new FileViewerHandler());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("ixrotix.intent.action.VIEW", view.getAction());
        assertEquals(ImportVCardActivity.class.getName(), handler(view));
    }

    @Test
    public void aDirectoryContactIsSavedOnceAndShownOnTheSecondSave() throws Exception {
        ContentResolver resolver = Workspace.activate().getContentResolver();
        GalViewContactActivity gal = directoryContact();
        Uri shown = null;
        for (int save = 0; save < 2; save++) {
            gal.onOptionsItemSelected(new RoboMenuItem(ViewIds.menuSaveContact));
            Intent intent = shadowOf(gal).getNextStartedActivity();
            assertEquals(ShowOrCreateContactActivity.class.getName(), handler(intent));
            ShowOrCreateContactActivity handler = Robolectric.buildActivity(ShowOrCreateContactActivity.class, intent).setup().get();
            Intent list = shadowOf(handler).getNextStartedActivity();
            assertEquals(ContactsListActivity.class.getName(), list.getComponent().getClassName());
            if (shown != null) {
                assertEquals(shown, list.getData());
            }
            shown = list.getData();
        }
        Cursor c = resolver.query(ContactsListActivity.CONTACTS_URI, new String[] {"_id", "display_name"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Gail Young", c.getString(1));
        assertEquals(shown.getLastPathSegment(), c.getString(0));
        c.close();
        Cursor data = resolver.query(ContactData.CONTENT_URI, new String[] {"data1"}, "mimetype=?",
                new String[] {"vnd.ixrotix.cursor.item/phone_v2"}, null);
        data.moveToFirst();
        assertEquals("5550111", data.getString(0));
        data.close();
    }
}
