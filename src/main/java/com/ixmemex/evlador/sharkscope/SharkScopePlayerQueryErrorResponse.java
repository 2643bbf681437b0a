/*
 * A player query response for a failed query, holding an error code and message and always
 * reporting SHARKSCOPE_ERROR.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQueryErrorResponse extends SharkScopePlayerQueryResponse {
    private final int code;
    private final String message;

    public SharkScopePlayerQueryErrorResponse(String message) {
        // With no code given, -1 is used, which matches neither the quota code that lookupCached
        // checks nor the not-found code.
        this(-1, message);
    }

    public SharkScopePlayerQueryErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SharkScopePlayerQueryErrorResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public SharkScopePlayerStatus getStatus() {
        return SharkScopePlayerStatus.SHARKSCOPE_ERROR;
    }
}
