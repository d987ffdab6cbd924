package ixrotix.util;

import android.content.Context;

import com.ixrotix.app.core.activation.ActivationResult;

import ixrotix.init.EtpInitializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the phone with the activation server and validates the SMS code.
 */
public class ActivationAgent {

    private Context context;
    /**
     * Static, so it is shared by every instance. activatePhone must run first in the process, or
     * validatePhoneActivation passes null.
     */
    private static String privateKey;

    public ActivationAgent(Context initContext) {
        this.context = initContext;
    }

    /**
     * this API activates the phone, share the private_key with service
     * @param subscriberID
     * @param key the private key, kept for the later validation
     * @param agent
     * @param userPhone
     * @param country the country, or null or empty for the device default
     * @return the activation code, or null if none was returned
     * @throws WrappedException if the server reports error code 1
     */
    public String activatePhone(String subscriberID, String key, String agent, String userPhone,
                                String country, int carrierType, boolean carrierOnly, String uuid, String umid,
                                String umsn, String carrierSiteId, String carrierInstId, String clientVersion) throws WrappedException {

        EtpLog.info("CoreEtpAgentService", "activatePhone: " + userPhone);
        String activationCode = null;
        // Stored before the request, so the key is kept even when activation fails.
        privateKey = key;
        String nonNullCountry;
        // A null or empty country falls back to the device default, and then to "". The client
        // never receives null.
        if (country != null && country.length() != 0) {
            nonNullCountry = country;
        } else {
            nonNullCountry = CountryCodes.getDefaultCountry(context);
            if (nonNullCountry == null) {
                nonNullCountry = "";
            }
        }

        JSONObject jsonObject = ActivationClient.activatePhone(agent, subscriberID, key, userPhone, nonNullCountry, carrierType, carrierOnly, uuid, umid, umsn, carrierSiteId, carrierInstId, clientVersion);

        // A null response returns a null activation code.
        if (jsonObject != null) {
            try {
                // Indent of 4 for the log. A formatting failure is only printed and does not stop
                // processing.
                EtpLog.info("CoreEtpAgentService", "activatePhone: " + jsonObject.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                // If "err" or "errcode" is missing, getString throws JSONException. That is caught
                // below and null is returned.
                if (jsonObject.has("code")) {
                    activationCode = jsonObject.getString("code");
                } else {
                    EtpLog.info("CoreEtpAgentService", "err:" + jsonObject.getString("err"));
                    EtpLog.info("CoreEtpAgentService", "errcode:" + jsonObject.getString("errcode"));
                    String errcode;
                    errcode = jsonObject.getString("errcode");
                    //check if the device can not be associated with the the client
                    if ((errcode != null) && (errcode.equals("1"))) {
                        //throw an exception with error code = 1 of the response
                        throw new WrappedException(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return activationCode;
    }

    /**
     * this API will be called by the UI, it will call the remote phone verification.
     * @param activationCode
     * @param smsCode
     * @return whether the phone was verified
     */

    public boolean validatePhoneActivation(String activationCode, String smsCode) {
        EtpLog.infoIfEnabled("CoreEtpAgentService", "validating phone_activationCode: " + activationCode);
        EtpLog.infoIfEnabled("CoreEtpAgentService", "validating phone_smsCode: " + smsCode);
        // Logs only whether a key is set, never the key itself.
        EtpLog.infoIfEnabled("CoreEtpAgentService", "private_key set: " + (privateKey != null));

        ActivationResult result = new ActivationResult();

        // Initialization runs before the remote validation call.
        EtpInitializer.initialize(context);
        boolean ok = ActivationClient.validatePhone(activationCode, smsCode, privateKey);
        return ok;
    }
}
