/*
 * Shows a list preference of ringtones: a silent entry, the app's bundled raw sounds and the
 * device's system ringtones. Each ringtone plays as it is tapped in the dialog. The entries and
 * their URI values are built for each instance at construction. The bundled titles and file names
 * are loaded once into static arrays, which all instances and the static URI helpers share.
 * Opening the dialog creates a MediaPlayer that the click listener uses through playRingtone, the
 * OK button commits the choice, and closing the dialog releases the player.
 */
package com.ixrotix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;

import com.ixrotix.EtpStrings;
import com.ixrotix.ResourceIdsTwo;

import ixrotix.ServiceNames;

public class EtpRingtonePreference extends ListPreference {

    /**
     * These are parallel arrays: defaultTitles[i] is the display title of the raw resource named
     * defaultFileNames[i], and both stay null until loadDefaults reads them.
     */
    private static String[] defaultTitles = null;
    private static String[] defaultFileNames = null;

    private MediaPlayer player;
    private String logTag = "EtpRingtonePreference";

    /**
     * This is the row currently checked in the dialog, shared with the click and OK listeners; it
     * is -1 when the stored value is not among the entries.
     */
    int selectedIndex;

    public EtpRingtonePreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        initRingtones(context);
    }

    void initRingtones(Context context) {

        loadDefaults(context);

        RingtoneManager ringtones = new RingtoneManager(context);
        Cursor cr = ringtones.getCursor();
        if (cr != null) {

            // silent entry + bundled ringtones + system ringtones
            int totalCount = defaultTitles.length + 1 + cr.getCount();
            String[] titles = new String[totalCount];
            String[] values = new String[totalCount];

            titles[0] = context.getString(EtpStrings.silentRingtoneTitle);
            // An empty value marks the silent entry, which playRingtone recognises and does not
            // play.
            values[0] = "";
            int index = 1;

            for (int i = 0; i < defaultTitles.length; i++) {
                titles[index] = defaultTitles[i];
                values[index] = String.format("android.resource://%s/raw/%s", context.getPackageName(), defaultFileNames[i]);
                index++;
            }

            int titleColumn = cr.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int valueColumn = cr.getColumnIndex(MediaStore.Audio.Media._ID);

            while (cr != null && cr.moveToNext()) {

                titles[index] = cr.getString(titleColumn);
                // The URI comes from the RingtoneManager by cursor position, so system entries
                // follow the bundled ones in cursor order.
                values[index] = ringtones.getRingtoneUri(cr.getPosition()).toString();
                index++;
            }

            cr.close();

            setEntries(titles);
            setEntryValues(values);
        } else {
            // Without a ringtone cursor no entries are set, so the preference is disabled instead
            // of opening an empty list.
            setEnabled(false);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);

        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaErrorListener(this));
        }
        // This is recomputed on each open so the saved value is checked; findIndexOfValue yields
        // -1 for a value not in the list, which leaves no row checked.
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(getEntries(), selectedIndex, new RingtoneClickListener(this));

        builder.setPositiveButton(EtpStrings.positiveButtonLabel, new DialogPositiveListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);
        // The player was created in onPrepareDialogBuilder; clearing it makes the next open create
        // a fresh one.
        player.stop();
        player.release();
        player = null;
    }

    /** Declared here so that the dialog's listeners in this package may call it. */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    void playRingtone(int index) {

        // The index must lie within the entry values. The silent entry is only logged, and the
        // previous preview keeps its state.
        if (getEntryValues()[index].equals("")) {
            Log.i(logTag, "Silent ringtone selected");
        } else {
            try {
                if (player.isPlaying()) player.stop();
                // reset returns the player to its idle state so it accepts a new data source; any
                // failure while loading or starting is only printed.
                player.reset();
                Uri uri = Uri.parse((String) getEntryValues()[index]);
                player.setDataSource(getContext(), uri);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is synchronized so concurrent first calls fill the shared arrays once. With a null
     * context it does nothing, and the arrays stay null.
     */
    private static synchronized void loadDefaults(Context context) {

        if (defaultTitles == null && context != null) {

            defaultFileNames = context.getResources().getStringArray(ResourceIdsTwo.ringtoneFileNames);
            defaultTitles = context.getResources().getStringArray(ResourceIdsTwo.ringtoneTitles);
        }
    }

    /**
     * Returns the URI of the first bundled ringtone, or null when the bundled names could not be
     * loaded.
     */
    public static Uri getDefaultUri(Context context) {

        if (defaultTitles == null) loadDefaults(context);
        return defaultTitles != null ?
                Uri.parse(String.format("android.resource://%s/raw/%s", context.getPackageName(), defaultFileNames[0])) : null;
    }

    public static Uri getDivideAlertUri() {

        return Uri.parse(String.format("android.resource://%s/raw/%s", ServiceNames.primaryName, "divide_alert_1"));
    }

    /**
     * Maps a URI back to a bundled title by matching its last path segment against the file names.
     * For example, ".../raw/f" returns defaultTitles[i] where defaultFileNames[i] is "f". System,
     * silent or unknown URIs give null.
     */
    public static String getTitleForUri(Context context, String uriString) {

        if (defaultTitles == null) loadDefaults(context);
        if (defaultTitles == null) return null;
        String fileName = Uri.parse(uriString).getLastPathSegment();
        for(int i = 0; i < defaultFileNames.length; i++) {

            if (defaultFileNames[i].equals(fileName)) {

                return defaultTitles[i];
            }
        }

        return null;
    }
}
