/*
 * Builds MD5 digests as lower-case hex text. FileNameUtil also uses hex for its file checksums.
 */
package com.dorrarix.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /** Lower-case hex MD5 of the text. */
    public static String digest(String text) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return md5(text.getBytes());
    }

    static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked instead of being
            // declared.
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // For a byte, %02x adds 256 to negative values, so -1 becomes "ff" and 10 becomes "0a".
        // Each byte always gives two characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
