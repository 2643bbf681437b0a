/*
 * Turns a licence key into text that fits in a web address by Base64url-encoding the key's UTF-8
 * bytes; the class only holds the static encode method.
 */
package com.ixmemex.evlador.licence;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a licence key for a web address the way the licence holder's name is: its text in
 * Base64url, so the line breaks and '+', '/' and '=' of the key survive the trip.
 */
public final class LicenceKeyEncoder {

    private LicenceKeyEncoder() {
    }

    public static String encode(String licenceKey) {
        // The URL encoder keeps '=' padding, so "ab" becomes "YWI="; a null key throws
        // NullPointerException at getBytes.
        return Base64.getUrlEncoder().encodeToString(licenceKey.getBytes(StandardCharsets.UTF_8));
    }
}
