package com.elnerio.android.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    /**
     * SHA-256 of the value as lower-case hex; null hashes as the empty string.
     */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES encryption with the symmetric key the server handed out (Base64), as Base64. With no
     * key stored yet there is nothing to encrypt with and the value goes as it is.
     */
    public static String encrypt(String value, String symmetricKey) throws ApiException {
        // A null value is also returned as it is.
        if (value == null || StringUtils.isEmpty(symmetricKey)) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The decoded key length sets the AES key size: 16, 24 or 32 bytes. Any other length
            // fails and surfaces as ApiException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(symmetricKey, Base64.DEFAULT), "AES"));
            // NO_WRAP keeps the Base64 on a single line.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new ApiException("Encryption failed: " + e.getMessage());
        }
    }
}
