package ixrotix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import ixrotix.ics.CryptoUtil;
import ixrotix.ics.IcsParseException;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A backend answer sealed for the device's key pair, as activation stores and reads it. */
@RunWith(RobolectricTestRunner.class)
public class EtpInitializerTest {
    private static String seal(RSAPublicKey devicePublicKey, String json) throws Exception {
        byte[] aesKey = new byte[16];
        byte[] iv = new byte[16];
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] body = aes.doFinal(json.getBytes("UTF-8"));
        byte[] data = new byte[16 + body.length];
        System.arraycopy(body, 0, data, 16, body.length);
        return new JSONObject()
                .put("key", Base64.encodeToString(CryptoUtil.encrypt(devicePublicKey, aesKey), Base64.NO_WRAP))
                .put("data", Base64.encodeToString(data, Base64.NO_WRAP)).toString();
    }

    @Test
    public void sealedAnswerOpensWithTheStoredPrivateKey() throws Exception {
        KeyPair pair = CryptoUtil.generateKeyPair();
        // the keys travel as text: the public one to the server, the private one into settings
        RSAPublicKey sent = CryptoUtil.parsePublicKey(CryptoUtil.encodePublicKey((RSAPublicKey) pair.getPublic()));
        RSAPrivateKey stored = CryptoUtil.parsePrivateKey(CryptoUtil.encodePrivateKey((RSAPrivateKey) pair.getPrivate()));

        String answer = seal(sent, "{\"xmpp_host\":\"xmpp.corp.example\",\"xmpp_port\":5222}");
        JSONObject json = EtpInitializer.parse("validate_phone", answer, stored).getJson();
        assertEquals("xmpp.corp.example", json.getString("xmpp_host"));
        assertEquals(5222, json.getInt("xmpp_port"));
    }

    @Test
    public void answerSealedForAnotherDeviceIsRefused() throws Exception {
        String answer = seal((RSAPublicKey) CryptoUtil.generateKeyPair().getPublic(), "{}");
        try {
            EtpInitializer.parse("validate_phone", answer, (RSAPrivateKey) CryptoUtil.generateKeyPair().getPrivate());
            fail();
        } catch (IcsParseException expected) {
        }
    }
}
