package com.ixrotix.app.core.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.contacts.ContactsTestSupport;
import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

import ixrotix.data.PolicyStore;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

    /** The lock screen comes up once the launcher timeout has passed since the last activity, not before. */
    @Test
    public void locksOnlyAfterTheTimeout() throws Exception {
        // an unlocked workspace with a screen lock
        com.ixrotix.service.Workspace.activate();
        Application app = RuntimeEnvironment.getApplication();
        new com.ixrotix.service.AppPreferences(app).setScreenlockType("pin");
        String key = "com.ixrotix.app.etpsettings.launcher.launchertimeout";
        SettingsStore.put(app, SettingsScope.LOCAL, key, "60000");
        for (int i = 0; i < 50 && !"60000".equals(SettingsStore.getString(app, key, null)); i++) {
            Thread.sleep(100); // the settings provider stores on a writer thread
        }

        ScreenLock.lastActivityTime = System.currentTimeMillis();
        assertFalse(ScreenLock.lockIfTimedOut(app, null, false));
        assertNull(shadowOf(app).getNextStartedActivity());

        ScreenLock.lastActivityTime = System.currentTimeMillis() - 120000;
        assertTrue(ScreenLock.lockIfTimedOut(app, null, false));
        assertEquals(ScreenLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ScreenLock.lastActivityTime);
    }

    /** Changing the lock offers the types the policy allows; picking the PIN opens the change-PIN step, which refuses a trivial PIN. */
    @Test
    public void changingTheLockOpensTheChosenTypesStep() throws Exception {
        com.ixrotix.service.Workspace.activate();
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        String[][] policies = {{"password_minimum_length", "4"}, {"minimum_password_quality", "131072"}, {"trivial_password", "false"}};
        for (String[] policy : policies) {
            ContentValues values = new ContentValues();
            values.put("name", "com.ixrotix.app.launcher.policy." + policy[0]);
            values.put("value", policy[1]);
            batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri).withValues(values).build());
        }
        app.getContentResolver().applyBatch("ixrotix.provider.policy", batch);

        ChangeScreenLockActivity activity = Robolectric.buildActivity(ChangeScreenLockActivity.class).setup().get();
        activity.findViewById(2).performClick(); // the rows' ids are the lock types: 2 is the PIN
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(AppStrings.changePinTitle),
                ((TextView) activity.findViewById(ViewIds.passwordTitleText)).getText().toString());

        // a numeric PIN is taken, but trivial PINs are not while the policy forbids them
        EditText pin = (EditText) activity.findViewById(ViewIds.password_field);
        pin.setText("4826");
        assertTrue(activity.findViewById(ViewIds.next_button).isEnabled());
        pin.setText("1111");
        assertFalse(activity.findViewById(ViewIds.next_button).isEnabled());
    }

    /** A PIN set from the settings keeps its lock after a wrong entry, and unlocks with the right one without the cached hash. */
    @Test
    public void pinLockRefusesAWrongPinAndOpensWithTheRightOne() throws Exception {
        setLockAndCheckEntries(2, LockPinActivity.class, "4826");
    }

    /** The same for a password. */
    @Test
    public void passwordLockRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        setLockAndCheckEntries(3, KeyboardLockActivity.class, "Kite4826");
    }

    /** A pattern set from the settings goes into the password history as its hash, not as the drawn cells, and is still found there. */
    @Test
    public void patternIsKeptInTheHistoryOnlyAsItsHash() throws Exception {
        com.ixrotix.service.Workspace.activate();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues(); // a minimum length the pattern can meet
        values.put("name", "com.ixrotix.app.launcher.policy.password_minimum_length");
        values.put("value", "4");
        app.getContentResolver().insert(PolicyStore.policyUri, values);
        ChangeScreenLockActivity change = Robolectric.buildActivity(ChangeScreenLockActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        change.findViewById(1).performClick(); // 1 is the pattern
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View grid = change.findViewById(ViewIds.lock_pattern);
        for (int i = 0; i < 2; i++) { // draw, then confirm
            float cell = Math.min(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
            int[] cells = {0, 1, 2, 5};
            for (int j = 0; j < cells.length; j++) {
                float x = grid.getPaddingLeft() + cell * (cells[j] % 3 + 0.5f), y = grid.getPaddingTop() + cell * (cells[j] / 3 + 0.5f);
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, j == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
                if (j == cells.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
            change.findViewById(ViewIds.next_button).performClick();
        }
        String key = "com.ixrotix.app.launcher.settings.local.password_history";
        for (int i = 0; i < 50 && SettingsStore.getString(app, key, null) == null; i++) {
            Thread.sleep(100); // the settings provider stores on a writer thread
        }
        assertEquals("pattern", new com.ixrotix.service.AppPreferences(app).getScreenlockType());
        assertFalse(SettingsStore.getString(app, key, "").contains("pattern.0,1,2,5"));
        LockCredentialStore store = new LockCredentialStore(app);
        assertFalse(store.isNotInHistory("pattern", store.hashPassword("0,1,2,5")));
    }

    private void setLockAndCheckEntries(int lockType, Class<? extends Activity> lockActivity, String credential) throws Exception {
        com.ixrotix.service.Workspace.activate();
        Application app = RuntimeEnvironment.getApplication();
        ChangeScreenLockActivity change = Robolectric.buildActivity(ChangeScreenLockActivity.class).setup().get();
        change.findViewById(lockType).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) change.findViewById(ViewIds.password_field)).setText(credential);
        change.findViewById(ViewIds.next_button).performClick();
        String type = new com.ixrotix.service.AppPreferences(app).getScreenlockType();

        assertTrue(ScreenLock.lockIfTimedOut(app, null, true));
        ScreenLock screenLock = Robolectric.buildActivity(ScreenLock.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent shown = shadowOf(screenLock).getNextStartedActivity();
        assertEquals(lockActivity.getName(), shown.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(lockActivity, shown).setup().get();
        EditText entry = findEntry(lock.getWindow().getDecorView());
        entry.setText("0000" + credential);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(lock.isFinishing());
        assertEquals(type, new com.ixrotix.service.AppPreferences(app).getScreenlockType());

        LockCredentialStore.clearCache(); // as in a fresh process
        entry.setText(credential);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(lock.isFinishing());
    }

    private static EditText findEntry(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEntry(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
