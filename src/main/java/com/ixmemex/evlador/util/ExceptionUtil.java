package com.ixmemex.evlador.util;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class ExceptionUtil {

    /**
     * Walks the cause chain from the exception itself, so a match on the top-level exception also
     * counts; returns false when no link matches.
     */
    public static boolean hasCauseOfType(ExecutionException e, Class<? extends Throwable> clazz) {
        Throwable curr = e;
        while (curr != null) {
            if (clazz.isInstance(curr)) {
                return true;
            }
            curr = curr.getCause();
        }
        return false;
    }

    /**
     * Checks an ExecutionException by:
     * <p/>
     * 1. Checking for IAE in the cause stack 2. Checking for "finite" in the exception message
     *
     * @param e ExecutionException
     * @return true if both checks pass
     */
    public static boolean isNotFiniteException(ExecutionException e) {
        // Both checks must pass; the message checked is the top-level exception's, which usually
        // embeds the cause's message.
        if (hasCauseOfType(e, IllegalArgumentException.class) &&
            containsFinite(e.getMessage())) {
            return true;
        }

        return false;
    }

    /**
     * Throws NullPointerException on a null message; the match ignores case.
     */
    public static boolean containsFinite(String msg) {
        if (msg.toLowerCase(Locale.ENGLISH).contains("finite")) {
            return true;
        }

        return false;
    }
}
