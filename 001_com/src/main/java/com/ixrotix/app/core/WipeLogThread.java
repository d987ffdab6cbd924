/*
 * Posts the wipe log JSON to the upload URL in up to five attempts, each with 60-second timeouts
 * and a 5-second pause after every attempt that does not succeed. It then releases DeviceWiper's
 * latch so the waiting WipeExecutor can continue.
 */
package com.ixrotix.app.core;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//Thread only for sendWipeLog
class WipeLogThread extends Thread {
	final DeviceWiper wiper;
	final JSONObject payload;
	
	WipeLogThread(DeviceWiper w, JSONObject p) {
		wiper = w;
		payload = p; 
	}
	
	@Override
	public void run() {
		try {
			for (int i=1; i<=5; i++) {
				EtpLog.info(wiper.TAG, "sendWipeLog thread starts at the " + i + " time");
				HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.uploadWipeLogUrl, payload, 60000, 60000);
				// A null response counts as a failed attempt and waits like a non-200 status.
				if (resp != null) {
					EtpLog.debug(wiper.TAG, resp.getStatusLine().toString());
					if (resp.getEntity() != null) {
						EtpLog.info(wiper.TAG, EntityUtils.toString(resp.getEntity()));
					}

					if (resp.getStatusLine().getStatusCode() == 200) {
						EtpLog.info(wiper.TAG, "sendWipeLog thread finishes at the " + i + " time");
						wiper.sCountDownLatch.countDown();
						EtpLog.debug(wiper.TAG, "sCountDownLatch.countDown();");
						break;
					}	
				}
				Thread.sleep(5000);
			}

			// Reached after five failed attempts or after a break on success, so a success counts
			// down twice; a latch of one ignores the extra count.
			wiper.sCountDownLatch.countDown(); // retry only 5 times
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an interrupted sleep, also releases the latch, so the wipe
			// is not left waiting on the log.
			wiper.sCountDownLatch.countDown();
		}

	}
}
