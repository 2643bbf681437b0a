/*
 * Lists the player groups a compare-to-self view can draw from, each with a translation key for
 * its label and a numeric code.
 */
package com.ixmemex.evlador.comparetoself;

import com.ixmemex.evlador.translations.Messages2;

public enum CompareToSelfDistribution {
    ALL("comparetoself.option.all.players", 1),
    WINNING("comparetoself.option.winning.players", 2),
    LOSING("comparetoself.option.losing.players", 3);

    private final String resourceKey;
    private final Integer value;

    @Override
    public String toString() {
        // Anything that displays a constant through toString shows the translated label.
        return Messages2.getMessage(resourceKey);
    }

    CompareToSelfDistribution(String resourceKey, Integer value) {
        this.resourceKey = resourceKey;
        this.value = value;
    }

    /**
     * Codes run from 1 to 3 in declaration order.
     */
    public Integer getValue() {
        return value;
    }
}
