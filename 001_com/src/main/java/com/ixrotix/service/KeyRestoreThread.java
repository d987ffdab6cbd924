/*
 * Polls once per second. When the current key is empty but a backed-up key exists, it writes the
 * backup to the restore cache through EtpCoreUtil. The thread records itself in
 * EtpAgentService.pendingThread and stops once another thread replaces it there, so starting a new
 * KeyRestoreThread ends the old one within about a second.
 */
package com.ixrotix.service;

import ixrotix.data.AccountStatus;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

class KeyRestoreThread extends Thread {
    final EtpAgentService service;

    KeyRestoreThread(EtpAgentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        EtpAgentService.pendingThread = Thread.currentThread();
        String backedupKey = AccountStatus.getSavedKey(service);
        EtpLog.info("MDM - EtpAgentService", "resttoreKeyThread savekey: "
                + (backedupKey == null ? "null" : "<hidden>"));
        while (EtpAgentService.pendingThread == Thread.currentThread()) {
            String realKey = AccountStatus.getCurrentKey(service);
            // If the saved key was empty and a real key shows up, that key becomes the backup, so
            // a later loss of the key can still be restored.
            if (backedupKey != null && backedupKey.equals("") && realKey != null && !realKey.equals("")) {
                backedupKey = realKey;
            }

            if (realKey != null && realKey.equals("") && backedupKey != null && !backedupKey.equals("")) {
                EtpLog.info("MDM - EtpAgentService", "resttoreKeyThread: <hidden>");
                EtpCoreUtil.setRestoreDbKeyCache(service, backedupKey);
            }
            // An interrupt does not end the loop; only replacing pendingThread does.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        EtpLog.info("MDM - EtpAgentService", "currentThread != Thread.currentThread()");
    }
}
