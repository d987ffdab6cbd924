/*
 * Talks to two kinds of server. The static helpers post JSON to configured service URLs through
 * HttpUtil.postJsonWithTimeouts with 60-second timeouts, parse the reply, and return -1, "" or
 * null on failure instead of throwing. The instance methods talk to an Exchange ActiveSync
 * endpoint: each builds its own HttpClient over a new connection manager, sends an OPTIONS
 * request, and validateAccount then sends a FolderSync POST. validateAccount also changes the
 * ExchangeConfig it is given and checks it against the server-side list from fetchExchangeConfigs.
 * The Lotus helpers split a "host:port/path" string into separate fields.
 */
package ixrotix.util;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixrotix.service.config.ServerUrls;

public class ExchangeUtil {
	/**
	 * Posts {"uid": uid} and returns the "status" integer from the reply body. It returns -1 when
	 * building the JSON fails, no response comes back, there is no entity, or the body has no
	 * parseable "status". The HTTP status code is not checked, so an error reply whose body holds
	 * a "status" field is still returned.
	 */
	public static int getAccountStatus(String uid) {
		HttpResponse holder = null;

		int status = -1;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			holder = HttpUtil.postJsonWithTimeouts(ServerUrls.exchangeStatusUrl, jsonObj, 60000, 60000);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (holder != null) {
			HttpEntity entity = holder.getEntity();
			if (entity != null) {
				String json_str;
				try {
					json_str = EntityUtils.toString(entity);

					EtpLog.infoIfEnabled("EtpExchangeUtil", "json_str:" + json_str);

					JSONObject obj = new JSONObject(json_str);
					status = obj.getInt("status");
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * Sends every connection field, password included, to the provisioning URL. It returns
	 * "exchange_provision_id", or "" on any failure. As a side effect it sets easProtocolVersion
	 * from the reply, but only after the provision id has been read.
	 */
	public static String provisionAccount(ExchangeConfig exchangeConfig) {
		HttpResponse holder = null;

		String exchange_provision_id = "";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("email", exchangeConfig.emailAddress);
			jsonObj.put("exchange_domain", exchangeConfig.exchangeDomain);
			jsonObj.put("exchange_domains", exchangeConfig.exchangeDomains);
			jsonObj.put("exchange_user", exchangeConfig.exchangeUser);
			jsonObj.put("exchange_password", exchangeConfig.exchangePassword);
			jsonObj.put("exchange_host", exchangeConfig.exchangeHost);
			jsonObj.put("device_id", exchangeConfig.deviceId);
			jsonObj.put("device_type", exchangeConfig.deviceType);
			jsonObj.put("use_ssl", exchangeConfig.useSsl);
			jsonObj.put("accept_all_ssl_certs", exchangeConfig.acceptAllSslCerts);

			holder = HttpUtil.postJsonWithTimeouts(ServerUrls.exchangeProvisionUrl, jsonObj, 60000, 60000);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		if (holder != null) {
			HttpEntity entity = holder.getEntity();
			if (entity != null) {
				String json_str;
				try {
					json_str = EntityUtils.toString(entity);

					EtpLog.infoIfEnabled("EtpExchangeUtil", "json_str:" + json_str);

					JSONObject obj;
					obj = new JSONObject(json_str);

					exchange_provision_id = obj.getString("exchange_provision_id");
					// optString with a null default means a reply without "eas_protocol_version"
					// overwrites any earlier value with null.
					exchangeConfig.easProtocolVersion = obj.optString("eas_protocol_version", null);
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return exchange_provision_id;
	}

	/**
	 * Parses the body only for HTTP 200 replies. Each element of "exchange_configs" gets the eight
	 * top-level settings copied into it. If any of those keys is missing, getX throws and the
	 * whole call returns null. An empty "exchange_configs" yields an empty array rather than null,
	 * and validateAccount treats the two cases differently.
	 */
	public static JSONArray fetchExchangeConfigs(String email, String package_name) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("email", email);
			jsonObj.put("installer_pkg_name", package_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a put above failed, the request is still sent with whatever keys were set.
		HttpResponse request = HttpUtil.postJsonWithTimeouts(ServerUrls.domainConfigUrl, jsonObj, 60000, 60000);
		if (null != request && HttpURLConnection.HTTP_OK == request.getStatusLine().getStatusCode()) {
			HttpEntity entity = request.getEntity();
			if (entity != null) {
				String json_str;
				try {
					json_str = EntityUtils.toString(entity);

					EtpLog.info("EtpExchangeUtil", json_str);

					JSONArray exchange_configs_array = new JSONArray();

					JSONObject obj;
					JSONObject parent_obj = new JSONObject(json_str);
					JSONArray jsonArray = parent_obj.getJSONArray("exchange_configs");
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = jsonArray.getJSONObject(i);
						// Every element gets the same values. For example, top-level
						// "sync_window": 3 ends up as "sync_window": 3 in each config object.
						obj.put("sync_tasks", parent_obj.getBoolean("sync_tasks"));
						obj.put("public_key", parent_obj.getString("public_key"));
						obj.put("sync_calendar", parent_obj.getBoolean("sync_calendar"));
						obj.put("check_frequency", parent_obj.getInt("check_frequency"));
						obj.put("sync_contacts", parent_obj.getBoolean("sync_contacts"));
						obj.put("notification_enabled", parent_obj.getBoolean("notification_enabled"));
						obj.put("sync_window", parent_obj.getInt("sync_window"));
						obj.put("default_account", parent_obj.getBoolean("default_account"));

						exchange_configs_array.put(obj);
					}
					return exchange_configs_array;

				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Sets exchangeConfig.domain from the e-mail address as a side effect before posting. The
	 * reply body is only logged, so the caller learns nothing about success or failure.
	 */
	public static void updateExchangeInfo(ExchangeConfig exchangeConfig) {
		exchangeConfig.domain = getDomainFromEmail(exchangeConfig.emailAddress);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("domain", exchangeConfig.domain);
			jsonObj.put("ssl_required", exchangeConfig.useSsl);
			jsonObj.put("accept_all_ssl_certs", exchangeConfig.acceptAllSslCerts);
			jsonObj.put("exchange_domain", exchangeConfig.exchangeDomain);
			jsonObj.put("exchange_host", exchangeConfig.exchangeHost);
			jsonObj.put("domain_type", EmailSetup.hostTypeToInt(HostType.EXCHANGE));

			EtpLog.info("EtpExchangeUtil", "updateExchangeInfo");
			EtpLog.info("EtpExchangeUtil", jsonObj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The post is sent even if a put above failed, carrying only the keys set before the
		// failure.
		HttpResponse holder = HttpUtil.postJsonWithTimeouts(ServerUrls.saveDomainUrl, jsonObj, 60000, 60000);

		HttpEntity entity = null;
		if (null != holder) {
			entity = holder.getEntity();
		}
		if (entity != null) {
			try {
				EtpLog.info("EtpExchangeUtil", EntityUtils.toString(entity));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Like updateExchangeInfo, but it splits exchangeHost into host, port and path and sends
	 * exchange_domain empty. For "mail.example.com:8443/traveler" it sends host
	 * "mail.example.com", port 8443 and path "traveler".
	 */
	public static void updateLotusInfo(ExchangeConfig exchangeConfig) {
		exchangeConfig.domain = getDomainFromEmail(exchangeConfig.emailAddress);
		JSONObject jsonObj = new JSONObject();
		try {
			EtpLog.info("EtpExchangeUtil", "mExchangeHostInfo.exchangeHost: " + exchangeConfig.exchangeHost);

			jsonObj.put("domain", exchangeConfig.domain);
			jsonObj.put("ssl_required", exchangeConfig.useSsl);
			jsonObj.put("accept_all_ssl_certs", exchangeConfig.acceptAllSslCerts);
			jsonObj.put("exchange_domain", "");
			jsonObj.put("exchange_host", getExchangeHost(exchangeConfig.exchangeHost));
			jsonObj.put("exchange_port", getPort(exchangeConfig.exchangeHost, exchangeConfig.useSsl));
			jsonObj.put("exchange_path", getExchangePath(exchangeConfig.exchangeHost));
			jsonObj.put("domain_type", EmailSetup.hostTypeToInt(HostType.LOTUS_TRAVELER));

			EtpLog.info("EtpExchangeUtil", "updateLotusInfo");
			EtpLog.info("EtpExchangeUtil", jsonObj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpResponse holder = HttpUtil.postJsonWithTimeouts(ServerUrls.saveDomainUrl, jsonObj, 60000, 60000);

		HttpEntity entity = null;
		if (null != holder) {
			entity = holder.getEntity();
		}
		if (entity != null) {
			try {
				EtpLog.info("EtpExchangeUtil", EntityUtils.toString(entity));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The host ends at the first '/' or the first ':', whichever comes earlier. Trace for
	 * "mail.example.com:8443/x": ':' is at 16 and '/' at 21, so min gives 16 and the result is
	 * "mail.example.com". A string with neither character is returned whole.
	 */
	private static String getExchangeHost(String exchangeHost) {
		int iEndIndexOfDomain = exchangeHost.length();
		iEndIndexOfDomain = exchangeHost.contains("/") ? exchangeHost.indexOf("/") : iEndIndexOfDomain;
		iEndIndexOfDomain = exchangeHost.contains(":") ? Math.min(exchangeHost.indexOf(":"), iEndIndexOfDomain) : iEndIndexOfDomain;

		return exchangeHost.substring(0, iEndIndexOfDomain);
	}

	/**
	 * Returns everything after the first '/', which for "h:80/a/b" is "a/b". Without a '/' it
	 * returns "".
	 */
	private static String getExchangePath(String exchangeHost) {
		return exchangeHost.contains("/") ? exchangeHost.substring(exchangeHost.indexOf("/") + 1) : "";
	}

	/**
	 * Reads the digits between the first ':' and the next '/'. For "h:8443/x" that is "8443". An
	 * empty port ("h:/x"), a non-numeric port, or no ':' at all falls back to 443 when SSL is used
	 * and 80 otherwise. A ':' that appears only in the path, as in "h/a:b", reads "b", fails to
	 * parse and also falls back.
	 */
	private static int getPort(String exchangeHost, boolean isUseSsl) {
		int port = 0;
		if (exchangeHost.contains(":")) {
			int iBeginIndexOfPort = exchangeHost.indexOf(":");
			int iEndIndexOfPort = exchangeHost.length();

			// The end is the first '/' after the colon, or the end of the string, so "h:8443"
			// reads "8443".
			iEndIndexOfPort = exchangeHost.indexOf("/", iBeginIndexOfPort) >= 0 ? exchangeHost.indexOf("/", iBeginIndexOfPort) : iEndIndexOfPort;

			String portNumber = exchangeHost.substring(iBeginIndexOfPort + 1, iEndIndexOfPort);
			if (portNumber.equals("")) {
				portNumber = isUseSsl ? "443" : "80";
			}

			EtpLog.info("EtpExchangeUtil", "getPort: " + portNumber);

			try {
				port = Integer.parseInt(portNumber);
			} catch (NumberFormatException e) {
				port = isUseSsl ? 443 : 80;
			}
		} else {
			port = isUseSsl ? 443 : 80;
		}
		return port;
	}

	// Other input parameters for the connection
	private static final int COMMAND_TIMEOUT = 30000;

	/**
	 * addPolicyKey is true only for the FolderSync POST, which then carries policy key "0". The
	 * User-Agent is the device type with "/0.3" appended.
	 */
	private void setRequestHeaders(HttpRequestBase method, boolean addPolicyKey, String authString, String protocolVersion,
			String deviceType) {
		method.setHeader("Authorization", authString);
		method.setHeader("MS-ASProtocolVersion", protocolVersion);
		method.setHeader("Connection", "keep-alive");
		method.setHeader("User-Agent", deviceType + "/0.3");
		if (addPolicyKey) {
			method.setHeader("X-MS-PolicyKey", "0");
		}
	}

	/**
	 * Each call builds a fresh pool with three schemes: plain "http" on 80, "https" through the
	 * default pinned factory, and "httpts" through a separately built pinned factory. The caller
	 * owns the pool and must shut it down, which both callers do in finally.
	 */
	private ClientConnectionManager createConnectionManager() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The "httpts" scheme is used for accounts that accept all SSL certificates.
		schemeRegistry.register(new Scheme("https", PinnedSocketFactory.getDefaultInstance(), 443));
		// The factory built from getSslSocketFactory(true) with allowAllVerifier backs the httpts
		// scheme. validateAccount selects that scheme only when acceptAllSslCerts is set.
		PinnedSocketFactory pinnedSocketFactory = new PinnedSocketFactory(
				SslSocketFactories.getSslSocketFactory(true));
		pinnedSocketFactory.setHostnameVerifier(PinnedSocketFactory.allowAllVerifier);
		schemeRegistry.register(new Scheme("httpts", pinnedSocketFactory, 443));

		HttpParams params = new BasicHttpParams();
		// Allows at most 25 connections in total, capped at 8 per route by ExchangeConnPerRoute.
		params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 25);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ExchangeConnPerRoute(this));
		return new ThreadSafeClientConnManager(params, schemeRegistry);
	}

	/**
	 * The timeout argument sets only the socket read timeout; the connect timeout is fixed at
	 * COMMAND_TIMEOUT.
	 */
	private HttpClient createHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, COMMAND_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		return new DefaultHttpClient(createConnectionManager(), params);
	}

	/**
	 * Picks from the comma-separated version header. For "2.5,12.0,14.0" it returns "12.0". It
	 * throws EasException(9) when no listed value matches.
	 */
	private String parseEasVersion(Header header) throws EasException {
		// Only the EAS versions 2.5, 12.0 and 12.1 are supported.
		String easSupportVersions = header.getValue();
		String[] values = easSupportVersions.split(",");
		String easPreferedSupportVersion = null;
		for (String v: values) {
			// Matching is exact, so an entry with surrounding spaces such as " 12.0" is not
			// accepted.
			if (v.equals("2.5") || v.equals("12.0") || v.equals("12.1")) {
				easPreferedSupportVersion = v; // the last supported version in the list wins
			}
		}
		if (easPreferedSupportVersion == null) {
			EtpLog.warn("EtpExchangeUtil", "No supported EAS versions: " + easSupportVersions);
			throw new EasException(9);
		}
		return easPreferedSupportVersion;
	}

	/**
	 * Sends a single OPTIONS request. It returns false for a null config or for an IOException
	 * whose cause is not a CertificateException. Every other outcome returns true, because the
	 * response status is never read.
	 */
	public boolean testConnection(ExchangeConfig exchangeConfig) {
		if (exchangeConfig == null) {
			EtpLog.info("EtpExchangeUtil", "Exchange Host Info is empty");
			return false;
		}
		HttpClient client = createHttpClient(COMMAND_TIMEOUT);

		String userName = URLEncoder.encode(exchangeConfig.exchangeUser);

		String mEmailAuthString = "Basic "
				+ Base64.encodeToString((exchangeConfig.exchangeUser + ":" + exchangeConfig.exchangePassword).getBytes(),
						Base64.NO_WRAP);

		final String hostAddress = exchangeConfig.exchangeHost + "/Microsoft-Server-ActiveSync";
		String userInfo = "&User=" + userName + "&DeviceId=" + exchangeConfig.deviceId + "&DeviceType=" + exchangeConfig.deviceType;
		// The scheme is always "https", whatever useSsl and acceptAllSslCerts hold.
		String httpOptionUrl = "https" + "://" + hostAddress + "?Cmd=OPTIONS" + userInfo;
		HttpOptions httpOption = new HttpOptions(URI.create(httpOptionUrl));
		this.setRequestHeaders(httpOption, false, mEmailAuthString, exchangeConfig.easProtocolVersion, exchangeConfig.deviceType);

		try {
			client.execute(httpOption);
		} catch (IOException e) {
			Throwable cause = e.getCause();
			// An IOException caused by a CertificateException skips this return and reaches the
			// final return true.
			if(cause == null || !(cause instanceof CertificateException)) {
				return false;
			}
		} finally {
			// Shutting down releases the pool that createHttpClient built for this call.
			client.getConnectionManager().shutdown();
		}

		return true;
	}

	/**
	 * Returns normally when validation passes. Otherwise it throws CodedException for credential
	 * rejection or EasException with a numeric code. It may rewrite exchangeConfig.exchangeHost
	 * after a 451 redirect and always sets easProtocolVersion after a successful OPTIONS.
	 */
	public void validateAccount(ExchangeConfig exchangeConfig, String installerPkgName) throws EasException, CodedException {
		HttpClient client = createHttpClient(COMMAND_TIMEOUT);

		String userName = URLEncoder.encode(exchangeConfig.exchangeUser);

		String mEmailAuthString = "Basic "
				+ Base64.encodeToString((exchangeConfig.exchangeUser + ":" + exchangeConfig.exchangePassword).getBytes(),
						Base64.NO_WRAP);

		String httpType = "http";

		// useSsl false gives "http". useSsl true gives "httpts" when acceptAllSslCerts is set, and
		// "https" otherwise.
		if (exchangeConfig.useSsl) {
			// we supprot accept all ssl certificate, execute the request use httpts scheme
			// if accept_all_ssl_certs is set true
			httpType = exchangeConfig.acceptAllSslCerts ? "httpts" : "https";
		}

		String hostAddress = exchangeConfig.exchangeHost + "/Microsoft-Server-ActiveSync";
		String userInfo = "&User=" + userName + "&DeviceId=" + exchangeConfig.deviceId + "&DeviceType="
				+ exchangeConfig.deviceType;
		String httpOptionUrl = httpType + "://" + hostAddress + "?Cmd=OPTIONS" + userInfo;
		EtpLog.info("EtpExchangeUtil", "httpOptionUrl: " + httpOptionUrl);

		HttpOptions httpOption = new HttpOptions(URI.create(httpOptionUrl));
		this.setRequestHeaders(httpOption, false, mEmailAuthString, exchangeConfig.easProtocolVersion, exchangeConfig.deviceType);
		HttpResponse httpResponse = null;
		HttpClient client1 = null;
		try {
			httpResponse = client.execute(httpOption);

			int errorCode = httpResponse.getStatusLine().getStatusCode();
			// 451 - Redirect to a better server
			if (errorCode == 451) {
				EtpLog.warn("EtpExchangeUtil", "Redirect to a better server");
				Header locationHeader = httpResponse.getFirstHeader("X-MS-Location");
				if (locationHeader != null) {
					String easUrl = locationHeader.getValue();
					URI easUri = URI.create(easUrl);
					exchangeConfig.exchangeHost = easUri.getRawAuthority() != null ? easUri.getRawAuthority() : easUrl;
					// The first reply is drained so its pooled connection is released before the
					// same client sends the retry.
					if (httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
					hostAddress = exchangeConfig.exchangeHost + "/Microsoft-Server-ActiveSync";
					String httpOptionUrl1 = httpType + "://" + hostAddress + "?Cmd=OPTIONS" + userInfo;
					HttpOptions httpOption1 = new HttpOptions(URI.create(httpOptionUrl1));
					this.setRequestHeaders(httpOption1, false, mEmailAuthString, exchangeConfig.easProtocolVersion, exchangeConfig.deviceType);
					// Only one redirect is followed; a second 451 falls through to the default
					// case and throws EasException(1).
					httpResponse = client.execute(httpOption1);
					errorCode = httpResponse.getStatusLine().getStatusCode();
				} else {
					// Without a location header, go on as if the OPTIONS command succeeded
					errorCode = HttpURLConnection.HTTP_OK;
				}
			}
			// Maps the OPTIONS status: 200 continues to FolderSync, 401 and 403 throw
			// CodedException, and anything else throws EasException(1).
			switch(errorCode) {
				case HttpURLConnection.HTTP_OK:
					EtpLog.info("EtpExchangeUtil", "OPTIONS command success, try FolderSync now...");
					// Make sure we've got the right protocol version
					Header commandsHeader = httpResponse.getFirstHeader("MS-ASProtocolCommands");
					Header versionsHeader = httpResponse.getFirstHeader("ms-asprotocolversions");
					// Both the commands header and the versions header are required; a reply
					// missing either throws EasException(9).
					if ((commandsHeader == null) || (versionsHeader == null)) {
						EtpLog.warn("EtpExchangeUtil", "No support commands and versions");
						throw new EasException(9);
					}

					// Figure out a (mutually) supported EAS protocol version
					exchangeConfig.easProtocolVersion = parseEasVersion(versionsHeader);

					// hostAddress already reflects any redirect, so FolderSync goes to the same
					// server that answered OPTIONS.
					String httpFolderSyncUrl = httpType + "://" + hostAddress + "?Cmd=FolderSync" + userInfo;
					HttpPost httpPost = new HttpPost(httpFolderSyncUrl);
					this.setRequestHeaders(httpPost, true, mEmailAuthString, exchangeConfig.easProtocolVersion, exchangeConfig.deviceType);
					httpPost.setHeader("Content-Type", "application/vnd.ms-sync.wbxml");

					// The body is this fixed byte sequence, sent unchanged under the WBXML content
					// type; nothing from the config goes into it.
					byte[] requestByte = new byte[] {0x03, 0x01, 0x6a, 0x00, 0x00, 0x07, 0x56, 0x52, 0x03, 0x30, 0x00, 0x01, 0x01 };
					HttpEntity entity = new ByteArrayEntity(requestByte);
					httpPost.setEntity(entity);

					// A second client with its own pool sends the POST, and the finally block
					// shuts it down.
					client1 = createHttpClient(COMMAND_TIMEOUT);

					httpResponse = client1.execute(httpPost);

					int postErrorCode = httpResponse.getStatusLine().getStatusCode();

					// Maps the POST status: 404 throws EasException(9), 401 throws CodedException,
					// 403, 449 and 200 go on to the domain check, and anything else throws
					// EasException(0).
					if(postErrorCode == 404) {
						EtpLog.warn("EtpExchangeUtil", "No supported EAS version!");
						throw new EasException(9);
					} else if(postErrorCode == 401) {
						// authentication fails
						EtpLog.warn("EtpExchangeUtil", "Authentication failed! Maybe wrong username or password");
						throw new CodedException("Validation failed");
					}else if (postErrorCode == 403 // Forbidden
							 || postErrorCode == 449
							 || postErrorCode == 200) {
						JSONArray exchangeConfigArray = fetchExchangeConfigs(exchangeConfig.emailAddress, installerPkgName);
						// When the config fetch fails (null), the result is only logged and
						// validateAccount returns normally, so validation passes.
						if(exchangeConfigArray == null) {
							EtpLog.warn("EtpExchangeUtil", "Unspecifed error!" + postErrorCode);
						} else {
							int accountCount = exchangeConfigArray.length();
							// An empty config list skips the domain check, so validation passes.
							if(exchangeConfigArray.length() > 0) {
								try {
									ArrayList<String> serverAddresses = new ArrayList<String>();
									for(int i = 0; i < accountCount; i++) {
										JSONObject obj = exchangeConfigArray.getJSONObject(i);
										serverAddresses.add(getHostDomain(obj.getString("exchange_host")));
									}
									// Compares registrable-looking domains, not full hosts.
									// Account host "mail.example.com" matches a config host
									// "ex.example.com:443/x" because both reduce to "example.com".
									// No match throws EasException(123).
									if(!serverAddresses.contains(getHostDomain(exchangeConfig.exchangeHost))) {
										throw new EasException(123);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A config entry without a readable "exchange_host" turns into
									// EasException(0).
									throw new EasException(0);
								}
							}
						}
					} else {
						EtpLog.warn("EtpExchangeUtil", "Unspecifed error!" + postErrorCode);
						throw new EasException(0);
					}
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
				case HttpURLConnection.HTTP_FORBIDDEN:
					// authentication fails
					EtpLog.warn("EtpExchangeUtil", "Authentication failed! Maybe wrong username or password: " + errorCode);
					throw new CodedException("Validation failed");
				// This case also covers a second 451 after a redirect.
				default:
					EtpLog.warn("EtpExchangeUtil", "Validation failed, reporting I/O error: " + errorCode);
					throw new EasException(1);
			}
		} catch (IOException e) {
			// An I/O failure caused by a CertificateException becomes EasException(4); every other
			// I/O failure becomes EasException(1).
			Throwable cause = e.getCause();
			if(cause != null && cause instanceof CertificateException) {
				EtpLog.warn("EtpExchangeUtil", "CertificateException caught: " + e.getMessage());
				throw new EasException(4);
			} else {
				e.printStackTrace();
			}
			EtpLog.warn("EtpExchangeUtil", "IOException caught: " + e.getMessage());
			throw new EasException(1);
		} finally {
			// Runs on every exit path, including the thrown exceptions above, so neither pool
			// stays open.
			client.getConnectionManager().shutdown();
			if (client1 != null) {
				client1.getConnectionManager().shutdown();
			}
		}
	}

	/*
	 * get the domain part of a hostname: the last two labels of the host,
	 * without any path or port.
	 */
	private String getHostDomain(String hostName){
		// The path is cut only when a '/' is followed by a word character, so "h.example.com:443/"
		// with a trailing slash keeps its slash until the port step removes both.
		if(hostName.matches(".*/\\w.*")) {
			hostName = hostName.split("/")[0];
		}
		if(hostName.matches(".*:\\d+.*")) {
			hostName = hostName.split(":")[0];
		}
		// Trace for "mail.example.com": the last '.' is at 12, the '.' before it is at 4, so
		// substring(5) gives "example.com". With one dot or none, the inner lastIndexOf gives -1
		// and the whole name is returned.
		return hostName.substring(hostName.lastIndexOf(".", hostName.lastIndexOf(".")-1) + 1);
	}

	public static String getDomainFromEmail(String emailAddress) {
		String[] arrayString = emailAddress.split("@");
		if (arrayString.length > 1) {
			return arrayString[1];
		}
		return "";
	}

}
