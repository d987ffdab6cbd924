package ixrotix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Posts to the backend: the body arrives as sent, and an encrypted one opens with the device key. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    HttpServer server;
    String received;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            received = body.toString("UTF-8");
            byte[] answer = "{\"ok\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/activate";
    }

    @Test
    public void jsonPostIsAnsweredWithReadableBody() throws Exception {
        HttpResponse response = HttpUtil.postJsonWithTimeouts(url(), new JSONObject().put("uuid", "u1"), 5000, 5000);
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("{\"ok\":true}", EntityUtils.toString(response.getEntity()));
        assertEquals("u1", new JSONObject(received).getString("uuid"));
    }

    @Test
    public void encryptedPostOpensWithTheDeviceKey() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        HttpUtil.postEncryptedWithTimeouts(url(), new JSONObject().put("last_activated", 42), key, "u1", 5000, 5000);
        JSONObject body = new JSONObject(received);
        assertEquals("u1", body.getString("uuid"));
        byte[] data = Base64.decode(body.getString("data"), Base64.DEFAULT);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        assertEquals(42, new JSONObject(new String(aes.doFinal(data, 16, data.length - 16), "UTF-8")).getInt("last_activated"));
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        server.stop(0);
        assertNull(HttpUtil.postJsonWithTimeouts(url(), new JSONObject(), 2000, 2000));
    }
}
