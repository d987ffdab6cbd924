/*
 * Keeps a work-hours widget and the rest of the app in step with a mode (AUTO, ALWAYS_ON or
 * ALWAYS_OFF) held in the static workHoursMode and persisted in SettingsStore. onReceive routes
 * broadcasts: a tap cycles the mode, while time, zone and date changes or the self-scheduled
 * update_timecard alarm rerun the same redraw, status broadcast and reschedule steps.
 * broadcastWorkStatusIfNecessary combines the mode with WorkHoursPolicy into a WorkStatus and
 * announces enter or exit only when it differs from the static lastWorkStatus. updateTimer2 arms
 * one alarm for the next work-hours boundary, and each firing schedules the next.
 */
package com.ixrotix.app.launcher.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.ColorRes;
import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;
import com.ixrotix.app.launcher.WorkHours;
import com.ixrotix.policy.WorkHoursPolicy;

import ixrotix.alert.ToggleMode;
import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.TimeFormatUtil;

public class TimecardWidget extends AppWidgetProvider {
    /**
     * Last status announced; it starts as UNKNOWN in each process, so the first check after a
     * restart broadcasts whenever the mode is one of the three handled values.
     */
    private static WorkStatus lastWorkStatus = WorkStatus.UNKNOWN;
    /**
     * In-memory mode shared by all instances; loadWorkHoursModeValues2 refreshes it from settings
     * and switchMode2 writes it back.
     */
    private static ToggleMode workHoursMode = ToggleMode.AUTO;

    /**
     * Start-up path run after the database unlock: it loads the saved mode, announces the status
     * if it changed and arms the next boundary alarm, but does not redraw the widget.
     */
    public void start2(Context current) {
        EtpLog.info("TimecardWidget", "start()");

        loadWorkHoursModeValues2(current);

        broadcastWorkStatusIfNecessary(current);

        // The result is used as milliseconds from now; updateTimer2 skips scheduling when it is
        // -1.
        long workTime = new WorkHoursPolicy(current).timeUntilNextChange();
        updateTimer2(current, workTime);
    }

    public void broadcastWorkStatusIfNecessary(Context context) {
        EtpLog.info("TimecardWidget", "broadcastWorkHoursStatusIfNecessary(): mode=" +
                workHoursMode + ", lastWorkStatus: " + lastWorkStatus);

        // Stays UNKNOWN only if the mode matches none of the branches below; it then differs from
        // any known lastWorkStatus, gets stored, and the final else only logs it.
        WorkStatus workStatus = WorkStatus.UNKNOWN;

        if (workHoursMode == ToggleMode.AUTO) {
            WorkHoursPolicy workHoursPolicy = new WorkHoursPolicy(context);
            if (workHoursPolicy.isWorkTime())
                workStatus = WorkStatus.WORKING;
            else
                workStatus = WorkStatus.NOT_WORKING;
        }
        else if (workHoursMode == ToggleMode.ALWAYS_ON)
            workStatus = WorkStatus.WORKING;
        else if (workHoursMode == ToggleMode.ALWAYS_OFF)
            workStatus = WorkStatus.NOT_WORKING;

        // Deduplicates transitions. For example, two AUTO checks inside work hours both give
        // WORKING, so only the first sends enterWorkHours.
        if (lastWorkStatus != workStatus){
            lastWorkStatus = workStatus;

            EtpLog.info("TimecardWidget", "broadcast: workStatus changed to: " + lastWorkStatus);

            if (workStatus == WorkStatus.WORKING) {
                Intent work = new Intent("com.ixrotix.app.launcher.widget.TimeCardWidget.enterWorkHours");
                context.sendBroadcast(work);
            } else if (workStatus == WorkStatus.NOT_WORKING) {
                Intent work = new Intent("com.ixrotix.app.launcher.widget.TimeCardWidget.exitWorkHours");
                context.sendBroadcast(work);
            } else {
                EtpLog.info("TimecardWidget", "[should not happen] unknown workStatus: " + workStatus);
            }
        }
        else{
            EtpLog.info("TimecardWidget", "no need to broadcast, last broadcast is already: " + lastWorkStatus);
        }
    }

    /**
     * Request code 0 and a fixed action make every call yield the same PendingIntent, so
     * AlarmManager.set replaces the previous alarm instead of adding another.
     */
    private void updateTimer2(Context context, long time) {
        EtpLog.info("TimecardWidget", "updateTimer(): time=" + time);

        if (time != -1) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.ixrotix.app.launcher.widget.update_timecard"),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            EtpLog.info("TimecardWidget", "creating alarm scheduled at: " +
                    TimeFormatUtil.formatTime(System.currentTimeMillis() + time));

