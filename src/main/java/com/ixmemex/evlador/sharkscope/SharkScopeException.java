/*
 * Unchecked exception that carries a numeric error code and a required message. Equality and hash
 * code use both the code and the message, and an exception built without a code gets -1.
 */
package com.ixmemex.evlador.sharkscope;

import java.util.Objects;

public class SharkScopeException extends RuntimeException {

    public static final int ERROR_CODE_101001 = 101001;
    public static final int ERROR_CODE_101002 = 101002;
    public static final int ERROR_CODE_101021 = 101021;
    public static final int ERROR_CODE_200001 = 200001;
    public static final int ERROR_CODE_102001 = 102001;
    public static final int ERROR_CODE_102002 = 102002;
    public static final int ERROR_CODE_102003 = 102003;
    public static final int ERROR_CODE_102004 = 102004;
    public static final int ERROR_CODE_102005 = 102005;

    public static final int ERROR_CODE_200003 = 200003;
    public static final int ERROR_CODE_200004 = 200004;

    public static final int ERROR_CODE_NEG_10000 = -10000;
    public static final int ERROR_CODE_NEG_20000 = -20000;
    public static final int ERROR_CODE_NEG_30000 = -30000;


    private final int code;
    /**
     * Kept in its own field because the superclass is given no message; the getMessage override
     * below returns this field.
     */
    private final String message;

    /**
     * requireNonNull throws NullPointerException on a null message, which equals and hashCode rely
     * on since they call message methods directly.
     */
    public SharkScopeException(int code, String message) {
        this.code = code;
        this.message = Objects.requireNonNull(message);
    }

    public SharkScopeException(String message) {
        this(-1, message);
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a base instance, even
     * when code and message match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharkScopeException that = (SharkScopeException) o;

        return code == that.code && message.equals(that.message);
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + message.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SharkScopeException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
