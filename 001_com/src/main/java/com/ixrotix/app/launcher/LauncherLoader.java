package com.ixrotix.app.launcher;

public class LauncherLoader {

}
