package com.ixrotix.android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixrotix.library.hooking.DatabaseHooker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.divide.DivideSystemService;

/**
 * DivideManager over the binder of the platform's divide service (here its stand-in), and the
 * database hooking, which finds no native library on this host.
 */
@RunWith(RobolectricTestRunner.class)
public class DivideServiceTest {

    @Test
    public void managerReachesThePlatformServiceThroughTheBinder() {
        DivideSystemService platform = new DivideSystemService();
        // the host's service manager hands out the platform service's own binder
        ShadowServiceManager.addBinderService("com.ixrotix.divide.service", DivideService.class, platform);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("com.ixrotix.divide.service"), "cachedBinder", platform);
        DivideManager manager = new DivideManager();

        manager.setKey("dbkey", new byte[]{9, 8, 7});
        assertArrayEquals(new byte[]{9, 8, 7}, manager.getKey("dbkey"));
        manager.setInvisiblePackages(new String[]{"com.example.game"});
        assertArrayEquals(new String[]{"com.example.game"}, platform.invisiblePackages);
        manager.setProxyConfigurations(new ProxyConfiguration[]{new ProxyConfiguration(ProxyMode.WIFI, "office",
                "proxy.corp", 8080, "intranet", "u", "p", "realm", true)});
        assertEquals("proxy.corp", platform.proxyConfigurations[0].host);
        assertEquals(ProxyMode.WIFI, platform.proxyConfigurations[0].mode);
        // no licence key on this device
        assertNull(manager.getOemLicenseKey());
    }

    @Test
    public void hookingWithoutTheNativeLibraryLeavesTheDatabasesAlone() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHooker.hook(app, "0123456789abcdef", 1);
        DatabaseHooker.hook(app, new byte[]{1, 2, 3, 4}, 2, 2);
    }
}
