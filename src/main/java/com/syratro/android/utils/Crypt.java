package com.syratro.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing, part two: AES/CBC/PKCS5 over the signed text, the IV being the MD5 of the
 * key, returned as lower-case hex.
 */
public class Crypt {

    private static final Crypt INSTANCE = new Crypt();

    public static Crypt getInstance() {
        return INSTANCE;
    }

    public String encrypt(byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = MessageDigest.getInstance("MD5").digest(key);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return MD5Util.toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
