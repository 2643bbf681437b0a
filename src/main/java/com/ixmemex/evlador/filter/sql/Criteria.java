/*
 * Static factories for the SqlClause node types, so callers state a filter condition without
 * building nodes themselves. Each method calls one constructor directly, except inListOrCompare,
 * which turns a one-element list into an equality comparison. The flagged argument is passed to
 * Comparison as it is.
 */
package com.ixmemex.evlador.filter.sql;

import com.ixmemex.evlador.model.tournaments.TournamentStage;

import java.util.Arrays;
import java.util.List;

/**
 * Factories for the SqlClause node classes.
 */
public final class Criteria {

    private Criteria() {}

    public static SqlClause equalTo(String field, Object value) {
        return new SqlClause.Comparison(field, "=", value, false);
    }

    public static SqlClause equalToFlagged(String field, Object value) {
        return new SqlClause.Comparison(field, "=", value, true);
    }

    public static SqlClause compare(String field, String operator, Object value, boolean flagged) {
        return new SqlClause.Comparison(field, operator, value, flagged);
    }

    /** A single value becomes a plain equality comparison. */
    public static SqlClause inListOrCompare(String field, List<?> values, boolean flagged, String logicalOperator) {
        // For example, values [5] gives Comparison(field, "=", 5, flagged), while [5, 7] gives an
        // InList joined by logicalOperator. InList takes no flag, so flagged is dropped in that
        // case. An empty list also goes to InList, and a null list throws NullPointerException.
        if (values.size() == 1) {
            return new SqlClause.Comparison(field, "=", values.get(0), flagged);
        }
        return new SqlClause.InList(field, logicalOperator, values);
    }

    public static SqlClause inList(String field, String logicalOperator, List<?> values) {
        return new SqlClause.InList(field, logicalOperator, values);
    }

    public static SqlClause isSet(String field) {
        return new SqlClause.IsSet(field);
    }

    public static SqlClause allOf(String field, boolean negated, List<SqlClause> subClauses) {
        // AllOf takes its arguments as sub-clauses, field, negated, which differs from the order
        // of this factory's parameters.
        return new SqlClause.AllOf(subClauses, field, negated);
    }

    public static SqlClause allOfArray(String field, boolean negated, SqlClause... subClauses) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding to or
        // removing from the list throws.
        return new SqlClause.AllOf(Arrays.asList(subClauses), field, negated);
    }

    public static SqlClause between(String field, int from, int to) {
        return new SqlClause.Between(field, from, to);
    }

    public static SqlClause notBetween(String field, int from, int to) {
        return new SqlClause.NotBetween(field, from, to);
    }

    public static SqlClause matches(String field, String pattern) {
        return new SqlClause.Matches(field, pattern);
    }

    public static SqlClause atLeast(String field, int threshold) {
        return new SqlClause.AtLeast(field, threshold);
    }

    public static SqlClause ofStage(String field, TournamentStage stage) {
        return new SqlClause.OfStage(field, stage);
    }

    /** A clause that is always true. */
    public static SqlClause alwaysTrue() {
        return new SqlClause.Constant(true);
    }

    /** A clause that is always false. */
    public static SqlClause alwaysFalse() {
        return new SqlClause.Constant(false);
    }
}
