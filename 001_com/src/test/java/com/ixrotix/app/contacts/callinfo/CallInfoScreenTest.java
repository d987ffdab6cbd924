package com.ixrotix.app.contacts.callinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrotix.app.contacts.ContactsTestSupport;
import com.ixrotix.app.contacts.ViewIds;

import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallInfoScreenTest {

    private static void touch(SlidingTab view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        if (action == MotionEvent.ACTION_DOWN) {
            view.onInterceptTouchEvent(event);
        }
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theSliderAnswersARingingCallAsPersonalWhenToggled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.ixrotix.service.Workspace.activate();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        CallInfoScreen screen = Robolectric.buildActivity(CallInfoScreen.class, new Intent()
                .putExtra("name", "Ivy Chen").putExtra("label", "Work").putExtra("phone", "5550123")).setup().get();
        assertSame(screen, CallInfoScreen.activeInstance);
        assertEquals("Ivy Chen", ((TextView) screen.findViewById(ViewIds.callerName)).getText().toString());
        assertEquals("5550123", ((TextView) screen.findViewById(ViewIds.callerPhone)).getText().toString());
        ((ToggleButton) screen.findViewById(ViewIds.businessToggle)).setChecked(false);

        SlidingTab tab = (SlidingTab) screen.findViewById(ViewIds.slidingTab);
        tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        tab.layout(0, 0, 480, tab.getMeasuredHeight());
        assertEquals(screen.getString(com.ixrotix.app.contacts.StringIds.startHandleText),
                tab.startHandle.secondaryView.getText().toString());
        float y = tab.startHandle.view.getTop() + 2;
        touch(tab, MotionEvent.ACTION_DOWN, tab.startHandle.view.getLeft() + 2, y);
        touch(tab, MotionEvent.ACTION_MOVE, 400, y);
        assertTrue(tab.animating);
        // answering stored the personal flag in the phone settings (written by the settings
        // provider's writer thread)
        String personal = "false";
        for (int i = 0; i < 50 && !personal.equals("true"); i++, Thread.sleep(100)) {
            personal = SettingsStore.getString(app, "com.ixrotix.app.etp_personal_answer_key", "false");
        }
        assertEquals("true", personal);
    }

    @Test
    public void blockDialogAndCallForwarder() {
        CallBlockDialog block = Robolectric.buildActivity(CallBlockDialog.class, new Intent().putExtra("prefix", "900")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("900"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(block.isFinishing());

        OutgoingCallForwarder forwarder = Robolectric.buildActivity(OutgoingCallForwarder.class,
                new Intent("ixrotix.intent.action.CALL", Uri.parse("etptel:5550123"))).setup().get();
        // outside business mode the base activity also starts the default launcher on resume
        Intent real = shadowOf(forwarder).getNextStartedActivity();
        while (real != null && !"ixrotix.intent.action.REAL_CALL".equals(real.getAction())) {
            real = shadowOf(forwarder).getNextStartedActivity();
        }
        assertEquals("ixrotix.intent.action.REAL_CALL", real.getAction());
        assertEquals("etptel:5550123", real.getDataString());
        assertTrue(forwarder.isFinishing());
    }
}
