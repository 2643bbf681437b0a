/*
 * Tournament kinds, each with a stable integer code for storage and a translation key for display.
 * ofCode maps a stored code back to its kind, and toString shows the translated description.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.translations.Translations;

/**
 * The broad kind of a tournament.
 */
public enum TournamentKind {
    UNKNOWN(0, "tournament.kind.unknown"),
    SIT_AND_GO(1, "tournament.kind.sng"),
    MTT(2, "tournament.kind.mtt");

    private final int code;
    private final String resourceKey;

    TournamentKind(int code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

    public int code() {
        return code;
    }

    public String getDescription() {
        return Translations.translate(resourceKey);
    }

    /**
     * Resolve a code; {@code null} or anything unrecognised maps to {@link #UNKNOWN}.
     */
    public static TournamentKind ofCode(Integer code) {
        if (code != null) {
            for (TournamentKind kind : values()) {
                // The Integer is unboxed for ==, so this is a numeric match: ofCode(2) returns MTT
                // and ofCode(7) falls through to UNKNOWN.
                if (kind.code == code) {
                    return kind;
                }
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // The output follows the active translations, while code() stays fixed.
        return getDescription();
    }
}
