/*
 * Groups table sizes into any size, 7 to 10 players, 3 to 6 players, and heads-up. Each label is
 * looked up once when the enum initializes, and toString returns that stored text.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Messages2;

public enum GroupedTableSize {

    ALL(Messages2.getMessage("sharkscopefilter.tablesize.any")),
    TEN(Messages2.getMessage("sharkscopefilter.tablesize.7to10players")),
    SIX(Messages2.getMessage("sharkscopefilter.tablesize.3to6players")),
    TWO(Messages2.getMessage("sharkscopefilter.tablesize.headsup"));

    private final String description;

    GroupedTableSize(final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
