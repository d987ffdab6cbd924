/*
 * Runnable that calls SettingsSync.backupSettings for the agent service wherever it is posted or
 * run.
 */
package com.ixrotix.service;

import ixrotix.util.SettingsSync;

class PolicyLoader implements Runnable {
    final EtpAgentService service;

    PolicyLoader(EtpAgentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SettingsSync.backupSettings(service);
    }
}
