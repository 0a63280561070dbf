/*
 * A single static method. Each round hashes the previous digest, so the key depends on both the
 * seed and the round count. The hex text is cut to its first 16 characters, which come from the
 * first 8 digest bytes.
 */
package crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the 16-character payload key from a seed: SHA-256 applied rounds times, as hex.
 */
public class KeyBuilder {

    public static String createKey(String seed, int rounds, String charsetName) throws UnsupportedEncodingException {
        try {
            byte[] data = seed.getBytes(charsetName);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // With rounds 0 the seed bytes themselves are hexed, and a seed shorter than 8 bytes
            // then makes substring throw.
            for (int i = 0; i < rounds; i++) {
                data = digest.digest(data);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
