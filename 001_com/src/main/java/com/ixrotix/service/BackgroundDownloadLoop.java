/*
 * Downloads, one by one, the APKs listed in the background downloader's shared state and checks
 * each file's SHA-256 against the listed checksum. Entries with a state above 100 are skipped, and
 * each verified entry is set to 101, so a later run resumes where this one stopped. A failed
 * download or an unrecoverable mismatch sets status 5 and ends the run. Getting through the whole
 * list sends a message with arg1 1 to the downloader's handler and then sets status 3. Status and
 * entry states are written under the downloader's lock.
 */
package com.ixrotix.service;

import android.os.Message;

import ixrotix.util.EtpLog;

import java.util.Iterator;

class BackgroundDownloadLoop implements Runnable {

    final EtpAppsManager.backgroundDownloader downloader;

    BackgroundDownloadLoop(EtpAppsManager.backgroundDownloader backgrounddownloader) {
        downloader = backgrounddownloader;
    }

    @Override
    public void run() {
        // The count is read once, so entries added during the run are not visited.
        int size;
        synchronized (EtpAppsManager.backgroundDownloader.lock) {
            size = EtpAppsManager.backgroundDownloader.state.downloads.apps.size();
        }
        // Holds the index of the entry already retried; if that same index mismatches again, the
        // run gives up. Example: a mismatch at i=2 with the checksum still listed sets this to 2,
        // the loop revisits index 2, and a second mismatch there ends the run with status 5.
        int retriedIndex = -1;
        for (int i = 0; i < size; i++) {
            AppInstallInfo appinstallinfo = (AppInstallInfo) EtpAppsManager.backgroundDownloader.state.downloads.apps.get(i);
            Object lockObject = EtpAppsManager.backgroundDownloader.lock;
            synchronized (lockObject) {
                // A state above 100 marks an entry that is already downloaded
                if (((AppInstallInfo) EtpAppsManager.backgroundDownloader.state.downloads.apps.get(i)).downloadState > 100) {
                    EtpLog.verbose("EtpAppsManager", (new StringBuilder(String.valueOf(appinstallinfo.fileName))).append(" downloaded, skip!").toString());
                    continue;
                }
            }
            EtpLog.verbose("EtpAppsManager", (new StringBuilder("background updating ")).append(appinstallinfo.fileName).toString());
            String filePath = EtpAppsManager.backgroundDownloader.downloadApk(downloader, appinstallinfo.url, appinstallinfo.fileName, downloader.handler, i);
            // A null or empty path ends the run at once: the remaining entries are not tried and
            // no finish message is sent.
            if (filePath == null || filePath.equals("")) {
                synchronized (EtpAppsManager.backgroundDownloader.lock) {
                    EtpAppsManager.backgroundDownloader.state.status = 5;
                }
                return;
            }
            // On a checksum mismatch the server list is fetched again. The download is retried
            // once, only if the server still lists the same package with the same checksum; any
            // other outcome gives up with status 5.
            String sha = EtpAppsManager.backgroundDownloader.computeSha256(filePath);
            if (!sha.equals(appinstallinfo.checksum)) {
                EtpLog.verbose("EtpAppsManager", (new StringBuilder("Checksum mismatch: ")).append(sha).append(" vs ").append(appinstallinfo.checksum).toString());
                UpdateInfo updateInfo = EtpAppsManager.backgroundDownloader.fetchUpdateInfo(downloader);
                boolean found = false;
                if (updateInfo != null && updateInfo.apps != null) {
                    Iterator iterator = updateInfo.apps.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        AppInstallInfo candidate = (AppInstallInfo) iterator.next();
                        // A match needs both the same package name and the same checksum; entries
                        // with a null name or a null checksum never match.
                        if (candidate.packageName != null && candidate.packageName.equals(appinstallinfo.packageName) && candidate.checksum != null && candidate.checksum.equals(appinstallinfo.checksum)) {
                            found = true;
                            break;
                        }
                    } while (true);
                }
                if (!found || retriedIndex == i) {
                    EtpLog.info("EtpAppsManager", "SHA cache is different from server!!! give up!");
                    synchronized (EtpAppsManager.backgroundDownloader.lock) {
                        EtpAppsManager.backgroundDownloader.state.status = 5;
                    }
                    return;
                }
                EtpLog.info("EtpAppsManager", (new StringBuilder(String.valueOf(appinstallinfo.packageName))).append(" SHA is not changed....downlaod again").toString());
                // The server still lists the same checksum, so the same entry is downloaded again
                retriedIndex = i;
                // Stepping back one lets the loop's increment land on the same index again.
                i--;
                continue;
            }
            synchronized (EtpAppsManager.backgroundDownloader.lock) {
                ((AppInstallInfo) EtpAppsManager.backgroundDownloader.state.downloads.apps.get(i)).downloadState = 101;
            }
        }

        Message message = new Message();
        message.arg1 = 1;
        EtpLog.verbose("EtpAppsManager", "background download finish");
        downloader.handler.sendMessage(message);
        synchronized (EtpAppsManager.backgroundDownloader.lock) {
            EtpAppsManager.backgroundDownloader.state.status = 3;
        }
    }
}
