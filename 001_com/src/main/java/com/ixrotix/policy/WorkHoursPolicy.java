/*
 * Decides whether the current time falls inside configured work hours and how long it is until
 * that state changes, using a mode and a JSON list of work-hour entries read from settings. The
 * constructor reads both once, so an existing instance does not see later settings changes. Each
 * entry holds start and end hour and minute, an activated flag, and a weekdays field that is
 * itself a JSON array stored as a string, compared directly with Calendar.DAY_OF_WEEK values 1 to
 * 7. timeUntilNextChange calls isWorkTime to choose whether it measures to the next end time or
 * the next start time.
 */
package com.ixrotix.policy;

import android.content.Context;

import ixrotix.alert.ToggleMode;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkHoursPolicy {

    private Context context;

    /**
     * The raw string is kept so timeUntilNextChange can test for an empty stored value separately
     * from an empty parsed list.
     */
    private String workHoursJson;
    private JSONArray workHours;

    private ToggleMode mode;

    public WorkHoursPolicy(Context context) {
        String modeStr = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.workhoursmode", ToggleMode.AUTO.toString());
        this.context = context;

        // The mode may be stored as an enum constant name or as lowercase on, off or auto. valueOf
        // handles the first form, the catch maps the second, and any other text ends up as AUTO.
        try {
            mode = ToggleMode.valueOf(modeStr);
        }
        catch(IllegalArgumentException e) {
            mode = ToggleMode.AUTO;

            // Map lowercase mode values
            if (modeStr.equals("on") || modeStr.equals("off") || modeStr.equals("auto"))
            {
                if (modeStr.equals("on"))
                    mode = ToggleMode.ALWAYS_ON;
                else if (modeStr.equals("off"))
                    mode = ToggleMode.ALWAYS_OFF;
                else if (modeStr.equals("auto"))
                    mode = ToggleMode.AUTO;
            }
        }

        // The setting defaults to "[]". Text that does not parse as a JSON array is replaced by an
        // empty array, which isWorkTime treats as working.
        workHoursJson = SettingsStore.getString(this.context, "com.ixrotix.app.etpsettings.workhours", "[]");

        try {
            workHours = new JSONArray(workHoursJson);
        } catch (JSONException e) {
            workHours = new JSONArray();
            e.printStackTrace();
        }
    }

    /**
     * ALWAYS_ON and ALWAYS_OFF return at once. In AUTO, an empty list or a list with no activated
     * entry means working; otherwise the result is true only if some activated entry covers the
     * current weekday and time. A malformed entry raises JSONException, which is printed, and the
     * method returns false.
     */
    public boolean isWorkTime()
    {
        if (mode == ToggleMode.ALWAYS_ON) return true;
        if (mode == ToggleMode.ALWAYS_OFF) return false;

        try
        {
            if(workHours.length() == 0)
                return true;

            boolean deactive = true;
            for(int i = 0; i < workHours.length(); i++) {
                JSONObject work = (JSONObject) workHours.get(i);

                int startHour = (int) work.get("start_hour");
                int startMin = (int) work.get("start_minute");
                int endHour = (int) work.get("end_hour");
                int endMin = (int) work.get("end_minute");

                JSONArray weekdaysArray = new JSONArray((String) work.get("weekdays"));
                ArrayList weekdays = new ArrayList();
                for (int k = 0; k < weekdaysArray.length();k++) {
                    weekdays.add(weekdaysArray.getInt(k));
                }

                boolean active = (boolean) work.get("activated");

                if(active)
                    deactive = false;

                //all inactive and this is the last one
                if (i == workHours.length()-1) {
                    if (deactive){
                        return true;
                    }
                }

                Calendar now = Calendar.getInstance();
                int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);

                if (active) {
                    if (weekdays.contains(dayOfWeek)) {
                        // Start is inclusive and end is exclusive at minute level. Example: for an
                        // entry from 9:15 to 17:30, the times 9:14 and 17:30 move on to the next
                        // entry, while 9:15 and 17:29 match.
                        if(startHour <= hour && hour <= endHour) {
                            if (startHour == hour && minute < startMin) continue;
                            if (endHour == hour && minute >= endMin) continue;
                            return true;
                        }
                    }
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the union of weekday numbers from activated entries, without duplicates, in
     * first-seen order. Days collected before a JSONException are kept, so a malformed entry cuts
     * the result short instead of emptying it.
     */
    public ArrayList getWeekdays()
    {
        ArrayList weekdays = new ArrayList();
        try {
            JSONObject workhoursPolicy = new JSONObject();

            for (int i = 0; i < workHours.length(); i++)
            {
                JSONObject work = (JSONObject) workHours.getJSONObject(i);

                boolean active = (boolean) work.get("activated");

                if (active) {
                    JSONArray weekdaysArray = new JSONArray((String) work.get("weekdays"));

                    for (int k = 0; k < weekdaysArray.length(); k++) {
                        if (!weekdays.contains(weekdaysArray.getInt(k)))
                            weekdays.add(weekdaysArray.getInt(k));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weekdays;
    }

    /**
     * Returns milliseconds until the nearest upcoming end time when working, or start time when
     * not, across activated entries. It returns -1 for an empty stored string, an empty list, no
     * candidate, or a malformed entry. Both instants are rebuilt from year, month, day, hour and
     * minute only, so seconds are dropped and every difference is a whole number of minutes.
     */
    public long timeUntilNextChange() {
        String unit = "unknown";

        Calendar calendar = new GregorianCalendar();
        Date todayDate = new Date();
        calendar.setTime(todayDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int nowHour, nextHour = -1;
        int nowMin, nextMin = -1;

        nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        nowMin = calendar.get(Calendar.MINUTE);

        int nowWeekday = calendar.get(Calendar.DAY_OF_WEEK);

        long minDiff;
        try {
            if (workHoursJson.equals("")) {
                EtpLog.info("ETP WorkHoursPolicy", "work hours is not set yet, assuming you are on the clock. no update is needed.");
                minDiff = -1;
            } else if (workHours.length() == 0) {
                EtpLog.info("ETP WorkHoursPolicy", "work hours policy is empty, assuming you are on the clock.");
                minDiff = -1;
            } else {
                boolean work = isWorkTime();
                ArrayList diffList = new ArrayList();

                for (int i = 0; i < workHours.length(); i++) {
                    JSONObject obj = (JSONObject) workHours.get(i);

                    boolean active = (boolean) obj.get("activated");

                    if (active) {
                        // work is computed once before the loop, so every candidate in a single
                        // call measures the same kind of boundary.
                        if (work) {
                            unit = " till next end time";
                            nextHour = (int) obj.get("end_hour");
                            nextMin = (int) obj.get("end_minute");
                        } else {
                            unit = " till next start time";
                            nextHour = (int) obj.get("start_hour");
                            nextMin = (int) obj.get("start_minute");
                        }

                        JSONArray weekdaysArray = new JSONArray((String) obj.get("weekdays"));
                        for (int k = 0; k < weekdaysArray.length(); k++) {
                            // A boundary still ahead today is added directly. Example: on Monday
                            // at 16:00 while working, an entry ending at 17:30 on Monday gives 90
                            // minutes, 5,400,000 ms. The continue moves on to the next listed
                            // weekday and skips the forward walk below.
                            if (nowWeekday == weekdaysArray.getInt(k)) {
                                if ((nextHour == nowHour && nextMin > nowMin) || nextHour > nowHour) {
                                    nextHour = nextHour;
                                    nextMin = nextMin;

                                    Calendar nextCal = new GregorianCalendar(year, month, day, nextHour, nextMin);
                                    Calendar nowCal = new GregorianCalendar(year, month, day, nowHour, nowMin);

                                    Date next = nextCal.getTime();
                                    Date now = nowCal.getTime();

                                    diffList.add(next.getTime() - now.getTime());

                                    continue;
                                }
                            }

                            // Tomorrow's weekday, with Saturday 7 wrapping to Sunday 1.
                            int firstWorkDay;
                            if (nowWeekday == 7) {
                                firstWorkDay = 1;
                            } else {
                                firstWorkDay = nowWeekday + 1;
                            }
                            int currentWorkDay = firstWorkDay;

                            // walk the following seven days, starting tomorrow
                            int daysDiff = 1;
                            boolean isFirst = true;
                            // isFirst lets the loop start while currentWorkDay equals its starting
                            // value. The loop stops after seven steps, when the day wraps back,
                            // with daysDiff running from 1 to 7. The walk repeats for each listed
                            // weekday that did not match later today; the duplicate differences
                            // this adds do not change the minimum. Example: on Friday at 18:00,
                            // not working, a 9:00 start on days 2 to 6 is found on Monday at
                            // daysDiff 3, which is 63 hours.
                            while (currentWorkDay != firstWorkDay || isFirst) {
                                for (int j = 0; j < weekdaysArray.length(); j++) {
                                    if (weekdaysArray.getInt(j) == currentWorkDay) {
                                        // day + daysDiff can exceed the month length.
                                        // GregorianCalendar is lenient by default and rolls the
                                        // excess into the next month, so day 31 plus 1 becomes the
                                        // 1st of the following month.
                                        Calendar nextCal = new GregorianCalendar(year, month, day + daysDiff, nextHour, nextMin);
                                        Calendar nowCal = new GregorianCalendar(year, month, day, nowHour, nowMin);

                                        Date next = nextCal.getTime();
                                        Date now = nowCal.getTime();

                                        diffList.add(next.getTime() - now.getTime());
                                    }
                                }
                                if (currentWorkDay == 7) currentWorkDay = 1;
                                else currentWorkDay++;
                                daysDiff++;
                                isFirst = false;
                            }
                        }
                    }
                }

                // Takes the minimum over all candidates, or -1 if there are none. The log uses the
                // unit set by the last activated entry, which matches all of them because work is
                // fixed for the whole call.
                minDiff = diffList.size() > 0 ? (long) diffList.get(0) : -1;
                for (int i = 0; i < diffList.size(); i++) {
                    minDiff = (long) diffList.get(i) < minDiff ? (long) diffList.get(i) : minDiff;
                }

                EtpLog.info("ETP WorkHoursPolicy", (minDiff / 1000 / 60.0) + " minute(s)" + unit);
            }
        } catch (JSONException e) {
            minDiff = -1;
            e.printStackTrace();
        }
        return minDiff;
    }


}
