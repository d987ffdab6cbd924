package ixrotix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import ixrotix.io.StreamUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls to the app's backend: JSON posts (the response is buffered, so callers read it after
 * the connection is released) and file downloads. A failed connection gives null or false.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int DEFAULT_TIMEOUT = 60000;

    private static HttpURLConnection open(String url, int connectTimeout, int socketTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(socketTimeout);
        return connection;
    }

    public static HttpResponse postJson(String url, JSONObject json) {
        return postJsonWithTimeouts(url, json, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static HttpResponse postJsonWithTimeouts(String url, JSONObject json, int connectTimeout, int socketTimeout) {
        try {
            HttpURLConnection connection = open(url, connectTimeout, socketTimeout);
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.toString().getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // the body is buffered, so it stays readable after the connection is released
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
                response.setEntity(new ByteArrayEntity(in == null ? new byte[0] : StreamUtils.readBytes(in), ContentType.APPLICATION_JSON));
                return response;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            EtpLog.warnWithThrowable(TAG, "post failed: " + url, e);
            return null;
        } catch (IllegalArgumentException e) {
            EtpLog.warnWithThrowable(TAG, "bad url: " + url, e);
            return null;
        }
    }

    /**
     * Posts {"uuid": uuid, "data": Base64(iv || AES/CBC/PKCS5Padding(data))}, the data encrypted
     * with the device's AES key and a random 16-byte IV.
     */
    public static HttpResponse postEncryptedWithTimeouts(String url, JSONObject data, byte[] aesKey, String uuid,
            int connectTimeout, int socketTimeout) {
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", uuid);
            body.put("data", Base64.encodeToString(encrypt(aesKey, data.toString().getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (JSONException e) {
            EtpLog.warnWithThrowable(TAG, "cannot build encrypted post", e);
            return null;
        } catch (GeneralSecurityException e) {
            EtpLog.warnWithThrowable(TAG, "cannot encrypt post", e);
            return null;
        } catch (IOException e) {
            return null;
        }
        return postJsonWithTimeouts(url, body, connectTimeout, socketTimeout);
    }

    static byte[] encrypt(byte[] aesKey, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    /** Downloads url to storageDir/ixrotix_apps/fileName; true when the whole body was written. */
    public static boolean downloadFile(Context context, String url, String fileName, String storageDir) {
        File dir = new File(storageDir, "ixrotix_apps");
        if (!dir.exists() && !dir.mkdirs()) {
            EtpLog.warn(TAG, "cannot create " + dir);
            return false;
        }
        try {
            return download(url, new FileOutputStream(new File(dir, fileName)));
        } catch (IOException e) {
            EtpLog.warnWithThrowable(TAG, "download failed: " + url, e);
            return false;
        }
    }

    /** Downloads url into the app's private file fileName on a worker thread, then reports on the main thread. */
    public static void downloadFileAsync(final Context context, final String url, final String fileName,
            final DownloadCallback callback) {
        new Thread("HttpUtil.download") {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = download(url, context.openFileOutput(fileName, Context.MODE_PRIVATE));
                } catch (IOException e) {
                    EtpLog.warnWithThrowable(TAG, "download failed: " + url, e);
                    ok = false;
                }
                final boolean success = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (callback == null) return;
                        if (success) callback.onSuccess();
                        else callback.onFailure();
                    }
                });
            }
        }.start();
    }

    private static boolean download(String url, OutputStream out) throws IOException {
        try {
            HttpURLConnection connection = open(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
            try {
                if (connection.getResponseCode() != 200) {
                    EtpLog.warn(TAG, "download " + url + ": " + connection.getResponseCode());
                    return false;
                }
                InputStream in = connection.getInputStream();
                StreamUtils.copy(in, out);
                in.close();
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IllegalArgumentException e) {
            EtpLog.warnWithThrowable(TAG, "bad url: " + url, e);
            return false;
        } finally {
            out.close();
        }
    }
}
