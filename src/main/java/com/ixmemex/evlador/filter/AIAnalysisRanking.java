/*
 * Maps the rating of an AI hand analysis, plus request and error states, to a numeric id, a name
 * and a translation key. fromRating parses text by constant name or internal name, fromId parses a
 * numeric id, and both fall back to NONE when nothing matches.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.translations.Translations;

public enum AIAnalysisRanking {

    POOR(1, "Poor", "handreplayer.ai.rating.poor"),
    MEDIOCRE(3, "Mediocre", "handreplayer.ai.rating.mediocre"),
    GREAT(5, "Good", "handreplayer.ai.rating.great"),
    REQUESTING(100, "Requesting", "handreplayer.ai.rating.requesting"),
    ERROR_IN_RETRIEVAL(200, "Error in retrieval", "handreplayer.ai.rating.error.occurred"),
    NONE(-1, "None", "");

    private final int id;
    private final String internalName;
    private final String resourceKey;

    AIAnalysisRanking(int id, String internalName, String resourceKey) {
        this.id = id;
        this.internalName = internalName;
        this.resourceKey = resourceKey;
    }

    /**
     * Matching ignores case and accepts either the constant name or the internal name, so "GREAT",
     * "great" and "good" all give GREAT; null, empty or unmatched text gives NONE.
     */
    public static AIAnalysisRanking fromRating(String rating) {
        if (rating == null || rating.isEmpty()) {
            return AIAnalysisRanking.NONE;
        }

        for (AIAnalysisRanking ranking : values()) {
            if (rating.equalsIgnoreCase(ranking.name()) || rating.equalsIgnoreCase(ranking.internalName)) {
                return ranking;
            }
        }

        return NONE;
    }

    /**
     * Unknown ids, such as 2, give NONE, and so does -1, which is the id of NONE itself.
     */
    public static AIAnalysisRanking fromId(int id) {
        for (AIAnalysisRanking ranking : values()) {
            if (ranking.id == id) {
                return ranking;
            }
        }
        return NONE;
    }

    public int getId() {
        return id;
    }

    public String getInternalName() {
        return internalName;
    }

    public final String getDescription() {
        return Translations.get(resourceKey);
    }

}
