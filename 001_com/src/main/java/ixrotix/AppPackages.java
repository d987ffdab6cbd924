package ixrotix;

/** Packages of the workspace apps; the Files app ships in this APK. */
public final class AppPackages {
    public static final String FILES = "com.ixrotix.divide.enterprise";

    private AppPackages() {
    }
}
