package com.ixrotix.app.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrotix.app.core.ViewIds;
import com.ixrotix.mdm.MDMPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: Entrance, the splash and the licence agreement, which stays in force. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTest {

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static LicenseAlertActivity openLicence() {
        Entrance entrance = Robolectric.buildActivity(Entrance.class).setup().get();
        Intent splash = next(entrance);
        assertEquals(EtpSplash.class.getName(), splash.getComponent().getClassName());
        EtpSplash etpSplash = Robolectric.buildActivity(EtpSplash.class, splash).setup().get();
        Intent licence = next(etpSplash);
        assertEquals(LicenseAlertActivity.class.getName(), licence.getComponent().getClassName());
        return Robolectric.buildActivity(LicenseAlertActivity.class, licence).setup().get();
    }

    @Test
    public void acceptingTheLicenceStoresItsVersionAndGoesToTheLauncherLoader() {
        LicenseAlertActivity licence = openLicence();
        licence.findViewById(ViewIds.ACCEPT_BUTTON).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        int stored = licence.getSharedPreferences("license", 1).getInt("license_version", 0);
        assertEquals(Integer.parseInt(licence.getString(com.ixrotix.app.core.AppStrings.LICENSE_VERSION)), stored);
        Intent loader = next(licence);
        assertEquals("com.ixrotix.app.core.LauncherLoader", loader.getComponent().getClassName());
        assertTrue(loader.getBooleanExtra("SwitchLauncher", false));
        assertTrue(licence.isFinishing());

        // not activated: the loader goes on to the greeting, the first activation screen
        Activity launcherLoader = Robolectric.buildActivity(com.ixrotix.app.core.LauncherLoader.class, loader).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("com.ixrotix.app.core.GreetingActivity", next(launcherLoader).getComponent().getClassName());
    }

    @Test
    public void decliningLeavesWithoutStoringAnything() {
        LicenseAlertActivity licence = openLicence();
        licence.findViewById(ViewIds.FINISH_BUTTON).performClick();
        assertTrue(licence.isFinishing());
        assertEquals(0, licence.getSharedPreferences("license", 1).getInt("license_version", 0));
        assertNull(next(licence));
    }

    @Test
    public void refusesToStartWhenTheMdmDisablesActivation() {
        Context context = RuntimeEnvironment.getApplication();
        new MDMPreferences(context).putBoolean2("com.ixrotix.mdm.activation_enable", false);
        Entrance entrance = Robolectric.buildActivity(Entrance.class).setup().get();
        assertTrue(entrance.isFinishing());
        assertNull(next(entrance));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(com.ixrotix.app.core.AppStrings.NOT_ALLOWED_TITLE)));
    }
}
