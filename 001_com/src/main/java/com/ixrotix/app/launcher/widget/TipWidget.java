/*
 * Drives a tip carousel. refreshTipsIfOutdated decides when to refetch and hands the download to
 * TipFetchTask, which stores the tips and calls updateWidgets4. Drawing always reloads the saved
 * index and cached tips from preferences. A repeating 15-minute alarm (random step) and a tap
 * (next tip) both send NEXT_TIP, which picks an index, saves it and redraws.
 */
package com.ixrotix.app.launcher.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;
import com.ixrotix.service.config.ServerUrls;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;
import ixrotix.util.ThemeResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget that shows one tip at a time from a list downloaded from a server and cached in the
 * "protips" preferences. The index, the last fetched country and the alarm ids are static, so
 * instances share them and they are lost when the process dies. The latest alarm id is also saved
 * in the preferences.
 */
public class TipWidget extends AppWidgetProvider {

    protected static Random random = new Random();
    /**
     * Overwritten from the "widget_tip" preference on every updateWidgets4, so a new value must be
     * committed there first.
     */
    protected static int tipIndex = 0;
    /**
     * Holds a country code, not a full locale; it is empty at process start, so the first refresh
     * in each process always fetches.
     */
    protected static String locale = "";
    protected static ArrayList timerIds = new ArrayList();
    /**
     * One worker thread runs fetch jobs in submission order.
     */
    protected static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * The alarm id is the current time in milliseconds. It goes into the intent's data URI, which
     * makes this PendingIntent distinct, and it is persisted so onDisabled2 can still cancel the
     * alarm after the static list is lost.
     */
    @Override
    public void onEnabled2(Context context) {
        EtpLog.info("TipWidget", "onEnabled. Start next tip timer.");

        refreshTipsIfOutdated(context);

        updateWidgets4(context);

        Context ctx = context;
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        String id = String.valueOf(System.currentTimeMillis());
        PendingIntent intent = createTipIntent(ctx, true, id);
        EtpLog.info("TipWidget", "Add timer: id=" + id);

        timerIds.add(id);
        SharedPreferences.Editor timerEditor = new SecureSharedPreferences(ctx, "protips",
                Context.MODE_PRIVATE).newEditor();
        timerEditor.putLong("tip_timer_id", Long.parseLong(id));
        timerEditor.commit();
        // The first change comes 900,000 ms (15 minutes) from now and then repeats at that
        // interval.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 60 * 15,
                1000 * 60 * 15, intent);
    }

    /**
     * Cancels every known alarm: ids remembered in this process plus the saved one, which is
     * skipped when it is 0 (nothing saved) or already listed.
     */
    @Override
    public void onDisabled2(Context context) {
        EtpLog.info("TipWidget", "onDisabled. Stop all tips widget timers.");

        Context ctx = context;
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        long savedId = new SecureSharedPreferences(ctx, "protips", Context.MODE_PRIVATE)
                .getLong("tip_timer_id", 0L);
        if (savedId != 0L && !timerIds.contains(String.valueOf(savedId)))
            timerIds.add(String.valueOf(savedId));

        for (int i = 0; i < timerIds.size(); i++) {
            PendingIntent intent = createTipIntent(ctx, true, (String)timerIds.get(i));
            EtpLog.info("TipWidget", "Cacnel timer: id=" + (String)timerIds.get(i));
            // cancel matches on action, component and data URI but not extras, so recreating the
            // intent with the same id targets the original alarm.
            am.cancel(intent);
            // Removing at i and stepping back keeps the loop on the element that shifted into slot
            // i, so the list ends empty.
            timerIds.remove(i--);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent.getAction().equals("com.ixrotix.app.launcher.widget.NEXT_TIP")) {
            EtpLog.debug("TipWidget", "onReceive() => ACTION_NEXT_TIP");

            // true for the repeating alarm and false for a tap, as chosen where the intents are
            // built.
            boolean random = intent.getBooleanExtra("random", false);
            refreshTipsIfOutdated(context);
            displayNextTip2(context, random);
        } else if (intent.getAction().equals("ixrotix.appwidget.action.APPWIDGET_UPDATE")) {
            EtpLog.debug("TipWidget", "onReceive() => ACTION_APPWIDGET_UPDATE");

            updateWidgets4(context);
        } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            EtpLog.debug("TipWidget", "onReceive() => ACTION_LOCALE_CHANGED");

            // Fetches for the new country only when the account is ready. The static locale is not
            // updated here, so the next refreshTipsIfOutdated can fetch again.
            if (AccountStatus.isReady(context))
                executor.execute(new TipFetchTask(this, context, true));
        }
    }

    protected void updateWidgets4(Context context) {
        EtpLog.info("TipWidget", "updateWidgets()");

        loadTipIndex(context);

        RemoteViews widgetViews = getRemoteViews(context);

        AppWidgetHelper awh = AppWidgetHelper.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(),
                TipWidget.class.getName());

        awh.updateWidgetsForComponent(thisWidget, widgetViews);
    }

    /**
     * Wraps to 0 when the cache shrank, for example an index of 7 after a download of 5 tips.
     */
    protected void checkTipIndex(Context context) {
        WidgetTip[] tips = WidgetTip.loadTips(context);

        if(tipIndex >= tips.length)
            tipIndex = 0;
    }

    //Tip information flow:
    //Download from server -> Save tips into shared preference -> Display tips from shared
    //preference -> By Timer or user request -> goto 'Display tip from shared preference'.
    protected void refreshTipsIfOutdated(Context context) {
        SecureSharedPreferences preferences = new SecureSharedPreferences(context, "protips",
                Context.MODE_PRIVATE);
        long timeStamp = preferences.getLong("tip_timestamp", 0L);
        boolean timeOut;
        // Anything older than 86,400,000 ms (24 hours) is stale; with no timestamp saved, the
        // default 0 makes any current time stale.
        if (System.currentTimeMillis() - timeStamp > 86400 * 1000)
            timeOut = true;
        else
            timeOut = false;

        String cc = context.getResources().getConfiguration().locale.getCountry();
        boolean countryChanged;
        if (TextUtils.isEmpty(locale))
            countryChanged = true;
        else if (!TextUtils.isEmpty(locale) && !locale.equals(cc))
            countryChanged = true;
        else
            countryChanged = false;

        //update when start, once per day and locale is changed.
        if (timeOut || countryChanged) {
            EtpLog.info("TipWidget", "Tips are out-dated or locale is changed, updating tips from server");
            // Recorded before the download finishes, so a failed fetch is not retried on country
            // alone; the stale timestamp still triggers a retry.
            locale = cc;
            //always refresh display.
            executor.execute(new TipFetchTask(this, context, true));
        }
    }

    /**
     * Commits the new index before updateWidgets4, because that method reloads tipIndex from the
     * preference and would otherwise redraw the old tip.
     */
    protected void displayNextTip2(Context context, boolean random) {

        tipIndex = pickTipIndex(context, random);

        String randomMode;
        if(random) randomMode = "true" ;
        else randomMode = "false";

        EtpLog.info("TipWidget", "displayNextTip - random=" + randomMode +
                " msgId=" + tipIndex);

        SecureSharedPreferences preferences = new SecureSharedPreferences(context, "protips", Context.MODE_PRIVATE);
        SharedPreferences.Editor newEditor = preferences.newEditor();
        newEditor.putInt("widget_tip", tipIndex);
        newEditor.commit();

        updateWidgets4(context);

        EtpLog.info("TipWidget", "displayNextTip() done");
    }

    /**
     * Sequential mode steps by one with wrap-around, while random mode adds an offset from 1 to
     * length-1, so the same tip never repeats. For example, with 5 tips at index 3, nextInt(4)
     * gives 0 to 3 and the result is 4, 0, 1 or 2.
     */
    protected int pickTipIndex(Context context, boolean random) {
        WidgetTip[] tips = WidgetTip.loadTips(context);

        if(tips.length == 1) { return 0; }
        if (random) {
            return (tipIndex + TipWidget.random.nextInt(tips.length - 1) + 1) % tips.length;
        }
        return (tipIndex + 1) % tips.length;
    }

    public RemoteViews getRemoteViews(Context context) {
        return buildRemoteViews(context, true);
    }

    public RemoteViews buildRemoteViews(Context context, Boolean scheduleAutoTick) {
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.tipWidget);

        // Each build gives the tap intent a fresh time-based id, which keeps it separate from the
        // alarm's PendingIntent so FLAG_UPDATE_CURRENT cannot overwrite the alarm's random=true
        // extra.
        if (scheduleAutoTick) {
            PendingIntent intent = createTipIntent(context, false,
                    String.valueOf(System.currentTimeMillis()));
            views.setOnClickPendingIntent(ViewIds.tipContent, intent);
            views.setOnClickPendingIntent(ViewIds.tipButton, intent);
        }

        //tips are downloaded from server.
        checkTipIndex(context);
        if(tipIndex >= 0) {
            WidgetTip[] tips = WidgetTip.loadTips(context);

            // A custom title or message wins when non-empty; the icon always comes from the plain
            // icon name.
            String title = tips[tipIndex].title;
            String customTitle = tips[tipIndex].customTitle;
            String message = tips[tipIndex].message;
            String customMessage = tips[tipIndex].customMessage;
            String iconName = tips[tipIndex].icon;

            // getIdentifier returns 0 for an unknown drawable name, and the next lines then hide
            // the icon view.
            int iconId = context.getResources().getIdentifier("@drawable/" +
                    iconName, null, context.getPackageName());

            views.setImageViewResource(ViewIds.tipIcon, iconId);
            views.setViewVisibility(ViewIds.tipIcon, (iconId == 0 ? View.GONE : View.VISIBLE));
            views.setTextViewText(ViewIds.tipMessage, TextUtils.isEmpty(customMessage) ?
                    message : customMessage);
            views.setTextViewText(ViewIds.tipTitle, TextUtils.isEmpty(customTitle) ?
                    title : customTitle);

            // The position is 1-based, so index 2 of 5 tips is shown as 3 of 5.
            views.setTextViewText(ViewIds.tipPosition, context.getResources().
                    getString(StringIds.tipPosition, (tipIndex + 1), tips.length));

            views.setViewVisibility(ViewIds.tipContent, View.VISIBLE);
        }
        else {
            views.setViewVisibility(ViewIds.tipContent, View.INVISIBLE);
        }

        views.setImageViewResource(ViewIds.tipButton, DrawableIds.tipButton);

        return views;
    }

    //Send http request to server to sync the tips.
    // download tips json format.
    // {
    //   "tips_array": [
    //      {
    //        "title": "title",
    //        "custom_title": "title",
    //        "message": "message",
    //        "custom_message": "message",
    //        "icon": "iconame",
    //        "custom_icon": "icon"
    //      }
    //    ]
    // }
    protected WidgetTip[] downloadTips(Context context) {
        // Posts the country, version code and device type to the tips URL and builds WidgetTip
        // objects from tips_array. It returns null for no response, a non-200 status, a missing
        // entity or array, or a parse error.
        JSONObject message = new JSONObject();

        try {
            message.put("country", context.getResources().getConfiguration().
                    locale.getCountry());

            int versionCode = 0;
            try {
                // Version of the package named by ServiceNames.tertiaryName; 0 is sent when that
                // package is not found.
                versionCode = context.getPackageManager().getPackageInfo(
                        ServiceNames.tertiaryName, PackageManager.GET_META_DATA).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            message.put("version_code", versionCode);
            final String device_type = "device_type";

            String oem_key = SettingsStore.getString(context,
                    "com.ixrotix.app.etpsettings.local.oemkey", "");
            // Device type 1 is sent when the OEM key is empty or equals that literal string, and 2
            // for any other key.
            if(TextUtils.isEmpty(oem_key) || !TextUtils.isEmpty(oem_key)
                    && oem_key.equals("no divide system service")) {
                message.put(device_type, 1); //non-divice
            }
            else {
                message.put(device_type, 2); //divice.
            }

            HttpResponse response = HttpUtil.postJson(ServerUrls.tipsUrl, message);

            if (response != null) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        try {
                            String tips = EntityUtils.toString(entity);
                            JSONObject json = new JSONObject(tips);
                            boolean hasTips = json.has("tips_array");
                            if (hasTips) {
                                JSONArray jsonArray = json.getJSONArray("tips_array");
                                EtpLog.info("TipWidget", "Tips downloaded: " +
                                        jsonArray.toString(4));
                                // Missing fields default to empty strings, and only the custom
                                // title and message pass through replaceBrand.
                                WidgetTip[] widgetTips = new WidgetTip[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject tip = jsonArray.getJSONObject(i);
                                    String title = "";
                                    String customTitle = "";
                                    String msg = "";
                                    String customMsg = "";
                                    String iconName = "";
                                    String customIcon = "";
                                    if(tip.has("title")) {
                                        title = tip.getString("title");
                                    }
                                    if(tip.has("custom_title")) {
                                        customTitle = tip.getString("custom_title");
                                        customTitle = ThemeResources.replaceBrand(context, customTitle);
                                    }
                                    if(tip.has("message")) {
                                        msg = tip.getString("message");
                                    }
                                    if(tip.has("custom_message")) {
                                        customMsg = tip.getString("custom_message");
                                        customMsg = ThemeResources
                                                .replaceBrand(context, customMsg);
                                    }
                                    if(tip.has("icon")) {
                                        iconName = tip.getString("icon");
                                    }
                                    if(tip.has("custom_icon")) {
                                        customIcon = tip.getString("custom_icon");
                                    }
                                    widgetTips[i] = new WidgetTip(context, title, customTitle,
                                            msg, customMsg, iconName, customIcon);
                                }
                                return widgetTips;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
       }
        catch (JSONException e) {
            e.printStackTrace();
        }
        EtpLog.info("TipWidget", "Failed getting tips from server.");
        return null;
    }

    /**
     * Reads index 0 when nothing has been saved yet.
     */
    protected void loadTipIndex(Context context) {
        EtpLog.info("TipWidget", "initTips()");
        tipIndex = new SecureSharedPreferences(context, "protips", Context.MODE_PRIVATE).getInt("widget_tip", 0);
    }

    /**
     * The request code is always 0, so the data URI built from the id is what tells one
     * PendingIntent from another; FLAG_UPDATE_CURRENT refreshes the random extra of a match.
     */
    protected PendingIntent createTipIntent(Context context, boolean random, String id) {
        Intent intent = new Intent(context, TipWidget.class);
        intent.setAction("com.ixrotix.app.launcher.widget.NEXT_TIP");
        intent.putExtra("random", random);
        intent.setData(Uri.parse("dummy://" + id));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
