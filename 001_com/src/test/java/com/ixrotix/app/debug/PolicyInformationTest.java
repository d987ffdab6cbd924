package com.ixrotix.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrotix.app.launcher.ViewIds;

import ixrotix.data.PolicyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PolicyInformationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void policiesAreListedAndEditableOnlyAfterTheDebugKeys() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        app.getContentResolver().delete(PolicyStore.policyUri, null, null); // the provider's cache outlives a test
        ContentValues values = new ContentValues();
        values.put("name", "com.ixrotix.app.launcher.policy.enable_folder");
        values.put("value", "true");
        app.getContentResolver().insert(PolicyStore.policyUri, values);

        PolicyInformation screen = Robolectric.buildActivity(PolicyInformation.class).setup().get();
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(screen.onItemLongClick(list, null, 1, 1));

        for (int key : new int[] {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_G}) {
            screen.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.onItemLongClick(list, null, 1, 1));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(ViewIds.valueInput)).setText("false");
        edit.findViewById(ViewIds.saveButton).performClick();
        PolicyStore.loadPolicies(app);
        assertEquals("false", PolicyStore.getPolicyWithDefault(app, "com.ixrotix.app.launcher.policy.enable_folder", "?"));
    }
}
