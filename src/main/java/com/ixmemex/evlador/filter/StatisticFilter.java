/*
 * Filter that requires each listed hand-player fact to be set or unset. The map's iteration order
 * fixes the order of entries in JSON and of terms in SQL. JSON names each fact by
 * getDatabaseColumn, while SQL uses toBitFieldDatabaseColumn and writes the boolean straight into
 * the text, so no bind parameters are needed.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class StatisticFilter extends Filter {

    public static final String NAME = "statistic";
    private final ImmutableMap<HandPlayerFact, Boolean> statistics;

    public StatisticFilter(ImmutableMap<HandPlayerFact, Boolean> statistics) {
        // A null map throws NullPointerException; an empty map is allowed and gives an empty SQL
        // condition.
        this.statistics = Objects.requireNonNull(statistics);
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonArray result = new JsonArray();
        for (HandPlayerFact fact : statistics.keySet()) {
            boolean value = Boolean.TRUE.equals(statistics.get(fact));
            String name = fact.getDatabaseColumn();

            JsonObject object = new JsonObject();
            object.add("name", new JsonPrimitive(name));
            object.add("value", new JsonPrimitive(value));
            result.add(object);
        }
        return result;
    }

    static Filter<ImmutableMap<HandPlayerFact, Boolean>> fromJson(JsonElement element) {
        // LinkedHashMap keeps the JSON array order, and ImmutableMap.copyOf preserves that
        // iteration order.
        Map<HandPlayerFact, Boolean> stats = new LinkedHashMap<>();
        for (JsonElement jsonElement : element.getAsJsonArray()) {
            JsonObject object = jsonElement.getAsJsonObject();
            String databaseColumnName = object.getAsJsonPrimitive("name").getAsString();
            HandPlayerFact statistic = HandPlayerFact.findByDatabaseColumnName(databaseColumnName);
            // A fact that is no longer known by its column name is logged and dropped rather than
            // failing the whole filter.
            if (statistic == null) {
                Log.warning("can't find statistic with database column = " + databaseColumnName);
                continue;
            }
            // A duplicate name overwrites the earlier value, so the last value wins while the
            // entry keeps its first position.
            boolean value = object.getAsJsonPrimitive("value").getAsBoolean();
            stats.put(statistic, value);
        }
        return new StatisticFilter(ImmutableMap.copyOf(stats));
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // Terms are joined with " and "; for facts A true and B false this yields "<A bit
        // column>=true and <B bit column>=false".
        StringBuilder sb = new StringBuilder();
        for (HandPlayerFact fact : statistics.keySet()) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            boolean value = Boolean.TRUE.equals(statistics.get(fact));
            sb.append(fact.toBitFieldDatabaseColumn()).append("=").append(value);
        }
        return sb.toString();
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // Values are inlined in the condition, so nothing needs binding.
        return ImmutableList.of();
    }

    public ImmutableMap<HandPlayerFact, Boolean> getStatistics() {
        return statistics;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatisticFilter that = (StatisticFilter) o;

        // Map equality ignores entry order, so two filters with the same facts in a different
        // order are equal.
        return statistics.equals(that.statistics);
    }

    @Override
    public int hashCode() {
        return statistics.hashCode();
    }

    @Override
    public Object getValue() {
        return getStatistics();
    }
}
