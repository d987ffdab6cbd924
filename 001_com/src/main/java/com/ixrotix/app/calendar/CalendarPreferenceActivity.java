package com.ixrotix.app.calendar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The calendar's settings: the view it opens with and the view a day opens in.
 */
public class CalendarPreferenceActivity extends PreferenceActivity {
    static final String SHARED_PREFS_NAME = "com.ixrotix.app.calendar_preferences";
    public static final String DEFAULT_START_VIEW = CalendarApplication.activityNames[0];
    public static final String DEFAULT_DETAILED_VIEW = CalendarApplication.activityNames[2];
    private static final String[] VIEW_LABELS = {"Month", "Agenda", "Day", "Week"};

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCalendarPreferences(Context context) {
        return getPreferences(context);
    }

    /** Fills in the defaults of the settings not set yet; run when the calendar's process starts. */
    public static void init(Application application) {
        SharedPreferences prefs = getPreferences(application);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("startView")) editor.putString("startView", DEFAULT_START_VIEW);
        if (!prefs.contains("preferredDetailedView")) editor.putString("preferredDetailedView", DEFAULT_DETAILED_VIEW);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.addPreference(viewChoice("startView", "Start view", DEFAULT_START_VIEW));
        screen.addPreference(viewChoice("preferredDetailedView", "Day opens in", DEFAULT_DETAILED_VIEW));
        setPreferenceScreen(screen);
    }

    private ListPreference viewChoice(String key, String title, String defaultValue) {
        ListPreference pref = new ListPreference(this);
        pref.setKey(key);
        pref.setTitle(title);
        pref.setDialogTitle(title);
        pref.setEntries(VIEW_LABELS);
        pref.setEntryValues(CalendarApplication.activityNames);
        pref.setDefaultValue(defaultValue);
        return pref;
    }
}
