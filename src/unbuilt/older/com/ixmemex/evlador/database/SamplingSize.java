/*
 * Offers two sampling choices, a fixed 100000 and ALL using Integer.MAX_VALUE as an effectively
 * unlimited count; toString looks up the localized label by resource key, passing the size as
 * message argument.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Messages2;

public enum SamplingSize {

    SMALL(100000, "samplesize.small"),
    ALL(Integer.MAX_VALUE, "samplesize.all");

    private final int sampleSize;
    private final String resourceKey;

    SamplingSize(int sampleSize, String resourceKey) {
        this.sampleSize = sampleSize;
        this.resourceKey = resourceKey;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey, sampleSize);
    }

}
