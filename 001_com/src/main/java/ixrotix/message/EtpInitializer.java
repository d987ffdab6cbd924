package ixrotix.message;

import android.util.Base64;

import ixrotix.ics.IcsParseException;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backend response addressed to this device. An encrypted one is the JSON
 * {"key": Base64(RSA/ECB/PKCS1Padding(aesKey)), "data": Base64(iv(16) || AES/CBC/PKCS5Padding(json))},
 * the AES key sealed with the device's public key; any other JSON object is taken as it is.
 */
public class EtpInitializer {
    private final JSONObject json;

    private EtpInitializer(JSONObject json) {
        this.json = json;
    }

    public static EtpInitializer parse(String messageName, String body, RSAPrivateKey privateKey) throws IcsParseException {
        try {
            JSONObject message = new JSONObject(body);
            if (!message.has("key") || !message.has("data")) {
                return new EtpInitializer(message);
            }
            if (privateKey == null) throw new IcsParseException(messageName + ": no device key to open it");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] aesKey = rsa.doFinal(Base64.decode(message.getString("key"), Base64.DEFAULT));
            byte[] data = Base64.decode(message.getString("data"), Base64.DEFAULT);
            if (data.length <= 16) throw new IcsParseException(messageName + ": data too short");
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
            return new EtpInitializer(new JSONObject(new String(aes.doFinal(data, 16, data.length - 16), "UTF-8")));
        } catch (JSONException e) {
            throw new IcsParseException(messageName + ": " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IcsParseException(messageName + ": cannot decrypt: " + e.getMessage());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IcsParseException(messageName + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new IcsParseException(messageName + ": bad Base64");
        }
    }

    public JSONObject getJson() {
        return json;
    }
}
