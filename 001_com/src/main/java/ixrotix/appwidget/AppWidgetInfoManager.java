/*
 * Lists, filters and looks up widget providers declared through the ixrotix metadata, and fetches
 * bound widget info from the platform appwidget service. getInstance keeps one manager per Context
 * in a weak cache and binds the static IAppWidgetService lazily. getInstalledProviders parses each
 * matching receiver's provider XML through readProviderInfo. It keeps only providers whose package
 * gets a true result from EtpPermission.isPackageTrusted. filterProviders and findProvider both
 * start from that list. The packageManager field is assigned only in getInstalledProviders, and
 * readProviderInfo depends on it having run first.
 */
package ixrotix.appwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;

import com.android.internal.appwidget.IAppWidgetService;

import ixrotix.util.EtpPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public class AppWidgetInfoManager {
    PackageManager packageManager;
    Context context;
    private DisplayMetrics displayMetrics;
    static WeakHashMap cache = new WeakHashMap();
    static IAppWidgetService service;

    public static AppWidgetInfoManager getInstance(Context context) {
        // The service lookup and the cache are both guarded by the cache lock, so concurrent
        // callers bind the service once and share one manager per context.
        synchronized (cache) {

            if (service == null) {
                IBinder b = null;
                try {
                    // The binder is fetched by reflection on android.os.ServiceManager. If that
                    // fails, b stays null and service is left null, so the next getInstance call
                    // tries again.
                    Class clazz = Class.forName("android.os.ServiceManager");
                    b = (IBinder) clazz.getMethod("getService",
                            String.class).invoke(clazz,
                            new Object[] { Context.APPWIDGET_SERVICE });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                service = IAppWidgetService.Stub.asInterface(b);
            }

            // Keys are held weakly and values through a WeakReference. When the reference has been
            // cleared, the branch below creates and stores a fresh manager.
            WeakReference ref = (WeakReference) cache.get(context);
            AppWidgetInfoManager t = null;
            if (ref != null) {
                t = (AppWidgetInfoManager) ref.get();
            }

            if (t == null) {
                t = new AppWidgetInfoManager(context);
                cache.put(context, new WeakReference(t));
            }

            return t;
        }
    }

    private AppWidgetInfoManager(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Positions match readProviderInfo's TypedArray indices: 0 minWidth, 1 minHeight, 2
     * updatePeriodMillis, 3 initialLayout, 4 configure.
     */
    int[] attrs = new int[] {
            android.R.attr.minWidth, android.R.attr.minHeight,
            android.R.attr.updatePeriodMillis, android.R.attr.initialLayout,
            android.R.attr.configure
    };

    private AppWidgetProviderInfo readProviderInfo(ComponentName cn,
                                                   ResolveInfo ri) {
        XmlResourceParser parser = null;
        try {
            ActivityInfo activityInfo = ri.activityInfo;
            parser = activityInfo.loadXmlMetaData(packageManager,
                    "ixrotix.appwidget.provider");
            if (parser == null) {
                return null;
            }

            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Skip ahead to the first start tag (or the end of the document).
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && type != XmlPullParser.START_TAG) {
            }

            String nodeName = parser.getName();
            if (!"appwidget-provider".equals(nodeName)) {
                return null;
            }

            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = cn;
            Resources res = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            // Values resolve against the provider package's resources. minWidth and minHeight
            // below keep the raw TypedValue data rather than pixels, and default to 0.
            TypedArray sa = res.obtainAttributes(attrs, this.attrs);

            TypedValue tv = sa.peekValue(0);
            info.minWidth = tv != null ? tv.data : 0;
            tv = sa.peekValue(1);
            info.minHeight = tv != null ? tv.data : 0;

            info.updatePeriodMillis = sa.getInt(2, 0);
            info.initialLayout = sa.getResourceId(3, 0);

            String className = sa.getString(4);
            if (className != null) {
                info.configure = new ComponentName(cn.getPackageName(),
                        className);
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

    /**
     * listProviders holds the class names to drop, and each element is cast to String.
     */
    public List filterProviders(ArrayList listProviders) {
        List<AppWidgetProviderInfo> lstProviders = getInstalledProviders();
        for (Object appWidgetClassName : listProviders) {
            String className = (String) appWidgetClassName;
            AppWidgetProviderInfo removeProvider = null;

            for (AppWidgetProviderInfo providerInfo : lstProviders) {
                // Only the class name is compared, and the last match wins, so at most one
                // provider is removed per name. Example: the name "B" against providers A, B in
                // pkg1 and B in pkg2 removes B in pkg2 and keeps B in pkg1.
                if (providerInfo.provider.getClassName().equals(className)) {
                    removeProvider = providerInfo;
                }
            }
            if (removeProvider != null) {
                lstProviders.remove(removeProvider);
            }

        }
        // Sorting runs after filtering: primary-package providers come first, then the rest are
        // ordered by label.
        Collections.sort(lstProviders, new ProviderComparator(this));
        return lstProviders;
    }

    public List getInstalledProviders() {
        packageManager = context.getPackageManager();
        List<AppWidgetProviderInfo> providers = new ArrayList();
        List<ResolveInfo> broadcastList = packageManager
                .queryBroadcastReceivers(
                        new Intent("ixrotix.appwidget.action.APPWIDGET_UPDATE"),
                        PackageManager.GET_META_DATA);
        // A null or empty receiver list gives an empty result.
        int N = broadcastList == null ? 0 : broadcastList.size();

        // Caches the trust check per package.
        HashMap<String, Boolean> verifiedPackage = new HashMap<String, Boolean>();
        for (int i = 0; i < N; i++) {
            ResolveInfo ri = broadcastList.get(i);
            AppWidgetProviderInfo info = readProviderInfo(new ComponentName(
                    ri.activityInfo.packageName, ri.activityInfo.name), ri);
            boolean trusted = false;
            // Check results are cached per package for this call only, so a package with several
            // receivers is checked once. The check also runs when info is null.
            if (verifiedPackage.containsKey(ri.activityInfo.packageName)) {
                trusted = verifiedPackage.get(ri.activityInfo.packageName);
            } else {
                trusted = EtpPermission.isPackageTrusted(context,
                        ri.activityInfo.packageName);
                verifiedPackage.put(ri.activityInfo.packageName, trusted);
            }
            // A provider is kept only when its XML parsed and its package check returned true.
            if (info != null && trusted) {
                providers.add(info);
            }
        }
        return providers;
    }

    /**
     * Matches on class name only and returns the first match in query order, or null if none
     * matches. Each call re-queries all providers.
     */
    public AppWidgetProviderInfo findProvider(String componentName) {
        AppWidgetProviderInfo returnInfo = null;
        List<AppWidgetProviderInfo> listAppWidgetProviderInfo = getInstalledProviders();
        int wSize = listAppWidgetProviderInfo.size();
        for (int w = 0; w < wSize; w++) {
            if (listAppWidgetProviderInfo.get(w).provider.getClassName() != null
                    && listAppWidgetProviderInfo.get(w).provider.getClassName()
                    .equals(componentName)) {
                returnInfo = listAppWidgetProviderInfo.get(w);
                break;
            }
        }
        return returnInfo;
    }

    public AppWidgetProviderInfo getWidgetInfo(int appWidgetId) {
        try {
            // The service is queried on behalf of this context's package.
            AppWidgetProviderInfo appWidgetProviderInfo = service.getAppWidgetInfo(context.getPackageName(), appWidgetId);
            if (appWidgetProviderInfo != null) {
                // Mutates the returned object. The sizes are treated as packed complex dimensions
                // and converted to pixels for this display; for example, 40dp at density 2.0
                // becomes 80.
                appWidgetProviderInfo.minHeight = TypedValue.complexToDimensionPixelSize(appWidgetProviderInfo.minHeight, displayMetrics);
                appWidgetProviderInfo.minWidth = TypedValue.complexToDimensionPixelSize(appWidgetProviderInfo.minWidth, displayMetrics);
            }

            return appWidgetProviderInfo;
        } catch (RemoteException e) {
            // A RemoteException is rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException("system server dead?", e);
        }
    }
}
