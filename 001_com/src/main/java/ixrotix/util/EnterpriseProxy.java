/*
 * Exposes the system service registered as "divide", cast to DivideManager, through static methods
 * that each take a Context. The service is looked up once and kept in a static field shared by
 * every method, and each method forwards its arguments to one DivideManager call. When the service
 * is absent, setters do nothing and getters return null. isAvailable lets callers tell an absent
 * service apart from an empty answer.
 */
package ixrotix.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import com.ixrotix.android.os.DivideManager;
import com.ixrotix.android.os.ProxyConfiguration;

public class EnterpriseProxy
{
    /**
     * Static cache of the service. A null lookup is not cached, so later calls try again.
     */
    private static DivideManager proxy= null;

    private static DivideManager getProxy(Context context)
    {
        if(proxy== null)
        {
            // The service obtained from the first Context that succeeds is reused by every later
            // caller, whatever Context they pass.
            proxy= (DivideManager) context.getSystemService("divide");
        }

        return proxy;
    }

    public static boolean isAvailable(Context context)
    {
        return getProxy(context) != null;
    }

    /**
     * Passes both ints unchanged to onSwitchRequest; setTimeouts does the same with
     * onSwitchComplete.
     */
    public static void setLimits(Context context, int i, int i2)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.onSwitchRequest(i, i2);
        }
    }

    public static void setTimeouts(Context context, int i, int i2)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.onSwitchComplete(i, i2);
        }
    }

    public static void setBlockedPackages(Context context, String[] strArr)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.setInvisiblePackages(strArr);
        }
    }

    public static void registerFilter(Context context, IntentFilter iIntentFilter, int i, ComponentName componentName)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.setDefaultHandler(iIntentFilter, i, componentName);
        }
    }

    /**
     * Forwards the filter and int to clearDefaultHandler, with no component.
     */
    public static void registerFilterNoComponent(Context context, IntentFilter iIntentFilter, int i)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.clearDefaultHandler(iIntentFilter, i);
        }
    }

    /**
     * A null result means either that there is no service or that getKey itself returned null;
     * isAvailable separates the two cases.
     */
    public static byte[] getData(Context context, String s)
    {
        DivideManager proxy= getProxy(context);
        if(proxy== null)
        {
            return null;
        }
        return proxy.getKey(s);
    }

    public static void setData(Context context, String s, byte[] bArr)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.setKey(s, bArr);
        }
    }

    /**
     * Returns null without a service, otherwise getSystemApplicationWhiteList's array as is.
     */
    public static String[] getStringList(Context context)
    {
        DivideManager proxy= getProxy(context);
        if(proxy== null)
        {
            return null;
        }
        return proxy.getSystemApplicationWhiteList();
    }

    public static String getString(Context context)
    {
        DivideManager proxy= getProxy(context);
        if(proxy== null)
        {
            return null;
        }
        return proxy.getOemLicenseKey();
    }

    public static void setProxyConfigurations(Context context, ProxyConfiguration[] proxyConfigurationArr)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.setProxyConfigurations(proxyConfigurationArr);
        }
    }

    public static void setUriValue(Context context, Uri uri, String s)
    {
        DivideManager proxy= getProxy(context);
        if(proxy!= null)
        {
            proxy.installDividePackage(uri, s);
        }
    }
}
