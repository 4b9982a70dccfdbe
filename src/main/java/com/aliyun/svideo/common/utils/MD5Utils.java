/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex text.
 */
package com.aliyun.svideo.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 32 位小写十六进制的 MD5 值
     */
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // %02x keeps the leading zero of small bytes, so each of the 16 digest bytes gives
                // exactly two characters, 32 in all.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected; the
            // checked exception is rethrown as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
