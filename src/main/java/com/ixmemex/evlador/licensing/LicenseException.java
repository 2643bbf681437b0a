/*
 * A checked exception for licence-server replies that cannot be used; one constructor keeps a
 * cause and the other has none.
 */
package com.ixmemex.evlador.licensing;

/**
 * A licence-server reply that could not be used; the cause, if any, tells why (for example a
 * {@link org.json.JSONException} for an unreadable reply).
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
