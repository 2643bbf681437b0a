/*
 * Restricts hands to a stack-size range on the player's own stack column, the effective stack
 * column, or both, with StackSize constants as the ends of each range. The constructor requires
 * each range to have both ends or neither, and at least one range. toSql turns each present range
 * into a lower bound and an optional upper bound in hundredths of a big blind, joined with AND.
 * toJson and fromJson store each end by its constant name, with JSON null for an unused side, so a
 * round trip restores an equal filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.StackSize;
import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StackDepthFilter extends Criterion {

    public static final String TYPE = "stackDepth";

    private static final String OWN_COLUMN = "f.stackInHundredthsBB";
    private static final String EFFECTIVE_COLUMN = "f.effectiveStackInHundredthsBB";

    /**
     * A stack size whose maximum reaches this value has no upper bound.
     */
    private static final int MAX_STACK_LIMIT = 10_000;

    /** A null side means that range is not used. */
    @Nullable
    private final StackSize ownMin;
    @Nullable
    private final StackSize ownMax;
    @Nullable
    private final StackSize effectiveMin;
    @Nullable
    private final StackSize effectiveMax;

    public StackDepthFilter(@Nullable StackSize ownMin, @Nullable StackSize ownMax, @Nullable StackSize effectiveMin, @Nullable StackSize effectiveMax) {
        // Each pair must be both null or both set; ownMin set with ownMax null throws
        // IllegalArgumentException. toSql relies on this when it reads the max once the min is
        // known to be non-null.
        Preconditions.checkArgument((ownMin == null) == (ownMax == null), "own stack range needs both ends");
        Preconditions.checkArgument((effectiveMin == null) == (effectiveMax == null), "effective stack range needs both ends");
        // Rejects a filter with neither range, which would leave toSql with an empty clause list.
        Preconditions.checkArgument(ownMin != null || effectiveMin != null, "a stack depth filter needs a range");
        this.ownMin = ownMin;
        this.ownMax = ownMax;
        this.effectiveMin = effectiveMin;
        this.effectiveMax = effectiveMax;
    }

    public static StackDepthFilter ownRange(StackSize min, StackSize max) {
        return new StackDepthFilter(min, max, null, null);
    }

    public static StackDepthFilter effectiveRange(StackSize min, StackSize max) {
        return new StackDepthFilter(null, null, min, max);
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("ownFrom", sizeToJson(ownMin));
        jsonObject.add("ownTo", sizeToJson(ownMax));
        jsonObject.add("effectiveFrom", sizeToJson(effectiveMin));
        jsonObject.add("effectiveTo", sizeToJson(effectiveMax));
        return jsonObject;
    }

    /**
     * A missing key is read like an explicit JSON null. An unknown name makes StackSize.valueOf
     * throw IllegalArgumentException, and a pair with only one end present fails the constructor
     * checks.
     */
    static StackDepthFilter fromJson(JsonElement rootElement) {
        JsonObject jsonObject = rootElement.getAsJsonObject();
        return new StackDepthFilter(
                readSize(jsonObject, "ownFrom"),
                readSize(jsonObject, "ownTo"),
                readSize(jsonObject, "effectiveFrom"),
                readSize(jsonObject, "effectiveTo")
        );
    }

    @Override
    @NotNull
    SqlClause toSql() {
        List<SqlClause> clauses = new ArrayList<>();
        if (ownMin != null) {
            addRange(clauses, OWN_COLUMN, ownMin, ownMax);
        }
        if (effectiveMin != null) {
            addRange(clauses, EFFECTIVE_COLUMN, effectiveMin, effectiveMax);
        }
        return com.ixmemex.evlador.filter.sql.Criteria.allOf(" AND ", true, clauses);
    }

    private static void addRange(List<SqlClause> clauses, String column, StackSize from, StackSize to) {
        // StackSize bounds are in big blinds while the columns hold hundredths of one, hence the
        // factor 100. A minimum of 0 or 1 becomes 0, so the lowest range also takes stacks under
        // one big blind; minStack 20 gives >= 2000.
        clauses.add(com.ixmemex.evlador.filter.sql.Criteria.compare(column, ">=", from.getMinStack() <= 1 ? 0 : from.getMinStack() * 100, true));
        if (hasMax(to)) {
            // The exclusive upper bound sits one big blind above maxStack, so stacks with a
            // fraction inside the top big blind still match; maxStack 40 gives < 4100, which
            // admits 4099 (40.99 BB).
            clauses.add(com.ixmemex.evlador.filter.sql.Criteria.compare(column, "<", (to.getMaxStack() + 1) * 100, true));
        }
    }

    private static boolean hasMax(StackSize size) {
        return size.getMaxStack() < MAX_STACK_LIMIT;
    }

    private static JsonElement sizeToJson(@Nullable StackSize size) {
        return size == null ? JsonNull.INSTANCE : new JsonPrimitive(size.name());
    }

    @Nullable
    private static StackSize readSize(JsonObject jsonObject, String name) {
        JsonElement element = jsonObject.get(name);
        return element == null || element.isJsonNull() ? null : StackSize.valueOf(element.getAsString());
    }

    /**
     * Returns the filter itself, since its value is the four range ends taken together.
     */
    public StackDepthFilter getFilter() {
        return this;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StackDepthFilter that = (StackDepthFilter) o;
        // == compares the StackSize constants by identity and treats two unused (null) sides as
        // equal.
        return ownMin == that.ownMin && ownMax == that.ownMax && effectiveMin == that.effectiveMin && effectiveMax == that.effectiveMax;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ownMin, ownMax, effectiveMin, effectiveMax);
    }

    @Override
    public Object getValue() {
        return getFilter();
    }
}
