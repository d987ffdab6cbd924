package ixrotix.app;

/**
 * Returns the placeholder package name {@code FILL_IN_PACKAGE_NAME}.
 */
public class PackageNamePlaceholder {
	public static String getPlaceholderPackageName() {
        // Always this literal; no real package name is looked up.
        return "FILL_IN_PACKAGE_NAME";
	}
}
