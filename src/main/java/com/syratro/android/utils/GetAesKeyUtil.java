package com.syratro.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Request signing, part one: the time value that is signed and the AES key derived from the
 * request id and that time. The server recomputes both from X-Request-ID, X-Secs and X-Time.
 */
public class GetAesKeyUtil {

    private static final GetAesKeyUtil INSTANCE = new GetAesKeyUtil();

    public static GetAesKeyUtil getInstance() {
        return INSTANCE;
    }

    /** The signed time: X-Time less X-Secs, in seconds. */
    public String getUnixTime(int sec, long xTime) {
        return String.valueOf(xTime - sec);
    }

    /** A 128-bit key: the first 16 bytes of SHA-256 over "requestId:unix". */
    public byte[] getAesKey(String requestId, String unix) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((requestId + ":" + unix).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
