/*
 * Provides the two request encodings. encryptString is the MD5 hex digest from DigestUtil.
 * nativeAES encrypts the UTF-8 bytes of the text with AES and PKCS5 padding under a built-in key.
 */
package com.galvolin.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request protocol encodings: the sign and the AES wrap of the signed parameter JSON.
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] PROTOCOL_KEY = "Gv3kP9qL2xT7mR4w".getBytes(StandardCharsets.US_ASCII);

    public static String encryptString(String text) {
        return DigestUtil.digest(text);
    }

    public static byte[] nativeAES(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PROTOCOL_KEY, "AES"));
            // Padding always adds at least one byte, so a 16-byte input gives 32 bytes and a
            // 20-byte input gives 32 bytes.
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any cipher failure surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
