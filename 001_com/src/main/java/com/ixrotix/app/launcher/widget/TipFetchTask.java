/*
 * Downloads the tip list through TipWidget.downloadTips and caches it as a JSON array with a fetch
 * timestamp in the "protips" preferences, then optionally redraws the widget. TipWidget runs it on
 * its single-thread executor, so fetches never overlap and the network call stays off the
 * receiver.
 */
package com.ixrotix.app.launcher.widget;

import android.content.Context;
import android.content.SharedPreferences;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.EtpLog;

import org.json.JSONArray;

/**
 * Part of TipWidget implementation.
 */
public class TipFetchTask implements Runnable {

    final TipWidget tipWidget;
    private Context context;
    private boolean loadFromServer;

    public TipFetchTask(TipWidget tipWidget, Context context, boolean loadFromServer) {
        this.tipWidget = tipWidget;
        this.context = context;
        this.loadFromServer = loadFromServer;
    }

    @Override
    public void run() {
        EtpLog.info("TipWidget", "Getting tips from server");
        // A null result means the download failed, so the old cache and its timestamp stay;
        // refreshTipsIfOutdated therefore still treats the data as stale and fetches again on its
        // next call.
        WidgetTip[] widgetTips = tipWidget.downloadTips(context);
        //save tips into sharepreferences.
        if( widgetTips != null) {
            JSONArray tipArray = new JSONArray();
            for( int i = 0; i < widgetTips.length; i++) {
                tipArray.put(widgetTips[i].toJson());
            }

            SecureSharedPreferences preferences = new SecureSharedPreferences(context, "protips",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor newEditor = preferences.newEditor();
            newEditor.putString("tip", tipArray.toString());
            newEditor.putLong("tip_timestamp", System.currentTimeMillis());
            EtpLog.info("TipWidget", "Save downloaded tip into shared preference: " +
                    tipArray.toString());
            newEditor.commit();

        }
        // The redraw also happens after a failed download and shows whatever is cached.
        if(loadFromServer) {
            tipWidget.updateWidgets4(context);
        }
    }
}
