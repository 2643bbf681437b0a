/*
 * Defines three search modes, each with a message key for its display text and an integer code
 * that fromValue maps back to the constant.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Messages2;

public enum SearchMode {

    ALL_TABLES("sharkscope.search.mode.all.tables", 1),
    ON_DEMAND("sharkscope.search.mode.on-demand", 2),
    TOURNAMENT_ONLY("sharkscope.search.mode.tournament-only", 3),
    ;

    private final String resourceKey;
    private final Integer value;

    private SearchMode(String resourceKey, Integer value) {
        this.resourceKey = resourceKey;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }

    /**
     * Scans the codes 1 to 3; any other value, such as 0, gives null.
     */
    public static SearchMode fromValue(int value) {
        for (SearchMode mode : SearchMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return null;
    }

}
