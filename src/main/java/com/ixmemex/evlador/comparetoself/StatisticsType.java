/*
 * Chooses whether compare-to-self statistics are summarized as an average or a median, with a
 * localized label and a numeric code.
 */
package com.ixmemex.evlador.comparetoself;

import com.ixmemex.evlador.translations.Messages2;

public enum StatisticsType {
    AVERAGE(0, "comparetoself.stats.type.average"), MEDIAN(1, "comparetoself.stats.type.median");

    private final int value;
    private final String resourceKey;

    StatisticsType(int value, String resourceKey) {
        this.value = value;
        this.resourceKey = resourceKey;
    }

    /**
     * Codes start at 0 here, unlike the 1-based codes of the other compare-to-self enums.
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }
}
