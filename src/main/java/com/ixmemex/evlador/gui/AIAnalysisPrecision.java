/*
 * Lists two AI analysis precision levels, each pairing a short code returned by getPrecision with
 * a translation key that toString turns into display text.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.translations.Messages2;

/**
 * Possible strengths of AI analysis.
 */
public enum AIAnalysisPrecision {
    THROUGHOUT("S", "handreplayer.ai.precision.slow"),
    FAST("F", "handreplayer.ai.precision.fast");

    private final String precision;
    private final String resourceKey;

    AIAnalysisPrecision(String precision, String resourceKey) {
        this.precision = precision;
        this.resourceKey = resourceKey;
    }

    public String getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        // The label is looked up on each call rather than stored, so it follows the current
        // translation.
        return Messages2.getMessage(resourceKey);
    }
}