            // RTC uses wall-clock time and does not wake the device. For example, time = 3,600,000
            // schedules the update one hour from now.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + time, intent);
        }
    }

    /**
     * Rebuilds the whole widget and pushes it to every TimecardWidget instance, so all of them
     * show the same mode and state.
     */
    private void updateWidgetDisplay2(Context context) {
        EtpLog.info("TimecardWidget", "updateWidgetDisplay()");

        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.timecardWidget);

        WorkHoursPolicy workHoursPolicy = new WorkHoursPolicy(context);
        boolean isCurrentlyWorkHours = workHoursPolicy.isWorkTime();

        EtpLog.info("TimecardWidget", "updateWidgetDisplay() isCurrentlyWorkHours: " +
                isCurrentlyWorkHours);

        Intent intentClick = new Intent(context, TimecardWidget.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The tap target is an explicit broadcast to this provider with the switch_mode action,
        // which onReceive routes to switchMode2; the text, the icon and the whole layout all fire
        // it.
        intentClick.setAction("com.ixrotix.app.launcher.widget.switch_mode");
        pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(ViewIds.timecardText, pendingIntent);
        views.setOnClickPendingIntent(ViewIds.timecardIcon, pendingIntent);
        views.setOnClickPendingIntent(ViewIds.timecardLayout, pendingIntent);

        String mode = "";
        String stateDescription = "";
        int offTextColor  = 0xFF3C3C3C;
        // AUTO uses the theme text color inside work hours and offTextColor outside them, and
        // ALWAYS_ON forces white. ALWAYS_OFF keeps the work-hours-based color even though its
        // label always says not working.
        if (workHoursMode == ToggleMode.AUTO) {
            views.setImageViewResource(ViewIds.timecardIcon, DrawableIds.timecardAuto);
            views.setTextColor(ViewIds.timecardText, isCurrentlyWorkHours ?
                    context.getResources().getColor(ColorRes.widgetText) : offTextColor);
            mode = context.getString(StringIds.workHoursModeAuto);
            stateDescription = isCurrentlyWorkHours ? context.getString(StringIds.workHoursWorking) :
                    context.getString(StringIds.workHoursNotWorking);
        }
        else if (workHoursMode == ToggleMode.ALWAYS_ON) {
            views.setImageViewResource(ViewIds.timecardIcon, DrawableIds.timecardAlwaysOn);
            //white for on status
            views.setTextColor(ViewIds.timecardText, 0xFFFFFFFF);
            mode = context.getString(StringIds.workHoursModeAlwaysOn);
            stateDescription = context.getString(StringIds.workHoursWorking);
        }
        else if (workHoursMode == ToggleMode.ALWAYS_OFF) {
            views.setImageViewResource(ViewIds.timecardIcon, DrawableIds.timecardAlwaysOff);
            views.setTextColor(ViewIds.timecardText, isCurrentlyWorkHours ?
                    context.getResources().getColor(ColorRes.widgetText) : offTextColor);
            mode = context.getString(StringIds.workHoursModeAlwaysOff);
            stateDescription = context.getString(StringIds.workHoursNotWorking);
        }

        // Two-line label with the bold state above the mode name in small text, rendered through
        // Html.fromHtml.
        String html = "<b>" + stateDescription + "</b><br/><small>" + mode + "</small>";
        views.setTextViewText(ViewIds.timecardText, Html.fromHtml(html));

        AppWidgetHelper awh = AppWidgetHelper.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(),
                TimecardWidget.class.getName());
        awh.updateWidgetsForComponent(thisWidget, views);
    }

    /**
     * Cycles AUTO to ALWAYS_ON to ALWAYS_OFF and back to AUTO, and any other value restarts at
     * AUTO. The mode is saved before the redraw, so later loads from settings see it.
     */
    private void switchMode2(Context context) {
        EtpLog.info("TimecardWidget", "switchMode() old mode:" + workHoursMode.toString());
        switch (workHoursMode) {
            case AUTO:
                workHoursMode = ToggleMode.ALWAYS_ON;
                break;
            case ALWAYS_ON:
                workHoursMode = ToggleMode.ALWAYS_OFF;
                break;
            case ALWAYS_OFF:
                workHoursMode = ToggleMode.AUTO;
                break;
            default:
                workHoursMode = ToggleMode.AUTO;
                break;
        }
        saveWorkHoursModeValues2(context);
        EtpLog.info("TimecardWidget", "switchMode() new mode:" + workHoursMode.toString());
        updateWidgetDisplay2(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EtpLog.info("TimecardWidget", "onReceive " + intent.toUri(0));
        super.onReceive(context, intent);

        String action = intent.getAction();

        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task to
        // launch into.
        if (intent.getAction().equals("com.ixrotix.app.launcher.widget.set_work_hours")) {
            Intent workHours = new Intent(context, WorkHours.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(workHours);
        }
        else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            // A locale change only redraws the labels from the new string resources; the status
            // broadcast and the alarm are left alone.
            updateWidgetDisplay2(context);
        }
        else if (action.equals("com.ixrotix.app.launcher.widget.set_work_hours") ||
                action.equals("com.ixrotix.app.launcher.widget.update_timecard") ||
                action.equals("com.ixrotix.app.launcher.widget.switch_mode") ||
                action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals(Intent.ACTION_DATE_CHANGED) ||
                action.equals("ixrotix.appwidget.action.APPWIDGET_UPDATE")) {

            // The alarm path rereads the mode from settings, replacing the in-memory value, before
            // the shared redraw, broadcast and reschedule steps below.
            if (intent.getAction().equals("com.ixrotix.app.launcher.widget.update_timecard")) {
                String workhoursmode = SettingsStore.getString(context,
                        "com.ixrotix.app.etpsettings.workhoursmode", ToggleMode.AUTO.toString());
                try {
                    workHoursMode = ToggleMode.valueOf(workhoursmode);
                } catch (IllegalArgumentException e) {
                    workHoursMode = ToggleMode.AUTO;
                }

                if (workhoursmode.equals("on") || workhoursmode.equals("off") ||
                        workhoursmode.equals("auto")) {
                    if (workhoursmode.equals("on"))
                        workHoursMode = ToggleMode.ALWAYS_ON;
                    else if (workhoursmode.equals("off"))
                        workHoursMode = ToggleMode.ALWAYS_OFF;
                    else if (workhoursmode.equals("auto"))
                        workHoursMode = ToggleMode.AUTO;
                }
            }
            else if (intent.getAction().equals("com.ixrotix.app.launcher.widget.switch_mode")) {
                switchMode2(context);
            }

            updateWidgetDisplay2(context);

            // Runs on every action in this group, so a clock or zone change that crosses a
            // boundary also sends enter or exit.
            broadcastWorkStatusIfNecessary(context);

            // Re-arms the boundary alarm, and because each update_timecard firing returns through
            // this branch, the alarm keeps rescheduling itself.
            long workTime = new WorkHoursPolicy(context).timeUntilNextChange();
            updateTimer2(context, workTime);

        }
        else if (action.equals("com.ixrotix.app.launcher.action.database_unlock_completed")) {
            // Runs start2, which loads the mode, broadcasts and schedules without redrawing.
            start2(context);
        }

    }

    /**
     * Loads the saved mode before drawing, so the display shows it instead of the AUTO the static
     * field starts with; no broadcast or alarm is set up here.
     */
    @Override
    public void onEnabled2 (Context context){
        EtpLog.info("TimecardWidget", "onEnabled()");
        super.onEnabled2(context);

        loadWorkHoursModeValues2(context);
        updateWidgetDisplay2(context);
    }

    @Override
    public void onDisabled2 (Context context){
        EtpLog.info("TimecardWidget", "onDisabled()");
        super.onDisabled2(context);
    }

    /**
     * Accepts either an enum name parsed with valueOf or the short strings on, off and auto, and
     * anything else becomes AUTO. For example, stored "on" makes valueOf throw, the catch sets
     * AUTO, then the check below changes it to ALWAYS_ON.
     */
    private void loadWorkHoursModeValues2(Context context) {
        EtpLog.info("TimecardWidget", "loadWorkHoursModeValues()");

        String workhoursmode = SettingsStore.getString(context,
                "com.ixrotix.app.etpsettings.workhoursmode", ToggleMode.AUTO.toString());
        try {
            workHoursMode = ToggleMode.valueOf(workhoursmode);
        } catch (IllegalArgumentException e) {
            workHoursMode = ToggleMode.AUTO;
        }

        if (workhoursmode.equals("on") || workhoursmode.equals("off") ||
                workhoursmode.equals("auto")) {
            if (workhoursmode.equals("on"))
                workHoursMode = ToggleMode.ALWAYS_ON;
            else if (workhoursmode.equals("off"))
                workHoursMode = ToggleMode.ALWAYS_OFF;
            else if (workhoursmode.equals("auto"))
                workHoursMode = ToggleMode.AUTO;
        }
    }

    /**
     * Writes the mode's toString() in the DEFAULT scope under the same key the load paths read.
     */
    private void saveWorkHoursModeValues2(Context context) {
        EtpLog.info("TimecardWidget", "saveWorkHoursModeValues()");

        SettingsStore.put(context, SettingsScope.DEFAULT,
                "com.ixrotix.app.etpsettings.workhoursmode", workHoursMode.toString());
    }

}
