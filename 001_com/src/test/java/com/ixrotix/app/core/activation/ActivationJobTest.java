package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.GreetingActivity;
import com.ixrotix.app.core.ViewIds;

import com.ixrotix.service.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {

    /** From the greeting's Start through the e-mail, phone and default-apps steps to the licence check, which the backend refuses. */
    @Test
    public void activationFromTheGreetingShowsTheLicenceRefusal() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            ActivityController<ActivationActivity> controller = startFromGreeting();
            ActivationActivity activation = controller.get();

            ((EditText) activation.findViewById(ViewIds.passwordField)).setText("secret");
            ((EditText) activation.findViewById(ViewIds.emailField)).setText("jo@corp");
            assertFalse(activation.findViewById(ViewIds.nextButton).isEnabled()); // a malformed address is refused
            ((EditText) activation.findViewById(ViewIds.emailField)).setText("jo@corp.example");
            ((EditText) activation.findViewById(ViewIds.passwordField)).setText("secret");
            activation.findViewById(ViewIds.nextButton).performClick();
            String refusal = activation.getString(AppStrings.errorSubscriptionNotEnoughLicense);
            long end = System.currentTimeMillis() + 10000;
            boolean homeChosen = false;
            while (System.currentTimeMillis() < end && !shows(activation.getWindow().getDecorView(), refusal)) {
                ShadowLooper.idleMainLooper();
                if (!homeChosen && activation.currentFragment instanceof SetDefaultPermissionsFragment) {
                    // the default-apps step: its button opens the home chooser, where the user picks this app
                    activation.findViewById(ViewIds.setLauncherButton).performClick();
                    IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.addCategory(Intent.CATEGORY_DEFAULT);
                    activation.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                            new ComponentName(activation.getPackageName(), "com.ixrotix.app.core.HomeButton"));
                    activation.findViewById(ViewIds.setCalllogButton).performClick();
                    IntentFilter calls = new IntentFilter(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_TYPE);
                    calls.addCategory(Intent.CATEGORY_DEFAULT);
                    activation.getPackageManager().addPreferredActivity(calls, IntentFilter.MATCH_CATEGORY_TYPE, null,
                            new ComponentName(activation.getPackageName(), "com.ixrotix.app.core.CalllogLoader"));
                    controller.pause().resume();
                    homeChosen = true;
                }
                Thread.sleep(200);
            }
            assertTrue(shows(activation.getWindow().getDecorView(), refusal));
            assertTrue(backend.received("/activation/activate").isEmpty()); // the phone is not registered
            assertFalse(new AppPreferences(activation).isActivated());
        } finally {
            backend.stop();
        }
    }

    /** The exit question survives a rotation: it keeps its text and its exit button still leaves. */
    @Test
    public void exitQuestionKeepsTextAndActionAfterRotation() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            ActivityController<ActivationActivity> controller = startFromGreeting();
            controller.get().onBackPressed(); // on the e-mail step back asks whether to exit
            ShadowLooper.idleMainLooper();
            ActivationActivity rotated = controller.recreate().get();
            ShadowLooper.idleMainLooper();
            AlertDialog question = (AlertDialog) ((DialogFragment) rotated.getSupportFragmentManager()
                    .findFragmentByTag("confirm_exit")).getDialog();
            assertTrue(shows(question.getWindow().getDecorView(), rotated.getString(AppStrings.confirm_exit)));
            question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(rotated.isFinishing());
        } finally {
            backend.stop();
        }
    }

    /** The greeting's Start, as the user taps it, and the activation screen it opens. */
    static ActivityController<ActivationActivity> startFromGreeting() {
        GreetingActivity greeting = Robolectric.buildActivity(GreetingActivity.class).setup().get();
        greeting.findViewById(ViewIds.startButton).performClick();
        ActivityController<ActivationActivity> controller =
                Robolectric.buildActivity(ActivationActivity.class, shadowOf(greeting).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
