/*
 * Wraps a chosen AIAnalysisRanking as a filter criterion that is stored in JSON as the ranking's
 * numeric id. It adds no SQL condition and is not a row filter, so it only carries the selected
 * ranking, readable through getRanking and getValue.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import org.jetbrains.annotations.NotNull;

public class AIAnalysisRankingCriterion extends Criterion<AIAnalysisRanking> {

    public final static String TYPE_KEY = "aiAnalysisRanking";

    private AIAnalysisRanking ranking;

    public AIAnalysisRankingCriterion(AIAnalysisRanking ranking) {
        this.ranking = ranking;
    }

    @Override
    String jsonKey() {
        return TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(ranking.getId());
    }

    static Criterion<AIAnalysisRanking> fromJson(JsonElement jsonElement) {
        // Reads back the id written by toJson; an id with no matching ranking becomes NONE instead
        // of failing.
        return new AIAnalysisRankingCriterion(AIAnalysisRanking.fromId(jsonElement.getAsInt()));
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // No SQL condition for this criterion
        return SqlClause.ALWAYS_TRUE;
    }

    public AIAnalysisRanking getRanking() {
        return ranking;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes by ranking id, which agrees with equals because each ranking constant has its own
        // id.
        return getRanking().getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        final AIAnalysisRankingCriterion other = (AIAnalysisRankingCriterion) obj;
        if (getRanking() == other.getRanking()) return true;

        return false;
    }

    @Override
    public Object getValue() {
        return getRanking();
    }
}
