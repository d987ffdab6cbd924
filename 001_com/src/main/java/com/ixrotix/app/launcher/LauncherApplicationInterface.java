/*
 * Gives launcher code access to the shared icon cache and model.
 */
package com.ixrotix.app.launcher;

public interface LauncherApplicationInterface {
    AppListListener getIconCache();

    LauncherModel getModel();

    LauncherModel setLauncher(Launcher launcher);
}
