/*
 * Routes the launch. When the AccountManager lists any account, it forwards the intent's data and
 * extras to the chosen calendar activity and finishes. Otherwise it opens the system add-account
 * screen and checks the accounts again when that screen returns.
 */
package com.ixrotix.app.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import ixrotix.app.Activity;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;

/**
 * Shows either the calendar view or the dialog to add an account
 */
public class LaunchActivity extends Activity {

    /**
     * Holds the extras of the launching intent, read in onCreate and used by launchCalendarView to
     * pick the view.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        // This runs only on first creation, so a recreated activity neither launches nor asks for
        // an account, though the page view below is tracked each time.
        if (savedInstanceState == null) {
            Context context = LaunchActivity.this;
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();

            if (accounts.length > 0) {
                launchCalendarView();

            } else {
                Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Limits the add-account screen to account types that sync this authority.
                intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] { "etp.com.android.calendar" });
                startActivityForResult(intent, 0);
            }
        }
        AnalyticsTracker.trackPageView(LaunchActivity.this, ScreenPaths.openCalendarPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored; only whether an account now exists decides
        // between launching and finishing.
        Context context = LaunchActivity.this;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();

        if (accounts.length > 0) {
            launchCalendarView();
        } else {
            finish();
        }
    }

    private void launchCalendarView() {
        String viewType = "startView";

        Intent myIntent = getIntent();
        Uri data = myIntent.getData();

        Intent i = new Intent();
        if (data != null) {
            i.setData(data);
        }
        if (extras != null) {
            i.putExtras(extras);
            // DETAIL_VIEW true wins over VIEW "DAY", and with neither set the start view is used.
            if (extras.getBoolean("DETAIL_VIEW", false)) {
                viewType = "preferredDetailedView";
            } else if ("DAY".equals(extras
                    .getString("VIEW"))) {
                viewType = "DAY";
            }
        }
        // Copies all the extras of the launching intent again, on top of those put above.
        i.putExtras(myIntent);

        SharedPreferences prefs = CalendarPreferenceActivity.getPreferences(this);

        // "DAY" maps straight to activityNames[2]. The other two cases read a class name from
        // preferences under the viewType key, falling back to the detailed or start view default.
        String className = viewType.equals("DAY") ? CalendarApplication.activityNames[2]
                : viewType.equals("preferredDetailedView") ? prefs.getString(viewType,
                        CalendarPreferenceActivity.DEFAULT_DETAILED_VIEW) : prefs.getString(
                        viewType, CalendarPreferenceActivity.DEFAULT_START_VIEW);

        i.setClassName(this, className);
        // Reuses an existing instance of the target activity instead of stacking a new one, and
        // finish removes this launcher from the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }
}
