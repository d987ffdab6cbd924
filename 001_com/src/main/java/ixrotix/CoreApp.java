package ixrotix;

/** The package of the core app (activation, screen lock), which this APK is. */
public final class CoreApp {
    public static final String PACKAGE_NAME = "com.ixrotix.divide.enterprise";

    private CoreApp() {
    }
}
