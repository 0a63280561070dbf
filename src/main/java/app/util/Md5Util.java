/*
 * Hashes text through a single shared Md5Hasher.
 */
package app.util;

import app.hashing.Md5Hasher;

/**
 * MD5 digest of a text, as the cache and media keys use it.
 */
public class Md5Util {
    private static final Md5Hasher HASHER = new Md5Hasher();

    public static String md5(String text) {
        // A null text returns null without reaching the hasher.
        return text == null ? null : HASHER.hash(text);
    }
}
