package com.inno.innosecure;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native security SDK, which is not served. It encrypts the request data with
 * AES under a key derived from the given secret (the MD5 of the secret), so that the stand-in
 * server, which knows the secret, can read what the app sent. Returns null when it cannot.
 */
public class InnoSecureUtils {

    public static byte[] secureSo(Context context, String data, String secret) {
        if (data == null || secret == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
