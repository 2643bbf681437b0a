/*
 * An immutable pair of status code and message, built by LicenseClient.signIn from the server's
 * JSON; the message is "" when the reply has none.
 */
package com.ixmemex.evlador.licensing;

/**
 * The licence server's answer to a sign-in: status code 10000 accepts the licence, any other code
 * refuses it, and the message says why.
 */
public class LicenseSignInResponse {

    public final int statusCode;
    public final String message;

    public LicenseSignInResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
