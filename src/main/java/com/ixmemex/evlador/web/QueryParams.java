package com.ixmemex.evlador.web;

/**
 * Loose parsing for query string arguments: an omitted segment means its
 * default, and a value that does not parse or is out of range gives
 * {@code null}.
 */
final class QueryParams {

    /** What an omitted segment means. */
    static final String DEFAULT_VALUE = "100";

    private QueryParams() {
    }

    /** The trimmed argument, or {@link #DEFAULT_VALUE} when the call omitted it. */
    static String argOrDefault(String[] arguments, int index) {
        // Only a segment past the end gets the default. A present but blank segment returns "".
        return index < arguments.length ? arguments[index].trim() : DEFAULT_VALUE;
    }

    /**
     * The stake as typed, or {@code null} when it is not a number between
     * 80 and 300.
     */
    static Integer parseStake(String raw) {
        final int stake;
        try {
            // raw must not be null, because only NumberFormatException is caught.
            stake = Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Both bounds are inclusive: 80 and 300 pass, while 79 and 301 give null.
        return stake >= 80 && stake <= 300
                ? stake
                : null;
    }
}
