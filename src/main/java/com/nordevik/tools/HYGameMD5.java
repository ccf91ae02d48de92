/*
 * upperCaseMd5 upper-cases lowerCaseMd5's 32-character result, so both forms share one digest
 * path.
 */
package com.nordevik.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 of a string's UTF-8 bytes.
 */
public class HYGameMD5 {

    public static String lowerCaseMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, so each byte prints as exactly two
                // digits: byte -1 becomes ff and byte 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this unchecked wrap is not
            // expected to fire.
            throw new IllegalStateException(e);
        }
    }

    public static String upperCaseMd5(String str) {
        return lowerCaseMd5(str).toUpperCase();
    }
}
