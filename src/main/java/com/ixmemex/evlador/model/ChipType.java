/*
 * Names the two chip types, cash and play money, and looks each label up from its message key
 * whenever toString is called.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Messages2;

public enum ChipType {
    CASH("filter.chiptype.cash"),
    PLAY_MONEY("filter.chiptype.playmoney");

    private final String resourceKey;

    ChipType(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }
}
