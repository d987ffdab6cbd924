package com.ixrotix.app.email.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import ixrotix.util.EtpLog;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.Service;
import jakarta.mail.Session;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.net.ssl.SSLException;

/**
 * The account check that activation binds: it logs in to the incoming store (IMAP or POP3) and
 * the outgoing server (SMTP) that the URIs name (scheme[+ssl+|+tls+][trustallcerts]://user:password@host:port)
 * and answers a code for each: -1 success, 0 unspecified, 1 I/O, 4 security (certificate),
 * 5 authentication failed.
 */
public class AccountCheckingService extends android.app.Service {
    private static final String TAG = "AccountCheckingService";

    private final AccountCheckingServiceStub binder = new AccountCheckingServiceStub() {
        public Bundle validateSettings(String storeUri, String senderUri) {
            Bundle result = new Bundle();
            result.putInt("validate_result_code_incoming", check(storeUri, true));
            result.putInt("validate_result_code_outgoing", check(senderUri, false));
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Logs in to the server the URI names; the store when incoming, else the transport. */
    static int check(String uriString, boolean incoming) {
        Uri uri = Uri.parse(uriString);
        String[] scheme = uri.getScheme().split("\\+", -1);
        boolean ssl = scheme.length > 1 && scheme[1].equals("ssl");
        boolean tls = scheme.length > 1 && scheme[1].equals("tls");
        String protocol = scheme[0] + (ssl ? "s" : "");
        Properties props = new Properties();
        props.put("mail." + protocol + ".connectiontimeout", "30000");
        props.put("mail." + protocol + ".timeout", "30000");
        if (tls) {
            props.put("mail." + protocol + ".starttls.enable", "true");
            props.put("mail." + protocol + ".starttls.required", "true");
        }
        if (scheme.length > 2 && scheme[2].equals("trustallcerts")) {
            props.put("mail." + protocol + ".ssl.trust", "*");
        }
        String userInfo = uri.getUserInfo();
        int colon = userInfo == null ? -1 : userInfo.indexOf(':');
        String user = colon < 0 ? userInfo : userInfo.substring(0, colon);
        String password = colon < 0 ? null : userInfo.substring(colon + 1);
        if (!incoming) {
            props.put("mail." + protocol + ".auth", String.valueOf(user != null && user.length() > 0));
        }
        try {
            Session session = Session.getInstance(props);
            Service service = incoming ? session.getStore(protocol) : session.getTransport(protocol);
            service.connect(uri.getHost(), uri.getPort(), user, password);
            service.close();
            return -1;
        } catch (AuthenticationFailedException e) {
            EtpLog.warn(TAG, protocol + " login refused: " + e.getMessage());
            return 5;
        } catch (MessagingException e) {
            EtpLog.warn(TAG, protocol + " check failed: " + e);
            Throwable cause = e.getCause();
            if (cause instanceof SSLException || cause instanceof GeneralSecurityException) {
                return 4;
            }
            if (cause instanceof IOException) {
                return 1;
            }
            return 0;
        }
    }
}
