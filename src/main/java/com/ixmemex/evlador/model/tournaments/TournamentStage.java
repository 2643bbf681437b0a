/*
 * Stages a finish can fall into, each with a stable integer code and a translation key for its
 * label. ofCode maps a stored code back to a stage, giving UNKNOWN for null or any unmatched code,
 * and toString shows the translated label.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.translations.Translations;

/**
 * Where in the tournament a given finish lands.
 */
public enum TournamentStage {
    UNKNOWN(0, "filter.tournamentstage.unknown"),
    EARLY(1, "filter.tournamentstage.early"),
    BUBBLE(2, "filter.tournamentstage.bubble"),
    IN_THE_MONEY(3, "filter.tournamentstage.itm"),
    FINAL_TABLE(4, "filter.tournamentstage.finaltable");

    private final int code;
    private final String resourceKey;

    TournamentStage(int code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

    public int code() {
        return code;
    }

    public String getDescription() {
        return Translations.translate(resourceKey);
    }

    public static TournamentStage ofCode(Integer code) {
        if (code != null) {
            for (TournamentStage stage : values()) {
                // The Integer is unboxed for ==, so ofCode(3) returns IN_THE_MONEY and ofCode(9)
                // ends at UNKNOWN.
                if (stage.code == code) {
                    return stage;
                }
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
