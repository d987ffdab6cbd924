/*
 * Talks to the activation server with JSON POSTs. activatePhone parses the caller's key strings
 * and sends device and account details, and validatePhone posts a two-field check. fetchXmppConfig
 * sends locale and branding strings, then decodes a reply that must be opened with the device
 * private key. Each request goes through HttpUtil.postJsonWithTimeouts with 60000 passed for both
 * timeouts. No reply, a non-200 status, a missing body or an unreadable reply ends in null or
 * false, never in a thrown exception.
 */
package ixrotix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.activation.ActivationResult;
import com.ixrotix.service.config.ServerUrls;

import ixrotix.ics.CryptoUtil;
import ixrotix.ics.IcsParseException;
import ixrotix.message.EtpInitializer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationClient {

	/**
	 * Turns the two key strings into RSA key objects through CryptoUtil and hands everything to
	 * sendActivationRequest; the result is the server's reply parsed as JSON, or null when any
	 * step fails.
	 */
	public static JSONObject activatePhone(String cn, String public_key, String private_key, String phone, String country, int txid, boolean optin, String exchangeDeviceId, String uuid, String imei, String oemKey, String serialNumber, String installerPkgName) {
		
		EtpLog.info("CoreEtpOTA","activatePhone: "+phone + " email: " +cn);
		
		RSAPublicKey publicKey = CryptoUtil.parsePublicKey(public_key);
		RSAPrivateKey privateKey = CryptoUtil.parsePrivateKey(private_key);

		return sendActivationRequest(cn, publicKey, privateKey, phone, country, txid, optin, exchangeDeviceId, uuid, imei, oemKey, serialNumber, installerPkgName);
	}
	
	private static JSONObject sendActivationRequest(String cn, RSAPublicKey public_key, RSAPrivateKey private_key, String phone, String country, int txid, boolean optin, String exchangeDeviceId, String uuid, String imei, String oemKey, String serialNumber, String installerPkgName) {

		EtpLog.info("CoreEtpOTA","activatePhone 2");
		
		// The key is re-encoded by CryptoUtil, so the server receives it in that helper's text
		// form rather than the caller's original string.
		String encoded_public_key = CryptoUtil.encodePublicKey(public_key);
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("uuid", uuid);
			postVars.put("public_key", encoded_public_key);
			postVars.put("email", cn);
			
			// A missing phone is sent as an empty string so the "phone" key is always present;
			// with org.json, putting a null value removes the key instead of storing it.
			if (phone != null) {
				postVars.put("phone", phone);
			} else {
				postVars.put("phone", "");
			}
			postVars.put("exchange_device_id", exchangeDeviceId);
			postVars.put("country", country);
			postVars.put("txid", Integer.toString(txid));
			postVars.put("optin", optin);
			postVars.put("oemKey", oemKey);
			postVars.put("serialNumber", serialNumber);
			
			postVars.put("installer_pkg_name", installerPkgName);
			
			EtpLog.info("CoreEtpOTA", "requestJson: "+postVars.toString(4));
			
		} catch (JSONException e) {
			// A put failure only prints the trace; the request is still posted with the fields
			// added before it.
			e.printStackTrace();
		}
		
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.activateUrl, postVars, 60000, 60000);
		
		if (resp == null) {
			return null;
		} else {

			EtpLog.info("CoreEtpOTA",resp.getStatusLine().toString());
			
			// Only HTTP 200 counts as success; any other status, even another 2xx such as 201,
			// returns null without reading the body.
			if (resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return null;
			} else {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					try {
						String s = EntityUtils.toString(entity);

						EtpLog.info("CoreEtpOTA", s);

						// The body must be a JSON object; an array or plain text raises
						// JSONException, which is caught below and leads to the final null.
						JSONObject data = new JSONObject(s);

						return data;
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Posts a and s unchanged and reports only whether the server answered 200; the response body
	 * is never read.
	 */
	private static boolean requestPhoneValidation(String a, String s, RSAPrivateKey private_key) {
		
		EtpLog.info("CoreEtpOTA", "validatePhone");
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("a", a);
			postVars.put("s", s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.validatePhoneUrl, postVars, 60000, 60000);
		
		if (resp == null) {
			return false;
		} else if (resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
			return false;
		} else {
			return true;
		}	
	}
	
	/**
	 * Sends locale and branding strings, decodes the reply with the device private key and copies
	 * its fields into an ActivationResult; returns null if any step fails or any required field is
	 * absent.
	 */
	public static ActivationResult fetchXmppConfig(Context context, String serviceaccount, String email, RSAPrivateKey private_key) {
		
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		// Falls back to placeholder codes when a locale part is not exactly two characters:
		// language "en" with an empty country gives "en_YY", and a three-letter language such as
		// "fil" becomes "xx".
		if (lang == null || lang.length() != 2) {
			lang = "xx";
		}
		String country = context.getResources().getConfiguration().locale.getCountry();
		if (country == null || country.length() != 2) {
			country = "YY";
		}
		String locale = lang + "_" + country;
		EtpLog.info("CoreEtpOTA", "locale: "+locale);
		
		// arc name
		String p_arc_name = context.getString(AppStrings.arc_name);
		String c_arc_name = context.getString(AppStrings.c_arc_name);
		// company name
		String company_name = context.getString(AppStrings.company_name);
		// brand name
		String brand_name = context.getString(AppStrings.brand_name);
		// support email
		String support_email =  context.getString(AppStrings.support_email);
		
		ActivationResult result = new ActivationResult();
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("a", serviceaccount);
			postVars.put("e", email);
			postVars.put("locale", locale);
			postVars.put("brand_name", brand_name);
			postVars.put("company_name", company_name);
			postVars.put("p_arc_name", p_arc_name);
			postVars.put("arc_name", p_arc_name);
			postVars.put("c_arc_name", c_arc_name);
			postVars.put("support_email", support_email);
			postVars.put("brand_pkgname", ThemeResources.getThemePackageName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.validateAccountUrl, postVars, 60000, 60000);
		
		if (resp == null) {
			return null;
		} else {

			EtpLog.info("CoreEtpOTA",resp.getStatusLine().toString());
			
			if (resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			JSONObject data = null;
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				try {
					String s = EntityUtils.toString(entity);
					EtpLog.info("CoreEtpOTA", s);
					
					try {
						// The reply is not read as plain JSON; EtpInitializer.parse decodes it
						// under the "validate_phone" label with private_key, and an
						// IcsParseException leaves data null so the method returns null.
						data = EtpInitializer.parse("validate_phone", s, private_key).getJson();
					} catch (IcsParseException e) {
						e.printStackTrace();
					}
					
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (data == null) {
				return null;
			}
			
			try {
				
				// getString and getInt throw JSONException for a missing key, so all eleven fields
				// are required; any absence jumps to the catch and the method returns null.
				String xmpp_user = data.getString("xmpp_user");
				String xmpp_password = data.getString("xmpp_password");
				int xmpp_port = data.getInt("xmpp_port");
				String xmpp_host = data.getString("xmpp_host");
				String xmpp_link = data.getString("xmpp_link");
				String xmpp_link_password = data.getString("xmpp_link_password");
				String xmpp_user_pubsub_node = data.getString("xmpp_user_pubsub");
				String xmpp_pubsub_service = data.getString("xmpp_pubsub_service");
				
				String domain_public_key = data.getString("domain_public_key");		
				String device_aes_key = data.getString("device_aes_key");
				
				String xmpp_node = data.getString("xmpp_node");
				
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// getSubscriberId can return null, for example with no SIM; this only logs a
				// warning, so result.subscriberId may be null.
				String subscriberID=telephonyManager.getSubscriberId();
				
				if(subscriberID==null){
					EtpLog.warn("CoreEtpOTA", "unable to get subscriber id!!");
				}
				
				// secret values are not written to the log
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_user: " + xmpp_user);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_password: ***");
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_port: " + xmpp_port);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_host: " + xmpp_host);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_node: " + xmpp_node);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_link: " + xmpp_link);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_link_password: ***");
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_user_pubsub_node: " + xmpp_user_pubsub_node);
				EtpLog.infoIfEnabled("CoreEtpOTA", "xmpp_pubsub_service: " + xmpp_pubsub_service);
				EtpLog.infoIfEnabled("CoreEtpOTA", "subscriberID: " + subscriberID);
				EtpLog.infoIfEnabled("CoreEtpOTA", "domain_public_key: " + domain_public_key);
				EtpLog.infoIfEnabled("CoreEtpOTA", "device_aes_key: ***");

				// The result is filled only after every field has been read, so a caller never
				// receives a partly filled ActivationResult.
				result.xmppUser = xmpp_user;
				result.xmppPassword = xmpp_password;
				result.xmppPort = xmpp_port;
				result.xmppHost = xmpp_host;
				result.xmppNode = xmpp_node;
				result.xmppLink = xmpp_link;
				result.xmppLinkPassword = xmpp_link_password;
				result.xmppUserPubsubNode = xmpp_user_pubsub_node;
				result.xmppPubsubService = xmpp_pubsub_service;
				result.domainPublicKey = domain_public_key;
				result.deviceAesKey = device_aes_key;
				result.subscriberId = subscriberID;
				
				return result;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Parses the private key string through CryptoUtil before delegating; true only when the
	 * server answered HTTP 200.
	 */
	public static boolean validatePhone(String a, String s, String private_key) {
		RSAPrivateKey key = CryptoUtil.parsePrivateKey(private_key);
		return requestPhoneValidation(a, s, key);
	}
	
}
