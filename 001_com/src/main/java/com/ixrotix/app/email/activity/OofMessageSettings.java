package com.ixrotix.app.email.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.exchange.OofSettings;

import ixrotix.app.Activity;

/**
 * The out-of-office settings of an Exchange account: off, on, or on between two dates, with the
 * reply text. They load from the server when the screen opens (or on refresh) and save to it
 * through the Exchange Settings command.
 */
public class OofMessageSettings extends Activity implements View.OnClickListener {
    static final String EXTRA_ACCOUNT_ID = "com.ixrotix.app.email.activity._ACCOUNT_ID";
    static final int DIALOG_LOAD_FAILED = 5;
    static final int DIALOG_DISCARD = 6;
    static final int DIALOG_SAVE_FAILED = 7;
    static final int DIALOG_START_DATE = 8;
    static final int DIALOG_END_DATE = 9;
    static final int DIALOG_START_TIME = 10;
    static final int DIALOG_END_TIME = 11;

    EmailContent.Account account;
    boolean settingsLoaded;
    boolean initializing;
    boolean changed;
    int oofState;
    final Time startTime = new Time();
    final Time endTime = new Time();
    final Time pickedTime = new Time();
    TextView dateTarget;
    Spinner typeSpinner;
    View replyLayout;
    View scheduleLayout;
    EditText replyView;
    Button startDateView;
    Button startTimeView;
    Button endDateView;
    Button endTimeView;
    Button refreshButton;
    Button saveButton;

    public static void start(Context context, long accountId) {
        Intent i = new Intent(context, OofMessageSettings.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = EmailContent.Account.restoreAccountWithId(this, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1));
        if (account == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        typeSpinner = new Spinner(this);
        ArrayAdapter<CharSequence> types = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
                getResources().getTextArray(com.ixrotix.app.email.R.array.oof_types));
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(types);
        typeSpinner.setOnItemSelectedListener(new OofTypeSelectionListener(this));
        root.addView(typeSpinner);
        LinearLayout reply = new LinearLayout(this);
        reply.setOrientation(LinearLayout.VERTICAL);
        LinearLayout schedule = new LinearLayout(this);
        schedule.setOrientation(LinearLayout.VERTICAL);
        startDateView = button(schedule);
        startTimeView = button(schedule);
        endDateView = button(schedule);
        endTimeView = button(schedule);
        reply.addView(schedule);
        replyView = new EditText(this);
        replyView.setHint(StringIds.oof_reply_hint);
        reply.addView(replyView);
        root.addView(reply);
        refreshButton = button(root);
        refreshButton.setText(StringIds.refresh_hint);
        saveButton = button(root);
        saveButton.setText(StringIds.oof_save_action);
        replyLayout = reply;
        scheduleLayout = schedule;
        setContentView(root);

        startTime.setToNow();
        endTime.set(startTime.toMillis(false) + 24 * 60 * 60 * 1000L);
        new LoadExchangeSettingsTask(this).execute();
    }

    private Button button(LinearLayout parent) {
        Button b = new Button(this);
        b.setOnClickListener(this);
        parent.addView(b);
        return b;
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            new LoadExchangeSettingsTask(this).execute();
        } else if (v == saveButton) {
            new VerifyExchangeTask(this).execute();
        } else if (v == startDateView) {
            showDialog(DIALOG_START_DATE);
        } else if (v == endDateView) {
            dateTarget = endDateView;
            showDialog(DIALOG_END_DATE);
        } else if (v == startTimeView) {
            showDialog(DIALOG_START_TIME);
        } else if (v == endTimeView) {
            showDialog(DIALOG_END_TIME);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String ok = getString(StringIds.dialog_positive_label);
        String cancel = getString(StringIds.dialog_negative_label);
        Dialog dialog;
        switch (id) {
            case DIALOG_LOAD_FAILED:
                return new AlertDialog.Builder(this).setMessage(StringIds.oof_load_failed)
                        .setPositiveButton(ok, new FinishActivityListener(this)).create();
            case DIALOG_DISCARD:
                return new AlertDialog.Builder(this).setMessage(StringIds.oof_discard_changes)
                        .setPositiveButton(ok, new FinishActivityListener(this))
                        .setNegativeButton(cancel, new DismissDialogListener2(this)).create();
            case DIALOG_SAVE_FAILED:
                return new AlertDialog.Builder(this).setMessage(StringIds.oof_save_failed)
                        .setPositiveButton(ok, new DismissAlertListener(this))
                        .setNegativeButton(cancel, new CancelDialogListener3(this)).create();
            case DIALOG_START_DATE:
                dialog = new DatePickerDialog(this, new StartDateSetListener(this), startTime.year, startTime.month, startTime.monthDay);
                dialog.setOnShowListener(new DatePickerButtonLabels(this, ok, cancel));
                return dialog;
            case DIALOG_END_DATE:
                pickedTime.set(endTime);
                dialog = new DatePickerDialog(this, new OofDateSetListener(this), endTime.year, endTime.month, endTime.monthDay);
                dialog.setOnShowListener(new DatePickerDialogLabels(this, ok, cancel));
                return dialog;
            case DIALOG_START_TIME:
                dialog = new TimePickerDialog(this, new StartTimeSetListener(this), startTime.hour, startTime.minute, DateFormat.is24HourFormat(this));
                dialog.setOnShowListener(new TimeDialogButtonLabels(this, ok, cancel));
                return dialog;
            case DIALOG_END_TIME:
                dialog = new TimePickerDialog(this, new EndTimeSetListener(this), endTime.hour, endTime.minute, DateFormat.is24HourFormat(this));
                dialog.setOnShowListener(new TimePickerButtonLabels(this, ok, cancel));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            showDialog(DIALOG_DISCARD);
        } else {
            super.onBackPressed();
        }
    }

    void markChanged() {
        changed = true;
    }

    void prepareDateChange() {
        markChanged();
    }

    /** The picked date goes to the end time (the only target of OofDateSetListener). */
    void applyDate(TextView target, Time time) {
        endTime.year = time.year;
        endTime.month = time.month;
        endTime.monthDay = time.monthDay;
        updateDateView(target, endTime);
    }

    void updateDateView(TextView view, Time time) {
        time.normalize(true);
        view.setText(DateFormat.getDateFormat(this).format(time.toMillis(false)));
    }

    void updateTimeView(TextView view, Time time) {
        time.normalize(true);
        view.setText(DateFormat.getTimeFormat(this).format(time.toMillis(false)));
    }

    void showOofSettings(OofSettings settings) {
        initializing = true;
        oofState = settings.oofState;
        typeSpinner.setSelection(settings.oofState);
        replyView.setText(settings.replyMessage);
        if (settings.oofState == 2) {
            startTime.set(settings.startTime);
            endTime.set(settings.endTime);
        }
        updateDateView(startDateView, startTime);
        updateTimeView(startTimeView, startTime);
        updateDateView(endDateView, endTime);
        updateTimeView(endTimeView, endTime);
        initializing = false;
        changed = false;
        refreshButton.setEnabled(true);
    }

    OofSettings collectOofSettings() {
        OofSettings settings = new OofSettings();
        settings.oofState = oofState;
        settings.replyMessage = replyView.getText().toString();
        settings.startTime = startTime.toMillis(false);
        settings.endTime = endTime.toMillis(false);
        return settings;
    }
}
