/*
 * Wraps the app server's account endpoints (email info, settings backup, subscription, license
 * check) and chooses which server hosts the app uses. Each fetch posts a small JSON body through
 * HttpUtil.postJsonWithTimeouts, accepts only HTTP 200 and parses the body as a JSON object. Host
 * selection reads a "server_config" SecureSharedPreferences file from the package named by
 * ServiceNames.primaryName and writes the host into static ServiceSettings fields. ServerUrls is
 * then refreshed, and that refresh must follow any host change for the new host to take effect.
 */
package ixrotix.util;

import android.content.Context;
import android.os.Build;

import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.interfaces.RSAPrivateKey;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
	
	/**
	 * Returns the server's JSON for email only on a 200 reply with a JSON object body; any failure
	 * yields null.
	 */
	public static JSONObject fetchEmailInfo(Context context, String email, RSAPrivateKey private_key) {
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.devicePolicyUrl, postVars, 60000, 60000);
		
		if (resp != null && resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {	
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				try {
					String s = EntityUtils.toString(entity);
					
					JSONObject data = new JSONObject(s);
					
					if (data != null) {
						EtpLog.infoIfEnabled("EtpServerUtil", data.toString());
						return data;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A body that is not a JSON object is read as no backup stored and yields null, as does a
	 * non-200 reply.
	 */
	public static JSONObject fetchSettingsBackup(Context context, String email) {
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.getUserPreferenceUrl, postVars, 60000, 60000);
		
		if (resp != null && resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				try {
					String s = EntityUtils.toString(entity);
					
					JSONObject data = new JSONObject(s);
					
					return data;

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// no settings has been backup in the server
					EtpLog.verbose("EtpServerUtil", "No settings is saved in server");
				}
			} else {
				EtpLog.verbose("EtpServerUtil", "Cannot get back the settings backup");
			}
		} else {
			EtpLog.verbose("EtpServerUtil", "No settings is saved in server");
		}
		
		return null;
		
	}
	
	/**
	 * Unlike the other fetches this one throws: ServerResponseException for no reply or a non-200
	 * status, SubscriptionException for a missing, unreadable or non-JSON body.
	 */
	public static JSONObject fetchSubscription(Context context, String email) throws ServerResponseException, SubscriptionException {
		try {
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.subscriptionUrl, postVars, 60000, 60000);
		
		if (resp == null || resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {			
			EtpLog.verbose("EtpServerUtil", "No response for subscription");
			throw new ServerResponseException("No response for subscription");
		}
		
		HttpEntity entity = resp.getEntity();
		if (entity == null) {
			EtpLog.verbose("EtpServerUtil", "Cannot get subscription");
			throw new SubscriptionException("Cannot get subscription");
		}
		
		try {
			String s = EntityUtils.toString(entity);
			
			JSONObject data = new JSONObject(s);
			
			return data;

		} catch (ParseException e) {
			e.printStackTrace();
			throw new SubscriptionException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new SubscriptionException();
		} catch (JSONException e) {
			// no subscription
			EtpLog.verbose("EtpServerUtil", "No subscription");
			throw new SubscriptionException("No subscription");
		}
		
		} catch (Throwable cause) {
			// Every throwable, checked or not, leaves unchanged; rethrow never returns, and the
			// throw keyword only tells the compiler the path ends.
			throw rethrow(cause);
		}
	}
	
	/* Returns -1 when the license is enough, otherwise the reason sent by
	 * the server, or 5000 when there is none or the check failed.
	 */
	public static int checkLicense(Context context, String email) {
		JSONObject postVars = new JSONObject();

		try {
			postVars.put("email", email);
			postVars.put("model", Build.MODEL);
			postVars.put("theme", ThemeResources.getThemePackageName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.checkLicenseUrl, postVars, 60000, 60000);
		
		if (resp != null && resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				try {
					String s = EntityUtils.toString(entity);
					
					EtpLog.verbose("EtpServerUtil", s);
					
					JSONObject data = new JSONObject(s);
					
					// getBoolean throws when "enough" is absent or not boolean-like, which ends in
					// 5000; {"enough":false,"reason":3} returns 3 and {"enough":false} returns
					// 5000.
					if (data.getBoolean("enough")) {
						return -1;
					} else {
						EtpLog.info("EtpServerUtil", "check reason");
						// get reason
						if (data.has("reason")) {
							int reason = data.getInt("reason");
							EtpLog.verbose("EtpServerUtil", "reason :" + reason);
							return reason;
						} else {
							return 5000;
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					EtpLog.verbose("EtpServerUtil", "Cannot check");
				}
			} else {
				EtpLog.verbose("EtpServerUtil", "Cannot check");
			}
		} else {
			EtpLog.verbose("EtpServerUtil", "No response for check license");
		}
		return 5000;
	}
	
	/**
	 * Casting to the unchecked type parameter T lets a checked exception escape without wrapping
	 * or declaring it; the RuntimeException return type lets callers write throw rethrow(cause).
	 */
	private static <T extends Throwable> RuntimeException rethrow( Throwable cause ) throws T {
        throw (T)cause;
    }
	
	/**
	 * Uses the stored provisioning host only if Utils.isAlwaysAllowed accepts it; otherwise, or
	 * when none is stored or reading fails, the current ServiceSettings.apiHost is saved as the
	 * provisioning host.
	 */
	public static void initProvisioningServer(Context context) {
		
		String provisioningServerHost = null;
		
		try {
			// Reads the primary package's preferences, not this app's own; if that package cannot
			// be opened, the catch leads to the fallback below.
			Context etpContext = context.createPackageContext(ServiceNames.primaryName, Context.CONTEXT_IGNORE_SECURITY);
			SecureSharedPreferences ssp = new SecureSharedPreferences(etpContext, "server_config", Context.MODE_WORLD_READABLE);
			
			provisioningServerHost = ssp.getString("provisioning_server", null);
			
			if (provisioningServerHost != null) {
				if (Utils.isAlwaysAllowed(provisioningServerHost)) {
					ServiceSettings.apiHost = provisioningServerHost;
					ServerUrls.refreshExceptionUrl();
					EtpLog.info("EtpServerUtil", "initAppServer provisioningServerHost: "+provisioningServerHost);
					return;
				}
			} else {
				EtpLog.info("EtpServerUtil", "initAppServer provisioningServerHost == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		saveProvisioningServer(context, ServiceSettings.apiHost);
		ServerUrls.refreshExceptionUrl();
	}
	
	/**
	 * A stored app_server overrides ServiceSettings.apiBaseHost; with none stored the current base
	 * host is kept and refreshUrls still runs, but an error while reading skips the refresh.
	 */
	public static void initAppServer(Context context) {
		
		String appServerHost = null;
		
		try {
			Context etpContext = context.createPackageContext(ServiceNames.primaryName, Context.CONTEXT_IGNORE_SECURITY);
			SecureSharedPreferences ssp = new SecureSharedPreferences(etpContext, "server_config", Context.MODE_WORLD_READABLE);
			
			appServerHost = ssp.getString("app_server", null);
			
			if (appServerHost != null) {
				ServiceSettings.apiBaseHost = appServerHost;
			}
			
			ServerUrls.refreshUrls();
			
			EtpLog.info("EtpServerUtil", "initAppServer appServerHost (default): "+appServerHost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes to this context's own preferences, whereas the init methods read the primary
	 * package's; the two meet only when this runs in that package.
	 */
	public static void saveProvisioningServer(Context context, String host) {
		SecureSharedPreferences ssp = new SecureSharedPreferences(context, "server_config", Context.MODE_WORLD_READABLE);
		ssp.edit().putString("provisioning_server", host).commit();
	}
	
	/**
	 * Saves the host and then re-runs initAppServer so ServerUrls is rebuilt from the stored
	 * value.
	 */
	public static void saveAppServer(Context context, String host) {
			SecureSharedPreferences ssp = new SecureSharedPreferences(context, "server_config", Context.MODE_WORLD_READABLE);
			ssp.edit().putString("app_server", host).commit();
			
			initAppServer(context);
	}
	
	public static String getAppServer(Context context) {
		SecureSharedPreferences ssp = new SecureSharedPreferences(context, "server_config", Context.MODE_WORLD_READABLE);
		return ssp.getString("app_server", null);
	}
	
	/**
	 * Only the stored key is removed; ServiceSettings.apiHost keeps its value until the next
	 * initProvisioningServer.
	 */
	public static void clearProvisioningServer(Context context) {
		SecureSharedPreferences ssp = new SecureSharedPreferences(context, "server_config", Context.MODE_WORLD_READABLE);
		ssp.edit().remove("provisioning_server").commit();
	}
}
