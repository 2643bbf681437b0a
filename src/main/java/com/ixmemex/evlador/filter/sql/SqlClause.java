/*
 * Builds a filter's WHERE condition as a tree of clause objects, each of which renders to SQL text
 * plus an ordered list of bind parameters. AllOf calls getCondition on its children and appends
 * their texts and parameter lists in the same order, which keeps the n-th "?" matched to the n-th
 * parameter. Field names and operators are written into the text as given, and only values travel
 * as parameters. A blank text is dropped by AllOf, which is how EMPTY adds nothing. Bit tests and
 * stage filters take their text from DialectRegistry and StageSqlBuilder each time getCondition
 * runs.
 */
package com.ixmemex.evlador.filter.sql;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.tournament.StageSqlBuilder;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node of a filter's WHERE condition. Values always go in as bind parameters; the text holds
 * a "?" for each of them, in the order of {@link Condition#getParameters()}.
 */
public abstract class SqlClause {

    /** Adds no condition; FilterSet skips its blank text. */
    public static final SqlClause EMPTY = new SqlClause() {
        @Override
        public Condition getCondition() {
            return new Condition("", Collections.emptyList());
        }
    };

    /**
     * Renders as 1=1 with no parameters, so unlike EMPTY it is kept when an AllOf joins it.
     */
    public static final SqlClause ALWAYS_TRUE = new Constant(true);

    public abstract Condition getCondition();

    @Override
    public String toString() {
        // Shows only the text, so values appear as their "?" placeholders and the parameters are
        // left out.
        return getCondition().getText();
    }

    /**
     * The SQL text of a clause and its bind parameters.
     */
    public static final class Condition {
        private final String text;
        private final List<Object> parameters;

        /**
         * The list is stored as passed, so the order the caller built is the order the
         * placeholders are bound in.
         */
        public Condition(String text, List<Object> parameters) {
            this.text = text;
            this.parameters = parameters;
        }

        public String getText() {
            return text;
        }

        public List<Object> getParameters() {
            return parameters;
        }
    }

    /**
     * Gives n question marks joined by ", ": 3 gives "?, ?, ?" and 0 gives an empty string, though
     * InList never calls it with 0.
     */
    private static String placeholders(int n) {
        return String.join(", ", Collections.nCopies(n, "?"));
    }

    /** field operator ? */
    public static final class Comparison extends SqlClause {
        private final String field;
        private final String operator;
        private final Object value;

        /**
         * @param flagged kept for the callers' form; the value is bound as a parameter either way
         */
        public Comparison(String field, String operator, Object value, boolean flagged) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        @Override
        public Condition getCondition() {
            // An ArrayList accepts a null value, which ImmutableList.of, used by other clauses,
            // would reject.
            List<Object> parameters = new ArrayList<>();
            parameters.add(value);
            return new Condition(field + " " + operator + " ?", parameters);
        }
    }

    /**
     * field in (?, ?, ...) or field not in (...). An empty list matches nothing for "in" and
     * everything for "not in".
     */
    public static final class InList extends SqlClause {
        private final String field;
        private final String operator;
        private final List<?> values;

        public InList(String field, String operator, List<?> values) {
            this.field = field;
            this.operator = operator;
            this.values = values;
        }

        @Override
        public Condition getCondition() {
            // Any operator that begins with "not" after trimming and lower-casing counts as
            // negated: " NOT IN " does, "in" does not.
            boolean negated = operator.trim().toLowerCase().startsWith("not");
            // With no values, a constant replaces empty brackets: 1=0 for in and 1=1 for not in,
            // both with no parameters.
            if (values.isEmpty()) {
                return new Condition(negated ? "1=1" : "1=0", Collections.emptyList());
            }
            // The values are copied into a new list; values [3, 5] with operator "in" give "field
            // in (?, ?)" and parameters [3, 5].
            return new Condition(field + " " + operator + " (" + placeholders(values.size()) + ")", new ArrayList<>(values));
        }
    }

    /** True when the column holds no value: "= ?" with null would match nothing. */
    public static final class IsSet extends SqlClause {
        private final String field;

        public IsSet(String field) {
            this.field = field;
        }

        @Override
        public Condition getCondition() {
            return new Condition(field + " is null", Collections.emptyList());
        }
    }

    /**
     * Joins the sub-clauses with the given operator (" AND ", " or " ...); blank sub-clauses are
     * left out, and the group is put in brackets when asked.
     */
    public static final class AllOf extends SqlClause {
        private final List<SqlClause> subClauses;
        private final String operator;
        private final boolean bracketed;

        public AllOf(List<SqlClause> subClauses, String operator, boolean bracketed) {
            this.subClauses = subClauses;
            this.operator = operator;
            this.bracketed = bracketed;
        }

        @Override
        public Condition getCondition() {
            StringBuilder sql = new StringBuilder();
            List<Object> parameters = new ArrayList<>();
            for (SqlClause clause : subClauses) {
                Condition condition = clause.getCondition();
                // Blank children, such as EMPTY or an AllOf whose own children were all blank, are
                // skipped together with their parameters.
                if (condition.getText().isBlank()) {
                    continue;
                }
                // The operator goes only between two kept texts, never first or last: [a = ?,
                // EMPTY, b = ?] with " AND " and bracketed gives "(a = ? AND b = ?)".
                if (sql.length() > 0) {
                    sql.append(operator);
                }
                sql.append(condition.getText());
                parameters.addAll(condition.getParameters());
            }
            // When nothing was kept the result is blank even if bracketed, so a parent AllOf drops
            // it too rather than writing "()".
            if (sql.length() == 0) {
                return new Condition("", parameters);
            }
            return new Condition(bracketed ? "(" + sql + ")" : sql.toString(), parameters);
        }
    }

    /** Bit {@code bit} of a packed fact column equals the value (0 or 1). */
    public static final class Between extends SqlClause {
        private final String field;
        private final int bit;
        private final int value;

        public Between(String field, int bit, int value) {
            this.field = field;
            this.bit = bit;
            this.value = value;
        }

        @Override
        public Condition getCondition() {
            // The dialect syntax is fetched on every call, bit and value are used with no range
            // check, and value is the only parameter.
            return new Condition(DialectRegistry.getSyntax().bitGetExpression(field, bit) + " = ?",
                    ImmutableList.of(value));
        }
    }

    /**
     * Bit {@code bit} of a packed flags column equals the value (0 or 1); a missing column value
     * counts as all bits clear.
     */
    public static final class NotBetween extends SqlClause {
        private final String field;
        private final int bit;
        private final int value;

        public NotBetween(String field, int bit, int value) {
            this.field = field;
            this.bit = bit;
            this.value = value;
        }

        @Override
        public Condition getCondition() {
            // COALESCE(field, 0) makes a null column read as 0, so value 0 also matches rows where
            // the column is null.
            return new Condition(DialectRegistry.getSyntax().bitGetExpression("COALESCE(" + field + ", 0)", bit) + " = ?",
                    ImmutableList.of(value));
        }
    }

    /** field like ? */
    public static final class Matches extends SqlClause {
        private final String field;
        private final String pattern;

        public Matches(String field, String pattern) {
            this.field = field;
            this.pattern = pattern;
        }

        @Override
        public Condition getCondition() {
            // The pattern is bound unchanged, so any like wildcards must already be in it.
            List<Object> parameters = new ArrayList<>();
            parameters.add(pattern);
            return new Condition(field + " like ?", parameters);
        }
    }

    /** field >= ? */
    public static final class AtLeast extends SqlClause {
        private final String field;
        private final int threshold;

        public AtLeast(String field, int threshold) {
            this.field = field;
            this.threshold = threshold;
        }

        @Override
        public Condition getCondition() {
            // The threshold is boxed to an Integer parameter, and rows equal to it match too.
            return new Condition(field + " >= ?", ImmutableList.of(threshold));
        }
    }

    /** The rows of the table alias {@code field} lie in the given tournament stage. */
    public static final class OfStage extends SqlClause {
        private final String field;
        private final TournamentStage stage;

        public OfStage(String field, TournamentStage stage) {
            this.field = field;
            this.stage = stage;
        }

        @Override
        public Condition getCondition() {
            // Adds no bind parameters: the stage text is used exactly as StageSqlBuilder returns
            // it.
            return new Condition(StageSqlBuilder.buildStageFilter(field, stage), Collections.emptyList());
        }
    }

    /** Always true (1=1) or always false (1=0). */
    public static final class Constant extends SqlClause {
        private final boolean value;

        public Constant(boolean value) {
            this.value = value;
        }

        @Override
        public Condition getCondition() {
            return new Condition(value ? "1=1" : "1=0", Collections.emptyList());
        }
    }
}
