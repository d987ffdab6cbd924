/*
 * Derives a key with HMAC keyed by the password. The first round is the MAC of the salt. Each
 * later round MACs the previous round's output and XORs it into the result. That makes
 * iterations+1 MAC computations, and the output is one MAC long.
 */
package ixrotix.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2Util {
    private static String algorithmName = "PBKDF2";

    public static byte[] pbkdf2(byte[] password, byte[] salt, int iterations) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance("HMAC/SHA256");
            SecretKeySpec key = new SecretKeySpec(password, "HMAC/SHA256");
            mac.init(key);
            result = mac.doFinal(salt);  // First iteration

            byte[] last_round = result.clone();

            for (int i = 0; i < iterations; i++) {
                mac = Mac.getInstance("HMAC/SHA256");
                mac.init(key);
                last_round = mac.doFinal(last_round);
                result = xorBytes(result, last_round);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // If an exception is caught before the first round finishes, result is still null and null
        // is returned.
        return result;
    }

    /**
     * Changes by1 in place and returns it. If the arrays differ in length, by1 comes back
     * unchanged.
     */
    private static byte[] xorBytes(byte[] by1, byte[] by2) {
        final int length = by1.length;

        if (length == by2.length) {
            for (int i = 0; i < length; i++) {
                by1[i] = (byte) (by1[i] ^ by2[i]);
            }
        }
        return by1;
    }
}
