/*
 * Edits a list of weekly work-hour entries plus a mode that cycles AUTO, ALWAYS_OFF and ALWAYS_ON.
 * Each entry is a JSONObject with start and end hour and minute, a list of weekdays numbered 1 to
 * 7 and an activated flag. onCreate reads the mode and the entries from SettingsStore into the
 * static workHoursList, and refreshList rebuilds the list adapter from it after changes. The time
 * listeners and updateWeekdays write into the entry at the shared position field and echo the
 * value in timeText, so both must be set first. saveWorkHours validates, writes both settings,
 * broadcasts an update and finishes; onPause runs it automatically unless cancelled is set.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.alert.ToggleMode;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.EtpLog;

public class WorkHours extends ListActivity implements View.OnClickListener{
	/**
	 * Scratch values from the last time-picker callback, read by updateStartTime2 and
	 * updateEndTime2.
	 */
	int hour;
	int minute;
	/**
	 * Index in workHoursList of the entry being edited. Every update method reads and writes at
	 * this index, so it must be in range.
	 */
	int position;
	/**
	 * View that the update methods write their formatted result into; it must be set before any of
	 * them runs.
	 */
	TextView timeText;
	CheckBox checkBox;
	public String[] weekdayNames;
	JSONObject entry = new JSONObject();
	/**
	 * Static, so it outlives a single activity instance; loadWorkHours replaces it on every
	 * onCreate. It holds JSONObject entries.
	 */
	static ArrayList workHoursList = new ArrayList();
	Context context;
	/**
	 * Index i flags weekday number i+1. loadWeekdays fills it, and updateWeekdays resets it to all
	 * false.
	 */
	boolean[] checkedWeekdays = new boolean[7];
	
    private Button addButton;
    private Button saveButton;
    private Button cancelButton;
	private ListView listView;
	private ToggleMode mode;
	private ImageView modeIcon;
	private TextView modeText;
	private FrameLayout overlayView;
	private WorkHoursListAdapter adapter;

    /**
     * Set by cancelEditing and by a successful save so that the onPause autosave is skipped;
     * onResume clears it.
     */
    private boolean cancelled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity("timecard", this);
		context = this;
		setContentView(R.layout.work_hours);
		weekdayNames = this.getResources().getStringArray(R.array.weekday_names);


		listView = getListView();
        addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

		modeIcon = findViewById(R.id.mode_icon);
		modeText = findViewById(R.id.mode_text);
		overlayView = findViewById(R.id.overlay_view);

		String modeVal = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.workhoursmode", ToggleMode.AUTO.toString());
        // valueOf needs an exact constant name. Any other text, such as on, throws and falls back
        // to AUTO.
        try {
            mode = ToggleMode.valueOf(modeVal);
        } catch (IllegalArgumentException ex) {
            mode = ToggleMode.AUTO;
        }

        // Lowercase on, off and auto then override that fallback with their matching modes.
        if(modeVal.equals("on") ||
                modeVal.equals("off") ||
                modeVal.equals("auto")) {
            if(modeVal.equals("on")) {
                mode = ToggleMode.ALWAYS_ON;
            } else if(modeVal.equals("off")) {
                mode = ToggleMode.ALWAYS_OFF;
            } else if(modeVal.equals("auto")) {
                mode = ToggleMode.AUTO;
            }
        }
		updateModeView(mode);
		
		modeIcon.setOnClickListener(this);
		modeText.setOnClickListener(this);

		// The first adapter is not built here but in onResume, through refreshList.
		loadWorkHours();

        EtpLog.info("Launcher.WorkHour", "after loadDefault, sList: " + workHoursList.toString());

	}

    @Override
    protected void onDestroy() {
        ActivityRegistry.addActivity("timecard", this);
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == addButton.getId()){
			// A new entry starts at 00:00 to 00:00 with no weekdays and is not activated, so both
			// save checks skip it until it is switched on.
			entry = new JSONObject();
			try {
				entry.put("start_hour", 0);
				entry.put("start_minute", 0);
				entry.put("end_hour", 0);
				entry.put("end_minute", 0);
				entry.put("weekdays", new ArrayList());
				entry.put("activated", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			workHoursList.add(entry);
			listView = getListView();
			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			listView.setClickable(true);
			listView.setItemsCanFocus(false);
			refreshList();
		}

		if(v.getId() == modeIcon.getId() || v.getId() == modeText.getId()) {
			// Clicking the icon or the label cycles AUTO to ALWAYS_OFF to ALWAYS_ON and back to
			// AUTO. The change is stored only on save.
			if(mode == ToggleMode.AUTO) {
				mode = ToggleMode.ALWAYS_OFF;
			} else if(mode == ToggleMode.ALWAYS_OFF) {
				mode = ToggleMode.ALWAYS_ON;
			} else {
				mode = ToggleMode.AUTO;
			}

            EtpLog.info("Launcher.WorkHour", "mode: " + mode);
			updateModeView(mode);
		}
		
		if(v.getId() == saveButton.getId()){
            saveWorkHours();
		}
		
		if(v.getId() == cancelButton.getId()){
            cancelEditing();
		}
	}
	
	/**
	 * AUTO leaves the list undimmed with a fully transparent overlay. Both fixed modes lay
	 * 0x33000000 over it, which is black at alpha 51 of 255, about 20%.
	 */
	private void updateModeView(ToggleMode mode) {
        if (mode == ToggleMode.AUTO) {
            modeText.setText(context.getText(R.string.auto_mode_label));
            modeText.setText(context.getText(R.string.auto_mode_label).toString());
            modeText.setTextColor(context.getResources().getColor(R.color.accent));
            modeIcon.setImageResource(R.drawable.ic_mode_auto);
            overlayView.setForeground(new ColorDrawable(0x00000000));
        } else if (mode == ToggleMode.ALWAYS_ON) {
            modeText.setText(context.getText(R.string.always_on_label));
            modeText.setText(context.getText(R.string.always_on_label).toString());
            modeText.setTextColor(context.getResources().getColor(R.color.accent));
            modeIcon.setImageResource(R.drawable.ic_mode_always_on);
            overlayView.setForeground(new ColorDrawable(0x33000000));
        } else if(mode == ToggleMode.ALWAYS_OFF) {
            modeText.setText(context.getText(R.string.always_off_label));
            modeIcon.setImageResource(R.drawable.ic_mode_always_off);
            overlayView.setForeground(new ColorDrawable(0x33000000));
        }
	}
	
	/**
	 * Picker callbacks copy the chosen time into hour and minute, then write it to the start or
	 * end of the entry at position.
	 */
	TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	hour = hourOfDay;
	    	WorkHours.this.minute = minute;
	    	updateStartTime2();
	    }
	};
	
	TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	hour = hourOfDay;
	    	WorkHours.this.minute = minute;
	    	updateEndTime2();
	    }
	};
	
	
	final void updateStartTime2() {
        EtpLog.info("Launcher.WorkHour", "updateStartTime() at position " + position);
		
        // formatTwoDigits pads each part, so 9 and 5 show as 09:05.
        String displayedTime = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
		timeText.setText(displayedTime);
        try {
			entry = (JSONObject) workHoursList.get(position);
			entry.put("start_hour", hour);
			entry.put("start_minute", minute);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // set stores back the same object just modified, then refreshList rebuilds the adapter so
        // the row shows the new time.
        workHoursList.set(position, entry);
        
        refreshList();	
    }

	
	final void updateEndTime2() {
        EtpLog.info("Launcher.WorkHour", "updateEndTime() at position " + position);
		
        String displayedTime = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
		timeText.setText(displayedTime);
        try {
			entry = (JSONObject) workHoursList.get(position);
			entry.put("end_hour", hour);
			entry.put("end_minute", minute);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
        workHoursList.set(position, entry);
        
        refreshList();
    }


	/**
	 * Stores the checked days as a 1-based list and shows the colored labels in timeText; for
	 * example, flags at indexes 0 and 4 give [1, 5]. It does not call refreshList, and it clears
	 * checkedWeekdays, so the next weekday edit must call loadWeekdays again.
	 */
	final void updateWeekdays() {
		SpannableStringBuilder weekdayString = buildWeekdayLabelsFromFlags(checkedWeekdays);
		ArrayList weekdaysList = weekdaysToList(checkedWeekdays);		
		timeText.setText(weekdayString);
	
		try {
			entry = (JSONObject) workHoursList.get(position);
			entry.put("weekdays", weekdaysList);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		workHoursList.set(position, entry);			
		checkedWeekdays = new boolean[7];
	}
	
	
	/**
	 * Pads single digits: 7 gives 07, and 12 stays 12.
	 */
	static String formatTwoDigits(int intVal) {
		return intVal >= 10 ? String.valueOf(intVal) : "0" + String.valueOf(intVal);
	}

	
	/**
	 * Parses JSON array text of weekday numbers; for example, [1,3] sets indexes 0 and 2. Each
	 * number must be 1 to 7, since any other value throws ArrayIndexOutOfBoundsException, which is
	 * not caught here. Malformed text is logged and leaves the flags partly or wholly false.
	 */
	void loadWeekdays(String entryWeekdays) {
		checkedWeekdays = new boolean[7];
		
		JSONArray weekdaysArray;
		try {
			weekdaysArray = new JSONArray(entryWeekdays);
            EtpLog.info("Launcher.WorkHour", "weekdays_arr: " + weekdaysArray.toString(4));
            EtpLog.info("Launcher.WorkHour", "bool arr length: " + checkedWeekdays.length);
			for (int i = 0; i < weekdaysArray.length(); i++) {
				checkedWeekdays[weekdaysArray.getInt(i) - 1] = true;
			}
            EtpLog.info("Launcher.WorkHour", "mCheckedWeekdaysArray is updated: " + checkedWeekdays);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	

    /**
     * Concatenates all names with no separator and colors each one blue if its flag at the same
     * index is set, gray otherwise. Each span runs from the length before the append to the length
     * after, so two-letter names give spans 0-2, then 2-4.
     */
    private SpannableStringBuilder buildWeekdayLabelsFromFlags(boolean[] checkList) {
    	SpannableStringBuilder weekdaysLabels = new SpannableStringBuilder();
        for (int i = 0; i < checkList.length; i++) {
            boolean isChecked = checkList[i];
        	weekdaysLabels.append(weekdayNames[i]);
        	weekdaysLabels.setSpan(new ForegroundColorSpan(isChecked ? Color.BLUE : Color.GRAY), weekdaysLabels.length() - weekdayNames[i].length(), weekdaysLabels.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return weekdaysLabels;
    }

    /**
     * Gives the same output as buildWeekdayLabelsFromFlags but tests membership of the numbers 1
     * to 7. contains compares boxed Integers, so the list must hold Integer values, as
     * parseWeekdayList produces.
     */
    SpannableStringBuilder buildWeekdayLabelsFromList(ArrayList weekdaysList) {
    	SpannableStringBuilder weekdaysLabels = new SpannableStringBuilder();
        for (int i = 1; i <= 7; i++) {
            boolean isChecked = weekdaysList.contains(i);
            EtpLog.info("workday:", weekdayNames[i - 1]  + weekdayNames[i-1].length());
			weekdaysLabels.append(weekdayNames[i -1]);
        	weekdaysLabels.setSpan(new ForegroundColorSpan(isChecked ? Color.BLUE: Color.GRAY), weekdaysLabels.length() - weekdayNames[i - 1].length(), weekdaysLabels.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return weekdaysLabels;
    }
    
    
    private ArrayList weekdaysToList(boolean[] checkList) {
    	ArrayList weekdaysList = new ArrayList();
        for (int i = 0; i < checkList.length; i++) {
            if(checkList[i]) {
            	weekdaysList.add(i + 1);
            }
        }
        return weekdaysList;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* Inflate the menu; this adds items to the action bar if it is present.*/
        getMenuInflater().inflate(R.menu.work_hours, menu);
        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_info) {
        	showConfirmDialog();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
    	
    }    

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_title));
        // Not cancelable, so only the OK button dismisses it.
        builder.setMessage(getText(R.string.confirm_message))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen re-arms the autosave in onPause, then rebuilds the list from
        // workHoursList.
        cancelled = false;
        refreshList();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        // Leaving the screen saves automatically unless cancelEditing or a successful save ran. If validation fails
        // nothing is written, and only a warning toast appears.
        if (!cancelled && !saveWorkHours()) {
            Toast.makeText(context, context.getString(R.string.unsaved_warning), Toast.LENGTH_SHORT).show();
        }
    }

    final void refreshList(){
		// A new adapter is built on every call rather than the old one being notified.
		adapter = new WorkHoursListAdapter(this, this, R.layout.work_hours_item, workHoursList);
        setListAdapter(adapter);
        // The add button stays enabled up to 20 entries, so one more can be added to reach 21
        // before it is disabled.
        addButton.setEnabled(workHoursList.size() <= 20);
    }

	private boolean saveWorkHours() {
        //return early if work hours are invalid so they don't get saved
        if (!validateTimeRanges()) {
            Toast.makeText(context, context.getString(R.string.invalid_time_range_message), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Time ranges are checked before weekdays, so only the toast of the first failing check
        // appears.
        if (!validateWeekdays()) {
            Toast.makeText(context, context.getString(R.string.missing_weekday_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        EtpLog.info("Launcher.WorkHour", "Done. Start saving sList into preference settings.: " + workHoursList.toString());
		// The list is stored as its text form, which loadWorkHours parses back with JSONArray. The
		// mode is stored through toString and read back in onCreate.
		SettingsStore.put(context, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.workhours", workHoursList.toString());
		SettingsStore.put(context, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.workhoursmode", mode.toString());
        Toast.makeText(context, context.getString(R.string.saved_message), Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent("com.ixrotix.app.launcher.widget.update_timecard"));
        EtpLog.info("Launcher.WorkHour", "Done. Done saving sList into preference settings.");
        // Marks the save as done before finish, because the resulting onPause would otherwise save
        // again.
        cancelled = true;
        finish();

        return true;
	}

    private void cancelEditing() {
        Toast.makeText(context, context.getString(R.string.cancelled_message), Toast.LENGTH_SHORT).show();
        cancelled = true;
        finish();
    }
    
    private void loadWorkHours() {
    	// Replaces the static list. A missing setting defaults to [] and leaves it empty.
    	workHoursList = new ArrayList();
		
    	JSONArray workHoursArray;
		try {
            String workHours = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.workhours", "[]");
			workHoursArray = new JSONArray(workHours);
            EtpLog.info("ETPXXX", "current work hours policy: " + workHoursArray.toString(4));
			if(workHoursArray.length() == 0) {
                EtpLog.info("ETPXXX", "work hours policy is empty, assuming you are on the clock.");
            } else {
				for (int i = 0; i < workHoursArray.length(); i++) {
					workHoursList.add(workHoursArray.getJSONObject(i));
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}		    
    }

	/**
	 * Turns JSON array text into a list of Integer, so [2,4] gives [2, 4]. On bad text it returns
	 * whatever was parsed so far.
	 */
	ArrayList parseWeekdayList(String weekdays) {
		ArrayList weekdaysList = new ArrayList();
		JSONArray weekdaysArray;
		try {
			weekdaysArray = new JSONArray(weekdays);
			for (int i = 0; i < weekdaysArray.length(); i++) {
				weekdaysList.add(weekdaysArray.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weekdaysList;
	}

    private boolean validateTimeRanges() {
        try {
            // Parses the list's text form, the same text saveWorkHours writes, so the checks see
            // the data as it will be stored.
            JSONArray array = new JSONArray(workHoursList.toString());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject workHours = (JSONObject) array.get(i);
                // Only activated entries must end strictly after they start on the same day:
                // 09:00-17:30 passes, while 17:00-09:00 and 09:00-09:00 fail. A JSONException
                // stops the scan, and the method returns true.
                if ((Boolean) workHours.get("activated")) {
                    int startHour = (Integer) workHours.get("start_hour");
                    int startMinute = (Integer) workHours.get("start_minute");
                    int endHour = (Integer) workHours.get("end_hour");
                    int endMinute = (Integer) workHours.get("end_minute");
                    if (startHour > endHour || (startHour == endHour && startMinute >= endMinute)) {
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean validateWeekdays() {
        try {
            JSONArray array = new JSONArray(workHoursList.toString());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject workHours = (JSONObject) array.get(i);
                // An activated entry must have at least one weekday; an empty list reads as the
                // text [].
                if ((Boolean) workHours.get("activated") && workHours.getString("weekdays").equals("[]")) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
