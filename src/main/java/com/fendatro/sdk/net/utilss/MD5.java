/*
 * Produces hex MD5 digests, used here for request and trace ids.
 */
package com.fendatro.sdk.net.utilss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String getMD5String(String s) {
        try {
            // String.valueOf turns null into the text "null", so a null input hashes that string
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 16 bytes gives exactly two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
