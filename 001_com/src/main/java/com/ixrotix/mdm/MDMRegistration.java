/*
 * Keeps the client's signature in the "ETP_MDM" secure preferences and asks a server whether a
 * package and signature pair is whitelisted. An empty stored string means unregistered, so
 * isRegistered, matchesSignature and clearSignature all work off the single key that setSignature
 * writes. isWhitelisted does blocking network I/O and is called from RegistrationThread.
 */
package com.ixrotix.mdm;

import android.content.Context;
import android.util.Log;

import com.ixrotix.service.ServiceConstants;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.HttpUtil;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Регистрация MDM-клиента: хранит сигнатуру клиента и проверяет её по белому списку на сервере.
 */
public class MDMRegistration
{
    private static Random random = new Random();

    //-------------------------------------------------------------
    public MDMRegistration(){}

    /**
     * Проверить регистрацию клиента
     * @return результат проверки. True - клиент уже зарегистрирован
     */
    public boolean isRegistered(Context id)
    {
        String cred = getSignature(id);
        // Example: after clearSignature the stored value is "", so this returns false.
        return !cred.equals("");
    }

    //-------------------------------------------------------------
    public void setSignature(Context ctx, String signature)
    {
    	//-- в управляемый протект сторадж?
        SecureSharedPreferences prefs = new SecureSharedPreferences(ctx, "ETP_MDM", Context.MODE_PRIVATE);
        // Each call opens a fresh preferences object; the value is committed synchronously under
        // the fixed key.
        prefs.newEditor().putString("com.ixrotix.mdm.client_signature", signature).commit();
    }

    //-------------------------------------------------------------
    public String getSignature(Context ctx)
    {
        SecureSharedPreferences prefs = new SecureSharedPreferences(ctx, "ETP_MDM", Context.MODE_PRIVATE);
        // Returns "" when nothing has been stored, which isRegistered treats as not registered.
        return prefs.getString("com.ixrotix.mdm.client_signature", "");
    }

    //-------------------------------------------------------------
    public void clearSignature(Context ctx)
    {
        setSignature(ctx, "");
    }

    /**
     * Проверка сигнатуры
     * @param signature сигнатура
     * @return результат проверки. True - это текущая сигнатура клиента данного устройства
     */
    public boolean matchesSignature(Context id, String signature)
    {
        String cred = getSignature(id);
        // Exact comparison against the stored value, which RegistrationThread writes as package
        // name followed by signature, so callers must pass that concatenation.
        return cred.equals(signature);
    }


    //-------------------------------------------------------------
    public boolean isWhitelisted(String packageName, String signature)
    {
    	// Stays false unless every step below succeeds, so any network, status or parsing failure
    	// reports the pair as not whitelisted.
    	boolean isWhiteList = false;
    	JSONObject jsonCreds = new JSONObject();
    	
        try
        {
        	jsonCreds.put("package_name", packageName);
			jsonCreds.put("signature", signature);
        } catch (JSONException e)
        {
			e.printStackTrace();
		}
    	
        // A null response or any status other than 200 skips parsing; 60000 is passed for both
        // timeouts.
        HttpResponse response = HttpUtil.postJsonWithTimeouts(ServiceConstants.checkMdmWhitelistUrl, jsonCreds, 60000, 60000);
        if (response != null && response.getStatusLine().getStatusCode() == 200) {

          HttpEntity result = response.getEntity();
          if (result != null) {
            String content;
            try {
              content = EntityUtils.toString(result);
              // getBoolean throws JSONException when "whitelist" is missing or not a boolean,
              // which leaves the result false.
              isWhiteList = new JSONObject(content).getBoolean("whitelist");
              Log.i("MDM - MDMRegistration", "package_name: " + packageName);
              Log.i("MDM - MDMRegistration", "signature: " + signature);
              Log.i("MDM - MDMRegistration", "isWhiteList:" + isWhiteList);
             
            } catch (ParseException e) {
              e.printStackTrace();             
            } catch (IOException e) {
              e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
          }
        }
        return isWhiteList;
    }
}
