package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import ixrotix.provider.ContactData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportVCardActivityTest {

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String rows(ContentResolver resolver) {
        StringBuilder out = new StringBuilder();
        Cursor c = resolver.query(ContactData.CONTENT_URI, new String[] {"display_name", "data1", "data2"},
                "mimetype=?", new String[] {"vnd.ixrotix.cursor.item/phone_v2"}, "display_name");
        while (c.moveToNext()) {
            out.append(c.getString(0)).append('=').append(c.getString(1)).append('/').append(c.getInt(2)).append(';');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void scannedFilesAreChosenAndImported() throws Exception {
        File root = Files.createTempDirectory("vcards").toFile();
        File sub = new File(root, "backup");
        sub.mkdirs();
        write(new File(root, "team.vcf"), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dana Lee\r\nTEL;TYPE=CELL:555 0101\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Kim;Eric;;;\r\nTEL;WORK:5550202\r\nEND:VCARD\r\n"
                // an empty organization: the card is still imported, named by its phone number
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nORG:\r\nTEL;TYPE=CELL:5550404\r\nEND:VCARD\r\n");
        write(new File(sub, "OLD.VCF"), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Old Friend\r\nTEL:5550303\r\nEND:VCARD\r\n");
        write(new File(root, "notes.txt"), "BEGIN:VCARD\r\nFN:Not A Card\r\nEND:VCARD\r\n");

        ImportVCardActivity activity = Robolectric.buildActivity(ImportVCardActivity.class,
                new Intent().putExtra("root", root.getPath())).setup().get();
        ContactsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, activity.vcardFileList.size());
        // only team.vcf is chosen
        int team = ((VcardFile) activity.vcardFileList.get(0)).name.equals("team.vcf") ? 0 : 1;
        shadowOf(chooser).clickOnItem(team);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsTestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("5550404=5550404/2;Dana Lee=555 0101/2;Eric Kim=5550202/3;", rows(resolver));
    }

    @Test
    public void aDirectoryWithoutCardsSaysSo() throws Exception {
        File root = Files.createTempDirectory("empty").toFile();
        ImportVCardActivity activity = Robolectric.buildActivity(ImportVCardActivity.class,
                new Intent().putExtra("root", root.getPath())).setup().get();
        ContactsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(StringIds.noVCardFile), shadowOf((AlertDialog) dialog).getMessage().toString());
        dialog.dismiss();
        ContactsTestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
