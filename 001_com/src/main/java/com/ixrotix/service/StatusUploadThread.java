package com.ixrotix.service;

import com.ixrotix.service.status.PackageUploader;

import ixrotix.util.Utils;
import ixrotix.util.EtpLog;

class StatusUploadThread extends Thread {
    final EtpAgentService service;
    final byte[] data;
    final String uuid;
    final boolean reportToServer;
    final String email;
    final String configId;
    final String xmppId;
    final boolean updateStatus;
    final boolean trackTraffic;

    /**
     * <p>get upload status.</p>
     *
     * @param service The EtpAgentService.
     * @param uuid    The unique user id.
     * @param doGet   Whether status is reported to the server.
     * @param email   The email account of the user.
     * @param data    The byte array passed to the uploads.
     * @param xmppId  The xmpp id.
     */
    StatusUploadThread(EtpAgentService service, String uuid, boolean doGet, String email, byte[] data,
                       String configId, String xmppId, boolean updateStatus, boolean trackTraffic) {
        this.service = service;
        this.uuid = uuid;
        this.reportToServer = doGet;
        this.email = email;
        this.data = data;
        this.configId = configId;
        this.xmppId = xmppId;
        this.updateStatus = updateStatus;
        this.trackTraffic = trackTraffic;
    }

    @Override
    public void run() {
        if (uuid.length() > 0) {
            if (reportToServer) {
                if (!Utils.isTablet(service)) {
                    service.telephonyObserver.uploadStatus(uuid, email, data);
                }
                service.callObserver.uploadStatus(uuid, email, data);
                service.adminObserver.uploadStatus(uuid, email, configId, xmppId, data);
                // upload installed packages
                if (updateStatus) {
                    service.pendingValue = PackageUploader.uploadPackageList(service, uuid, email, service.pendingValue, data);
                }
                service.keyObserver.uploadStatus(uuid, data);
            }
            // network analysis
            if (trackTraffic) {
                if (service.mobileConnected) {
                    EtpLog.info("MDM - EtpAgentService", "record network traffic!");
                    service.networkStateObserver.recordTraffic();
                } else {
                    EtpLog.info("MDM - EtpAgentService", "not monitoring, won't record network traffic!");
                }

                service.networkStateObserver.uploadTraffic(uuid, email, configId, data);
            }
        } else {
            EtpLog.info("MDM - EtpAgentService", "status upload ignored, no etp config info, uuid: " + uuid + " email: " + email + " xmpp_id: " + xmppId);
        }
    }
}
