/*
 * Package data observer whose completion callback ignores the package name and result.
 */
package ixrotix.util;

import android.content.pm.IPackageDataObserver;

public class NoOpPackageDataObserver extends IPackageDataObserver.Stub {
    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
    }
}
