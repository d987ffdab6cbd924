/*
 * Background task that asks the pre-activation endpoint for server settings for one email account.
 * The request is a JSON body with the account's email and tag, and only a 200 response with a body
 * is parsed. When the reply names an app_server, that value is stored as both the app server and
 * the provisioning server, and provisioning is then initialised. Every failure path, including a
 * null or non-200 response, only logs, so previously stored servers stay as they were. The
 * supplied callback is notified at the end whether or not anything was saved.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPreActivationDataRunnable implements Runnable {

    private Context context;

    private UpdateCallback activationCallback;

    private ixrotix.util.EmailAccount emailAccount = null;

    public GetPreActivationDataRunnable(Context context, ixrotix.util.EmailAccount emailAccount, UpdateCallback activationCallback){
        this.context = context;
        this.emailAccount = emailAccount;
        this.activationCallback = activationCallback;
    }

    @Override
    public void run() {
        Log.d("GetPreActivationDataRunnable", "startGetPreActivationData");
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("email", emailAccount.username);
            requestJSON.put("uuid", emailAccount.appTag);
            // Both timeout arguments are 1000 * 60 = 60000 ms, so on a slow network this call can
            // hold the thread for that long before the callback fires.
            HttpResponse getResponse = ixrotix.util.HttpUtil.postJsonWithTimeouts(com.ixrotix.service.config.ServerUrls.preActivationDataUrl, requestJSON, 1000 * 60, 1000 * 60);

            if (getResponse != null) {
                if (getResponse.getStatusLine().getStatusCode() == 200) {

                    HttpEntity entity = getResponse.getEntity();
                    if (entity != null) {
                        try {
                            String retSrc = EntityUtils.toString(entity);
                            JSONObject result = new JSONObject(retSrc);
                            Log.d("GetPreActivationDataRunnable", "data downloaded: "+result.toString());

                            if (result.has("app_server")) {
                                final String appServer = result.getString("app_server");

                                ixrotix.util.ServerApi.saveAppServer(context, appServer);
                                // also save it as the provisioning server
                                ixrotix.util.ServerApi.saveProvisioningServer(context, appServer);
                                // Runs after both saves, and only when the reply contained
                                // app_server.
                                ixrotix.util.ServerApi.initProvisioningServer(context);

                            }
                        } catch (final ParseException e) {
                            e.printStackTrace();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("GetPreActivationDataRunnable", "response entity is null");
                    }
                } else {
                    Log.d("GetPreActivationDataRunnable", getResponse.getStatusLine().toString()+": Use original value in EtpConfig!");
                }
            } else {
                Log.d("GetPreActivationDataRunnable", "Response from GetPreActivationData is null. Use original value in EtpConfig!");
            }


        }  catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after every caught JSON, parse or I/O error as well as on success, so the
        // callback does not depend on the download working.
        notifyCompleted();
    }

    /**
     * Calls back to inform that the getPreActivationData is completed.
     */
    private void notifyCompleted() {
        // Thread.interrupted() also clears the interrupt flag, and an interrupted thread skips the
        // callback entirely.
        if (!Thread.interrupted()) {
            activationCallback.onUpdateRequired();
        }
    }

}
