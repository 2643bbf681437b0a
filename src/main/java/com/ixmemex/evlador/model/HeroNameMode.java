/*
 * Offers two ways of choosing the hero name, each with a message key for its label and a string
 * value.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Messages2;

public enum HeroNameMode {
    MOST_USED_NAME("sharkscope.heroname.mode.most.used", "MOST_USED_NAME"),
    TOURNAMENT_SPECIFIC_NAME("sharkscope.heroname.mode.tournament.specific", "TOURNAMENT_SPECIFIC_NAME");

    private final String resourceKey;
    private final String value;

    private HeroNameMode(String resourceKey, String value) {
        this.resourceKey = resourceKey;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }

    /**
     * Matches against the constant name, not the value field, ignoring case; here both hold the
     * same text. Returns null when nothing matches.
     */
    public static HeroNameMode fromValue(String s) {
        for (HeroNameMode mode : HeroNameMode.values()) {
            if (mode.name().equalsIgnoreCase(s)) {
                return mode;
            }
        }
        return null;
    }
}
