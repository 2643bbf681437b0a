/*
 * Defines two sampling limits, a fixed cap and an unbounded one, each with a translated display
 * label.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Translations;

public enum SamplingSize {
    SMALL(100000, "samplesize.small"),
    /**
     * Integer.MAX_VALUE is the largest int, so no int count can exceed this limit.
     */
    ALL(Integer.MAX_VALUE, "samplesize.all");

    private final int sampleSize;
    private final String resourceKey;

    private SamplingSize(int sampleSize, String resourceKey) {
        this.sampleSize = sampleSize;
        this.resourceKey = resourceKey;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public String toString() {
        // The size is passed with the key so the translated label can include it.
        return Translations.translate(resourceKey, sampleSize);
    }
}
