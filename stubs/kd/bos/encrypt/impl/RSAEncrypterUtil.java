// Stand-in for the platform's RSAEncrypterUtil: RSA key pairs and keys from Base64 text, via java.security.
package kd.bos.encrypt.impl;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class RSAEncrypterUtil {
    public static KeyPair genKeyPair(int keyLength) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keyLength);
        return generator.generateKeyPair();
    }

    /** Private key from Base64 PKCS#8 text. */
    public static PrivateKey getPrivateKey(String base64Key) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
    }
}
