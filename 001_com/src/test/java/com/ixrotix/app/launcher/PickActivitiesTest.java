package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotix.settings.EnterpriseAppsPickActivity;
import com.ixrotix.settings.ShortcutPickActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickActivitiesTest {

    @Test
    public void pickedApplicationBecomesAHomeScreenShortcut() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.onAddMenuItem(MenuAdapter.MENU_SHORTCUT);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ShortcutPickActivity.class.getName(), pick.intent.getComponent().getClassName());

        ShortcutPickActivity picker = Robolectric.buildActivity(ShortcutPickActivity.class, pick.intent).setup().get();
        ListView list = picker.getListView();
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult apps = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(EnterpriseAppsPickActivity.class.getName(), apps.intent.getComponent().getClassName());
        assertEquals(1, apps.intent.getIntExtra("type", 0));
        // the picker offers the work apps that the manifest lists in the enterprise launcher category
        EnterpriseAppsPickActivity workApps = Robolectric.buildActivity(EnterpriseAppsPickActivity.class, apps.intent).setup().get();
        for (int i = 0; i < 100 && workApps.getListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListView offered = workApps.getListView();
        List<String> labels = new ArrayList<String>();
        int mail = -1;
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            View row = offered.getAdapter().getView(i, null, offered);
            labels.add(((TextView) row.findViewById(ViewIds.app_label)).getText().toString());
            if ("Mail".equals(labels.get(i))) mail = i;
        }
        Collections.sort(labels);
        assertEquals(Arrays.asList("Calendar", "Files", "Mail", "Phone", "Settings"), labels);
        shadowOf(offered).performItemClick(mail);
        assertEquals(Activity.RESULT_OK, shadowOf(workApps).getResultCode());
        shadowOf(launcher).receiveResult(apps.intent, Activity.RESULT_OK, shadowOf(workApps).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutInfo added = null;
        CellLayout screen = launcher.workspace.getScreen(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() instanceof ShortcutInfo) added = (ShortcutInfo) screen.getChildAt(i).getTag();
        }
        assertEquals(new ComponentName(launcher, "com.ixrotix.app.email.activity.EtpWelcome"), added.intent.getComponent());
        assertEquals("Mail", added.title.toString());
        assertEquals(ItemInfo.CONTAINER_DESKTOP, added.container);
    }
}
