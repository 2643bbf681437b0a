/*
 * Each of the three key-specific calls ignores its Base64 argument and always returns null,
 * whatever key it names.
 */
package com.ixmemex.evlador.util;

/**
 * Reads licence keys: full, small stakes and micro stakes each have their own key pair. No public
 * key ships with this build, so no licence key can be read: every call answers null, which
 * LicenseManager takes as "not licensed".
 */
public class RsaStringDecryptor {

    public static String decryptWithFirstKey(String base64) {
        return null;
    }

    public static String decryptWithSecondKey(String base64) {
        return null;
    }

    public static String decryptWithThirdKey(String base64) {
        return null;
    }
}
