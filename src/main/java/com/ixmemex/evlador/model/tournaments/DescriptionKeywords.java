/*
 * Two constant lists of lower-case phrases, built with List.of so they are immutable and hold no
 * nulls. Text to match must itself be lower-cased for them to hit.
 */
package com.ixmemex.evlador.model.tournaments;

import java.util.List;

/**
 * Lower-case words in a tournament description that tell how its prize pool is paid.
 */
public final class DescriptionKeywords {

    /** Only the winner is paid. */
    public static final List<String> WINNER_TAKES_ALL = List.of("winner takes all", "winner-takes-all", "heads up", "heads-up", "1 winner");

    /** Half the field is paid, as in double-ups and 50/50s. */
    public static final List<String> HALF_PAID = List.of("double or nothing", "double-or-nothing", "double up", "double-up", "50/50");

    private DescriptionKeywords() {
    }
}
