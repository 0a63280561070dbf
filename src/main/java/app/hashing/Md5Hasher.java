/*
 * Hashes a string to base-36 text of its MD5 digest. The bytes from content.getBytes, in the
 * platform default charset, are read as a signed BigInteger, made non-negative with abs and
 * printed in radix 36, so leading zeros drop and the length varies.
 */
package app.hashing;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.logging.Logger;

public class Md5Hasher implements Hasher {
    private byte[] builtinMd5(byte[] input) {
        MessageDigest digest;
        byte[] digResult = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            digResult = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
        return digResult;
    }

    @Override
    public String hash(String content) {
        byte[] digest = builtinMd5(content.getBytes());
        BigInteger bigInt = new BigInteger(digest).abs();
        return bigInt.toString(36);
    }
}
