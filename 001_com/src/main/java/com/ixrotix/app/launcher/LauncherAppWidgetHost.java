/*
 * Hosts the launcher's app widgets and keeps static, process-wide maps: each widget id's view and
 * provider component, and each component's list of ids. The framework's createView calls
 * onCreateView, which registers an id and sends enable and update broadcasts. deleteWidget and
 * sendWidgetDeleted remove an id and send the deleted or disabled broadcast. Broadcasts go both
 * straight to the provider and wrapped under "realIntent" to a ReceiverLoader component in the
 * provider's package. The update methods push RemoteViews to registered views, by id or by
 * component.
 */
package com.ixrotix.app.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;

import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LauncherAppWidgetHost extends AppWidgetHost {

    private static String logTag = "LauncherAppWidgetHost";
    private Context context;

    /**
     * Maps a widget id to its view; entries are added in onCreateView and removed in deleteWidget.
     * Being static, they outlive any single host instance.
     */
    private static Map hostViews = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a widget id to its provider component; it is read when deleting and when checking
     * packages.
     */
    private static Map widgetComponents = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a provider component to its list of live ids. An emptied list is removed, so any key
     * present has at least one id.
     */
    private static Map componentWidgetIds = Collections.synchronizedMap(new HashMap());
    /**
     * Holds an integer per widget id, touched only by setWidgetValue and getWidgetValue.
     */
    private static Map widgetValues = Collections.synchronizedMap(new HashMap());


    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
        this.context = context;
    }

    /**
     * An id seen before gets its cached view back, detached from its old parent because a view
     * with a parent cannot be added elsewhere. Otherwise createView builds and registers a view
     * through onCreateView, and the placeholder layout shows until the provider sends content.
     */
    public final AppWidgetHostView createWidgetView(Context context, int id, AppWidgetProviderInfo info) {
        if (hostViews.get(id) != null) {
            AppWidgetHostView view = (AppWidgetHostView) hostViews.get(id);
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }
            return view;
        }

        AppWidgetHostView view = super.createView(context, id, info);
        view.updateAppWidget(new RemoteViews(this.context.getPackageName(), LauncherLayouts.widgetPlaceholder));
        return view;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int id, AppWidgetProviderInfo info) {
        EtpLog.info(logTag, "onCreateView : " + id + " " + info.provider.getClassName());

        AppWidgetHostView view = new LongPressHostView(context);

        // check if already exists
        if (hostViews.get(id) != null) {
            EtpLog.verbose(logTag, "WidgetId already exists!");
            // Reusing the registered view keeps one view per id; the LongPressHostView made above
            // is dropped.
            view = (AppWidgetHostView) hostViews.get(id);
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }

        } else {
            hostViews.put(id, view);
            widgetComponents.put(id, new ComponentName(info.provider.getPackageName(), info.provider.getClassName()));
            ComponentName topCN = new ComponentName(info.provider.getPackageName(), info.provider.getClassName());

            // The first id for a component creates its list and sends APPWIDGET_ENABLED; later ids
            // are only appended. Example: ids 4 then 9 for one provider give a single enable
            // broadcast and the list [4, 9].
            ArrayList widgetIds = (ArrayList) componentWidgetIds.get(topCN);
            if (widgetIds != null) {
                widgetIds.add(id);
            } else {
                widgetIds = new ArrayList();
                widgetIds.add(id);
                componentWidgetIds.put(topCN, widgetIds);

                // If this is a new component then notify that we have a new widget
                // APPWIDGET_ENABLED
                Intent intent = new Intent("ixrotix.appwidget.action.APPWIDGET_ENABLED");
                intent.setComponent(topCN);
                context.sendBroadcast(intent);

                Intent broadcast = new Intent("ixrotix.intent.action.SENDTHIRDPARTYBROADCAST");
                broadcast.setComponent(new ComponentName(topCN.getPackageName(), "com.ixrotix.utils.ReceiverLoader"));
                broadcast.putExtra("realIntent", intent);
                context.sendBroadcast(broadcast);
            }

        }

        ComponentName topCN = new ComponentName(info.provider.getPackageName(), info.provider.getClassName());

        // The update is sent for new and reused ids alike and carries every id of the component,
        // not only this one: with [4, 9] it sends {4, 9}.
        ArrayList widgetIds = (ArrayList) componentWidgetIds.get(topCN);
        int[] intIds = new int[widgetIds.size()];
        for (int i = 0, j = widgetIds.size(); i < j; i++) {
            intIds[i] = (Integer) widgetIds.get(i);
        }
        Intent intent = new Intent("ixrotix.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intIds);
        intent.setComponent(new ComponentName(info.provider.getPackageName(), info.provider.getClassName()));
        this.context.sendBroadcast(intent);

        Intent broadcast = new Intent("ixrotix.intent.action.SENDTHIRDPARTYBROADCAST");
        broadcast.setComponent(new ComponentName(topCN.getPackageName(), "com.ixrotix.utils.ReceiverLoader"));
        broadcast.putExtra("realIntent", intent);
        this.context.sendBroadcast(broadcast);

        return view;
    }

    /**
     * Frees the id with the system, then drops it from its component's list. When the last id
     * goes, the component's entry is removed and APPWIDGET_DISABLED is sent. Last, the id's view
     * and component entries are cleared.
     */
    public void deleteWidget(Context context, int id) {
        super.deleteAppWidgetId(id);
        EtpLog.info(logTag, "deleteAppWidgetId : " + id);

        ComponentName cn = (ComponentName) widgetComponents.get(id);
        ArrayList widgetIds = (ArrayList) componentWidgetIds.get(cn);
        if (widgetIds != null) {
            // Casting to Object removes the Integer value, not the element at index id: removing 9
            // from [4, 9] leaves [4].
            widgetIds.remove(((Object) id));

            if (widgetIds.size() <= 0) {
                componentWidgetIds.remove(cn);

                Intent intent = new Intent("ixrotix.appwidget.action.APPWIDGET_DISABLED");
                intent.setComponent(cn);
                context.sendBroadcast(intent);

                Intent broadcast = new Intent();
                broadcast.setComponent(new ComponentName(cn.getPackageName(), "com.ixrotix.utils.ReceiverLoader"));
                broadcast.putExtra("realIntent", intent);
                context.sendBroadcast(broadcast);
            }
        }

        hostViews.remove(id);
        widgetComponents.remove(id);
    }

    /**
     * Sends APPWIDGET_DELETED with the id under etpAppWidgetId, aimed at the provider if its
     * component is known and otherwise untargeted. The component is read before deleteWidget runs,
     * because that call clears the id's entry.
     */
    public void sendWidgetDeleted(Context context, int id) {
        ComponentName cn = (ComponentName) widgetComponents.get(id);
        Intent intent = new Intent("ixrotix.appwidget.action.APPWIDGET_DELETED");
        intent.putExtra("etpAppWidgetId", id);

        if (cn != null)
            intent.setComponent(cn);
        context.sendBroadcast(intent);

        deleteWidget(context, id);
    }

    /**
     * Refreshes a collection view inside the widget. Nothing happens when the id has no view, when
     * resId is -1, or when the found view is not an AdapterView backed by a BaseAdapter.
     */
    public void notifyViewDataChanged(int id, int resId) {
        EtpLog.info(logTag, "notifyAppWidgetViewDataChanged : " + id);
        AppWidgetHostView view = (AppWidgetHostView) hostViews.get(id);
        if (view == null) return;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        if (resId != -1) {
            View v = view.findViewById(resId);
            if (v != null && v instanceof AdapterView) {
                AdapterView list = (AdapterView) v;
                Adapter adapter = list.getAdapter();
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Applies the RemoteViews to the id's registered view; an id with no view is skipped silently.
     */
    public void updateWidgetView(int id, RemoteViews views) {
        EtpLog.info(logTag, "updateWidgetView : " + id);

        AppWidgetHostView view = (AppWidgetHostView) hostViews.get(id);
        if (view == null) return;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        view.updateAppWidget(views);

        ComponentName cn = (ComponentName) widgetComponents.get(id);

    }

    /**
     * Pushes the same RemoteViews to each id of the component, in list order; an unknown component
     * does nothing.
     */
    public void updateWidgetViews(ComponentName cn, RemoteViews views) {
        EtpLog.info(logTag, "updateWidgetView : " + cn.getClassName());
        ArrayList widgetIds = (ArrayList) componentWidgetIds.get(cn);
        int widgetIdSize;
        if (widgetIds != null) {
            widgetIdSize = widgetIds.size();
            EtpLog.verbose("updateWidgetView widget id size ", String.valueOf(widgetIdSize));
            for (int i = 0; i < widgetIdSize; i++) {
                int value = (int) (Integer) widgetIds.get(i);
                updateWidgetView(value, views);
            }
        }
    }

    /**
     * Copies the component's ids into a new int array, empty for an unknown component, so callers
     * never hold the live list.
     */
    public static int[] getWidgetIds(ComponentName cn) {
        ArrayList widgetIds = (ArrayList) componentWidgetIds.get(cn);
        int[] intIds;
        if (widgetIds == null) {
            intIds = new int[0];
        } else {
            intIds = new int[widgetIds.size()];
            for (int i = 0, j = widgetIds.size(); i < j; i++) {
                intIds[i] = (Integer) widgetIds.get(i);
            }
        }
        return intIds;
    }

    /**
     * True only when the id has a recorded component whose package equals packageName exactly; an
     * unknown id gives false.
     */
    public static boolean isWidgetPackageMatch(int widgetId, String packageName) {
        ComponentName cn = null;
        boolean isMatch = false;
        cn = (ComponentName) widgetComponents.get(widgetId);
        if (null != cn) {
            if (cn.getPackageName().equals(packageName)) {
                EtpLog.info(logTag, "isWidgetPackageMatch return true");
                isMatch = true;
            } else {
                EtpLog.info(logTag, "isWidgetPackageMatch return false");
                EtpLog.info(logTag, "widgetId " + widgetId + " packageName " + packageName);
            }
        } else {
            EtpLog.info(logTag, "isWidgetPackageMatch return false");
            EtpLog.info(logTag, "widgetId " + widgetId + " packageName " + packageName);
        }
        return isMatch;
    }

    public void setWidgetValue(int appWidgetId, int value) {
        widgetValues.put(appWidgetId, value);
    }

    /**
     * Valid only after setWidgetValue for the same id; a missing entry unboxes null and throws
     * NullPointerException.
     */
    public int getWidgetValue(int appWidgetId) {
        return (Integer) widgetValues.get(appWidgetId);
    }
}
