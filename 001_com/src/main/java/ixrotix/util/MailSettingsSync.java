/*
 * Builds mail server URIs from account settings and uploads a domain's POP3 or IMAP setup to the
 * server. buildUri relies on applySecurityScheme to fold the security code into the URI scheme.
 * updatePop3Info and updateImapInfo each flatten an EmailAccount's incoming and SMTP settings into
 * one JSON body posted to the same save-domain URL, with domain_type telling the two apart. Upload
 * results are only logged and never returned to the caller.
 */
package ixrotix.util;

import com.ixrotix.service.config.ServerUrls;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MailSettingsSync {

	/**
	 * Trims username and host, turns authPrefix into the path by adding a leading slash, and
	 * returns null if java.net.URI rejects the parts; ("imap", 2, "u", "p", "h", null, 993) gives
	 * "imap+tls+://u:p@h:993".
	 */
	public static String buildUri(String scheme, int securityType, String username, String password, String host, String authPrefix, int port) {
		
		// A null username becomes empty, so userInfo still reads ":" followed by the password.
		if (username == null) username = "";
		else username = username.trim();
		
		if (host != null) {
			host = host.trim();
		}
		
		if (authPrefix != null) {
			authPrefix = "/" + authPrefix;
		}
		
		String userInfo = username + ":" + password;
		
		String scheme2 = applySecurityScheme(scheme, securityType);
		
		URI uri = null;
		
		try {
			// This URI constructor percent-encodes characters not legal in user info, such as
			// spaces, instead of rejecting them.
			uri = new URI(scheme2, userInfo, host, port, authPrefix, null, null);
		} catch (URISyntaxException ex) {
			return null;
		}
		
		return uri.toString();
	}
	
	/**
	 * Appends a suffix to the scheme by security code; ("pop3", 9) gives "pop3+ssl+trustallcerts",
	 * and code 0 returns the scheme unchanged.
	 */
	public static String applySecurityScheme(String scheme, int securityType) {
		/*
		 * Security types:
		 * 1 - SSL
		 * 2 - TLS
		 * 9 - SSL, accept all certificates
		 * 10 - TLS, accept all certificates
		 * any other - none
		 */
		String security = "";
		switch (securityType) {
			case 1: security = "+ssl+"; break;
			case 2: security = "+tls+"; break;
			case 9: security = "+ssl+trustallcerts"; break;
			case 10: security = "+tls+trustallcerts"; break;
		}
	
		return scheme + security;
	}
	
	/**
	 * account.pop3Config and its smtpSettings must be non-null, since their fields are read
	 * directly; whatever body comes back is logged, whatever its status.
	 */
	public static void updatePop3Info(final EmailAccount account) {
		
		Pop3Config pop3_config = account.pop3Config;
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("domain", ExchangeUtil.getDomainFromEmail(account.username));
			
			postVars.put("pop3_server", pop3_config.server);
			postVars.put("pop3_port", pop3_config.port);
			postVars.put("pop3_security_type", pop3_config.securityType);
			postVars.put("pop3_delete_email", pop3_config.deleteFromServer);
			postVars.put("smtp_server", pop3_config.smtpSettings.serverHost);
			postVars.put("smtp_port", pop3_config.smtpSettings.port);
			postVars.put("smtp_security_type", pop3_config.smtpSettings.securityType);
			postVars.put("smtp_require_signin", pop3_config.smtpSettings.useSsl);
			postVars.put("domain_type", EmailSetup.hostTypeToInt(HostType.POP3));
			
			EtpLog.info("EtpPop3Util", "updatePop3Info");
			EtpLog.info("EtpPop3Util", postVars.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// save to server
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.saveDomainUrl, postVars, 60000, 60000);
		
		// A null response leaves entity null, so the logging block below is skipped.
		HttpEntity entity = null;
		if (resp != null) {
			entity = resp.getEntity();
		}
		
		if (entity != null) {
			try {
				String s = EntityUtils.toString(entity);
				EtpLog.info("EtpPop3Util", s);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
/**
 * Same flow as updatePop3Info, but sends the IMAP fields, including imap_path_prefix, with the
 * IMAP domain_type.
 */
public static void updateImapInfo(final EmailAccount account) {
		
		ImapSettings mImapSettings = account.imapConfig;
		
		JSONObject postVars = new JSONObject();
		
		try {
			postVars.put("domain", ExchangeUtil.getDomainFromEmail(account.username));
			
			postVars.put("imap_server", mImapSettings.server);
			postVars.put("imap_port", mImapSettings.port);
			postVars.put("imap_security_type", mImapSettings.securityType);
			postVars.put("imap_path_prefix", mImapSettings.pathPrefix);
			postVars.put("smtp_server", mImapSettings.smtpSettings.serverHost);
			postVars.put("smtp_port", mImapSettings.smtpSettings.port);
			postVars.put("smtp_security_type", mImapSettings.smtpSettings.securityType);
			postVars.put("smtp_require_signin", mImapSettings.smtpSettings.useSsl);
			postVars.put("domain_type", EmailSetup.hostTypeToInt(HostType.IMAP));
			
			EtpLog.info("EtpPop3Util", "updateImapInfo");
			EtpLog.info("EtpPop3Util", postVars.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// save to server
		HttpResponse resp = HttpUtil.postJsonWithTimeouts(ServerUrls.saveDomainUrl, postVars, 60000, 60000);
		
		HttpEntity entity = null;
		if (resp != null) {
			entity = resp.getEntity();
		}
		
		if (entity != null) {
			try {
				String s = EntityUtils.toString(entity);
				EtpLog.info("EtpPop3Util", s);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
}
