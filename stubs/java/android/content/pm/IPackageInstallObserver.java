package android.content.pm;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the platform's hidden install observer (android.content.pm.IPackageInstallObserver),
 * which SDK 35 no longer has: the callback of PackageManager.installPackage with the installed
 * package and the platform's return code (1 = success).
 */
public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
