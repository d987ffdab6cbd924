package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixrotix.settings.EnterpriseAppsPickActivity;
import com.ixrotix.settings.ShortcutPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickActivitiesTest {

    @Test
    public void pickedApplicationBecomesAHomeScreenShortcut() {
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
        shadowOf(launcher).receiveResult(apps.intent, Activity.RESULT_OK,
                new Intent().setComponent(new ComponentName("com.example.notes", "com.example.notes.Main")));
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutInfo added = null;
        CellLayout screen = launcher.workspace.getScreen(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() instanceof ShortcutInfo) added = (ShortcutInfo) screen.getChildAt(i).getTag();
        }
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), added.intent.getComponent());
        assertEquals(ItemInfo.CONTAINER_DESKTOP, added.container);
    }
}
