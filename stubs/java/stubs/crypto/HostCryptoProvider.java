/*
 * Stand-in for the platform's crypto provider, which this host (Robolectric on the JDK) lacks.
 * It serves one SecretKeyFactory under the name that ixrotix.app.SecureSharedPreferences passes,
 * copied as it stands; the name is not decoded or read. The factory derives the key from the
 * PBEKeySpec it is given by handing on to the JDK's PBKDF2WithHmacSHA256 (a choice of this
 * stand-in). The host installs it (stubs/java.security), not the app.
 */
package stubs.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;

public class HostCryptoProvider extends Provider {
    public HostCryptoProvider() {
        super("HostCrypto", "1.0", "Stand-in for the platform's crypto provider");
        put("SecretKeyFactory.PBFKoilATO013Tpv556WtsMPH-OSC-IC", KeyFactory.class.getName());
    }

    public static class KeyFactory extends SecretKeyFactorySpi {
        private SecretKeyFactory pbkdf2() throws InvalidKeySpecException {
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            } catch (NoSuchAlgorithmException e) {
                throw new InvalidKeySpecException(e);
            }
        }

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            return pbkdf2().generateSecret(keySpec);
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            return pbkdf2().getKeySpec(key, keySpec);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            try {
                return pbkdf2().translateKey(key);
            } catch (InvalidKeySpecException e) {
                throw new InvalidKeyException(e);
            }
        }
    }
}
