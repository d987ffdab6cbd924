/*
 * Routes incoming ixrotix widget broadcasts to overridable callbacks, unpacking widget ids from
 * the intent extras.
 */
package ixrotix.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Dispatches the ixrotix widget broadcasts to the no-op hooks below, which subclasses override.
 * Actions that match none of the four are ignored.
 */
public class AppWidgetProvider extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        if ("ixrotix.appwidget.action.APPWIDGET_UPDATE".equals(intentAction)){

            Bundle extras = intent.getExtras();
            if(extras != null) {
                // onUpdate runs only when appWidgetIds is a non-empty array, and each call gets a
                // new AppWidgetHelper for pushing views.
                int[] appWidgetIds = extras.getIntArray("appWidgetIds");
                if(appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context, AppWidgetHelper.getInstance(context), appWidgetIds);
                }
            }

        } else if ("ixrotix.appwidget.action.APPWIDGET_DELETED".equals(intentAction)){
            Bundle extras = intent.getExtras();
            // The containsKey check keeps getInt's default of 0 from being treated as a real id.
            // The single id is wrapped in a one-element array for onDelete.
            if(extras != null && extras.containsKey("appWidgetId")) {
                int appWidgetId = extras.getInt("appWidgetId");
                this.onDelete(context, new int[]{appWidgetId});
            }
        } else if ("ixrotix.appwidget.action.APPWIDGET_ENABLED".equals(intentAction)){
            // Enabled and disabled read no extras and pass only the context through.
            onEnabled2(context);
        } else if ("ixrotix.appwidget.action.APPWIDGET_DISABLED".equals(intentAction)){
            onDisabled2(context);
        }
    }

    public void onUpdate(Context context, AppWidgetHelper appWidgetManager, int[] appWidgetIds) {}

    public void onDelete(Context context, int[] appWidgetIds) {}

    public void onEnabled2(Context context){}

    public void onDisabled2(Context context){}
}
