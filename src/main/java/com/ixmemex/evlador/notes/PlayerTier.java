/*
 * Ranks a player by SharkScope results. Each constant pairs a translation key, looked up again on
 * every displayName call, with a fixed display colour. NONE has no colour, so callers of colour
 * must handle null.
 */
package com.ixmemex.evlador.notes;

import com.ixmemex.evlador.translations.Translations;

import java.awt.Color;

/**
 * How a player's SharkScope results rank them, as PlayerTiers works it out; NONE when there are
 * too few results.
 */
public enum PlayerTier {
    NONE("playertier.none", null),
    SHARK("playertier.shark", new Color(0x2E7D32)),
    WINNER("playertier.winner", new Color(0x66BB6A)),
    BREAK_EVEN("playertier.breakeven", new Color(0x9E9E9E)),
    LOSER("playertier.loser", new Color(0xEF6C00)),
    FISH("playertier.fish", new Color(0xC62828));

    private final String resourceKey;
    private final Color colour;

    PlayerTier(String resourceKey, Color colour) {
        this.resourceKey = resourceKey;
        this.colour = colour;
    }

    public String displayName() {
        return Translations.translate(resourceKey);
    }

    /** Null for NONE. */
    public Color colour() {
        return colour;
    }
}
