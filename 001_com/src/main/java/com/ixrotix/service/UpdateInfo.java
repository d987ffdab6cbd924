package com.ixrotix.service;

import java.util.ArrayList;

/**
 * The answer of the check_upgrade request: the apps to download and what the server orders.
 */
public class UpdateInfo {

    public ArrayList<AppInstallInfo> apps = new ArrayList<AppInstallInfo>();
    public boolean force;
    public boolean uninstall;
    public boolean wipe;
    public boolean hasApks;
    public String release;
    public String message;
    public String appServer;
}
