package stubs.divide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ixrotix.android.os.DivideServiceStub;
import com.ixrotix.android.os.ProxyConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the divide platform service ("com.ixrotix.divide.service") of the modified system
 * that this host lacks (test/try use only): it keeps in memory what the app hands it (keys, default
 * handlers, invisible packages, proxy configurations, packages to install). It has no system
 * application whitelist and no OEM licence key, so the licence check that reads it stays refused.
 */
public class DivideSystemService extends DivideServiceStub {

    public final Map<String, byte[]> keys = new HashMap<String, byte[]>();
    public final Map<IntentFilter, ComponentName> defaultHandlers = new HashMap<IntentFilter, ComponentName>();
    public final List<Uri> installed = new ArrayList<Uri>();
    public String[] invisiblePackages = new String[0];
    public ProxyConfiguration[] proxyConfigurations = new ProxyConfiguration[0];
    public ComponentName component;
    public int mode;

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public void clearDefaultHandler(IntentFilter filter, int match) {
        defaultHandlers.remove(filter);
    }

    @Override
    public void setDefaultHandler(IntentFilter filter, int match, ComponentName handler) {
        defaultHandlers.put(filter, handler);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void setComponent(ComponentName comp) {
        component = comp;
    }

    @Override
    public String[] getSystemApplicationWhiteList() {
        return new String[0];
    }

    @Override
    public String getOemLicenseKey() {
        return null;
    }

    @Override
    public Intent onSwitchRequest(int fromMode, int toMode) {
        return null;
    }

    @Override
    public Intent onSwitchComplete(int fromMode, int toMode) {
        mode = toMode;
        return null;
    }

    @Override
    public void setInvisiblePackages(String[] list) {
        invisiblePackages = list.clone();
    }

    @Override
    public byte[] getKey(String alias) {
        return keys.get(alias);
    }

    @Override
    public void setKey(String alias, byte[] key) {
        keys.put(alias, key);
    }

    @Override
    public ProxyConfiguration[] getProxyConfigurations() {
        return proxyConfigurations;
    }

    @Override
    public void setProxyConfigurations(ProxyConfiguration[] configurations) {
        proxyConfigurations = configurations;
    }

    @Override
    public void installDividePackage(Uri packageUri, String mimeType) {
        installed.add(packageUri);
    }
}
