/*
 * One static call encrypts a whole body in a single doFinal. The same array serves as both key and
 * IV, so it must be 16 bytes long.
 */
package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body for the app's servers: AES/CBC/PKCS5Padding with the 16-byte key, which
 * is also the IV.
 */
public class PayloadEncryptor {

    public static byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // PKCS5 padding always adds bytes, up to the next multiple of 16: 20 bytes give 32, and 32
        // give 48.
        return cipher.doFinal(plain);
    }
}
