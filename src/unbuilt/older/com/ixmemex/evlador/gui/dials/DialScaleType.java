/*
 * Two dial shapes. convert compares text with name() case-insensitively and falls back to
 * SEMI_CIRCLE for null or unknown text, so "full_circle" gives FULL_CIRCLE. toString returns a
 * translated label, so name() is the value to store.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.translations.Messages;

public enum DialScaleType {
    FULL_CIRCLE, SEMI_CIRCLE;

    public static DialScaleType convert(String s) {
        if (FULL_CIRCLE.name().equalsIgnoreCase(s)) {
            return FULL_CIRCLE;
        }

        if (SEMI_CIRCLE.name().equalsIgnoreCase(s)) {
            return SEMI_CIRCLE;
        }

        return SEMI_CIRCLE;
    }

    @Override
    public String toString() {
        // The string from super.toString() is discarded; only the translated label is returned.
        super.toString();
        String result = "";
        switch (this) {
            case FULL_CIRCLE:
                result = Messages.getMessage("dashboard.dial.full.circle");
                break;
            case SEMI_CIRCLE:
                result = Messages.getMessage("dashboard.dial.half.circle");
                break;
        }

        return result;
    }
}
