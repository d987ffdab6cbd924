/*
 * Reads widget provider descriptions from installed packages and pushes widget updates.
 * getInstalledProviders finds broadcast receivers for the ixrotix update action and passes each to
 * readProviderInfo, which parses the provider XML named in the receiver's metadata into an
 * AppWidgetProviderInfo. getWidgetIds asks the service's content provider which widget ids are
 * bound to one provider component. The update methods hand RemoteViews to AsyncServiceHelper.
 * readProviderInfo uses the packageManager field, which only getInstalledProviders assigns, so
 * getInstalledProviders must run first.
 */
package ixrotix.appwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.widget.RemoteViews;

import com.ixrotix.service.AsyncServiceHelper;

import ixrotix.data.SdkServiceContract;
import ixrotix.data.ServiceCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class AppWidgetHelper {
    static WeakHashMap cache = new WeakHashMap();
    private Context context;
    private PackageManager packageManager;
    private DisplayMetrics displayMetrics;

    public int[] getWidgetIds(ComponentName cnProvider){
        int[] ids = {};
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The component's flattened short name goes in the selection argument and the command
            // name in the sortOrder argument; the projection and selection args are left null.
            cursor = contentResolver.query(SdkServiceContract.sdkServiceUri, null, cnProvider.flattenToShortString(),
                    null, ServiceCommand.GET_WIDGETS_ID_BY_COMPONENT.name());

            if(cursor != null && cursor.moveToFirst()) {
                // col[0]: JSONArray containing widget ids.
                String widgetIdsStr = cursor.getString(0);

                // Example: a first-row value of "[3,7]" yields {3, 7}. With a null cursor or no
                // rows, the empty array from the declaration is returned.
                JSONArray jarray = new JSONArray(widgetIdsStr);
                int len = jarray.length();
                ids = new int[len];
                for(int i = 0; i < len; i++){
                    ids[i] = jarray.getInt(i);
                }
            }

        } catch (SQLiteException e) {
            // A query failure yields an empty array instead of propagating.
            Log.e("AppWidgetManager", "Catch a SQLiteException when query: ", e);
            ids = new int[0];
        } catch (JSONException e) {
            // A JSONException is only printed, and ids keeps its last value. That is the empty
            // array if the string itself failed to parse, or the newly sized array with unread
            // entries left at 0 if a later element failed.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * readProviderInfo reads the TypedArray by position, so index 0 is minWidth and index 4 is
     * configure; reordering this array changes which field each index fills.
     */
    int[] attrs = new int[] {
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            android.R.attr.updatePeriodMillis,
            android.R.attr.initialLayout,
            android.R.attr.configure
    };

    public AppWidgetHelper(Context context){
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Builds a new list on each call from the current package manager state, and skips receivers
     * whose provider XML cannot be read.
     */
    public List getInstalledProviders(){
        packageManager = context.getPackageManager();
        List<AppWidgetProviderInfo> providers = new ArrayList();
        // Providers are found as receivers of the ixrotix update action, not the platform one.
        // GET_META_DATA is needed so loadXmlMetaData can find the provider XML.
        List<ResolveInfo> broadcastList = packageManager.queryBroadcastReceivers(new Intent("ixrotix.appwidget.action.APPWIDGET_UPDATE"), PackageManager.GET_META_DATA);
        int N = broadcastList == null ? 0 : broadcastList.size();

        HashMap<String, Boolean> verifiedPackage = new HashMap<String, Boolean>();
        for (int i = 0; i < N; i++) {
            ResolveInfo ri = broadcastList.get(i);
            AppWidgetProviderInfo info = readProviderInfo(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name), ri);
            if (info != null) {
                providers.add(info);
            }
        }
        return providers;
    }

    /**
     * Creates a new helper on every call; nothing is cached.
     */
    public static AppWidgetHelper getInstance(Context context){
        return new AppWidgetHelper(context);
    }

    public void updateWidget(int widgetId, RemoteViews views){
        AsyncServiceHelper.updateAppWidgetById(context, widgetId, views);
    }

    /**
     * A null array is ignored; each id is sent as its own update with the same views.
     */
    public void updateWidgets(int[] widgetIds, RemoteViews views){
        if(widgetIds != null){
            for(int widgetId : widgetIds){
                updateWidget(widgetId, views);
            }
        }
    }

    public void updateWidgetsForComponent(ComponentName componentName, RemoteViews views){
        AsyncServiceHelper.updateAppWidgetByComponent(context, componentName, views);
    }

    /**
     * Returns null when there is no "ixrotix.appwidget.provider" metadata, the first tag is not
     * appwidget-provider, or any exception is thrown while reading.
     */
    private AppWidgetProviderInfo readProviderInfo(ComponentName cn, ResolveInfo ri) {
        XmlResourceParser parser = null;
        try {
            ActivityInfo activityInfo = ri.activityInfo;
            parser = activityInfo.loadXmlMetaData(packageManager, "ixrotix.appwidget.provider");
            if (parser == null) {
                return null;
            }

            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Skip ahead to the first start tag (or the end of the document).
            int type;
            // If the XML has no start tag, the loop stops at END_DOCUMENT, getName then returns
            // null, and the tag check below returns null.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && type != XmlPullParser.START_TAG) {
            }

            String nodeName = parser.getName();
            if (!"appwidget-provider".equals(nodeName)) {
                return null;
            }

            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = cn;
            // Attributes are resolved against the provider app's resources rather than this
            // context's, so references inside that package resolve correctly.
            Resources res = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            TypedArray sa = res.obtainAttributes(attrs, this.attrs);

            TypedValue tv = sa.peekValue(0);
            // minWidth and minHeight keep the raw TypedValue data, which for a dimension is the
            // packed complex value rather than pixels. Each is 0 when the attribute is absent.
            info.minWidth = tv != null ? tv.data : 0;
            tv = sa.peekValue(1);
            info.minHeight = tv != null ? tv.data : 0;

            info.updatePeriodMillis = sa.getInt(2, 0);
            info.initialLayout = sa.getResourceId(3, 0);

            String className = sa.getString(4);
            if (className != null) {
                // The configure class is always paired with the provider's own package name.
                info.configure = new ComponentName(cn.getPackageName(), className);
            }
            info.label = activityInfo.loadLabel(packageManager).toString();
            info.icon = ri.getIconResource();

            sa.recycle();
            return info;

        } catch (Exception e) {
        } finally {
            if (parser != null)
                parser.close();
        }

        return null;
    }
}
