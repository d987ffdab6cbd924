package com.ixrotix.app.launcher;

/**
 * The loading screen under the name the flip and shake gestures start (see LauncherLoader2).
 */
public class LauncherLoader extends LauncherLoader2 {
}
