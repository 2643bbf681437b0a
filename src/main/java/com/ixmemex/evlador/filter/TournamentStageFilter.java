/*
 * Restricts tournament rows to one non-null tournament stage, kept in JSON by the stage's enum
 * name and turned into SQL by Criteria.ofStage with the table alias "f". Two filters are equal
 * when they hold the same stage, and the hash is taken from that stage to match.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public final class TournamentStageFilter extends Criterion {
    public static final String TOURNAMENT_STAGE_KEY = "tournamentStage";

    private final TournamentStage stage;

    public TournamentStageFilter(TournamentStage stage) {
        this.stage = Objects.requireNonNull(stage);
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    String jsonKey() {
        return TOURNAMENT_STAGE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(stage.name());
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return Criteria.ofStage("f", stage);
    }

    public TournamentStage getStage() {
        return stage;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public String toString() {
        return "stage=" + stage.name();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof already rejects null, and because the class is final no subclass can make
        // this comparison asymmetric.
        return o instanceof TournamentStageFilter && stage == ((TournamentStageFilter) o).stage;
    }

    @Override
    public int hashCode() {
        return stage.hashCode();
    }

    @Override
    public Object getValue() {
        return getStage();
    }
}
