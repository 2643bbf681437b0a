/*
 * Serializes one TournamentKind by enum name under its own key, reports itself as applying only to
 * tournament tables, and turns the kind's code into an equality clause on f.tournamentid.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

/**
 * Restricts tournament rows to a single kind, matched by its code.
 */
public final class TournamentKindFilter extends Criterion {
    public static final String TOURNAMENT_KIND_KEY = "tournamentKind";

    private final TournamentKind kind;

    public TournamentKindFilter(TournamentKind kind) {
        // A null kind throws NullPointerException here, so later methods use kind without null
        // checks.
        this.kind = Objects.requireNonNull(kind);
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        // Any other table type returns false.
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    String jsonKey() {
        return TOURNAMENT_KIND_KEY;
    }

    @Override
    JsonElement toJson() {
        // Stored by enum name, so renaming a TournamentKind constant changes the saved form.
        return new JsonPrimitive(kind.name());
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // The kind's code is compared against the tournament id column, not a separate kind
        // column.
        return Criteria.equalTo("f.tournamentid", kind.code());
    }

    public TournamentKind getKind() {
        return kind;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public String toString() {
        return "kind=" + kind.name();
    }

    @Override
    public boolean equals(Object o) {
        // Enum constants are compared by identity; null or any other class gives false.
        return o instanceof TournamentKindFilter && kind == ((TournamentKindFilter) o).kind;
    }

    @Override
    public int hashCode() {
        return kind.hashCode();
    }

    @Override
    public Object getValue() {
        return getKind();
    }
}
