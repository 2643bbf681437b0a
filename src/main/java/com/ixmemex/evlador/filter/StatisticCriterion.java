/*
 * Filters on per-player hand facts, each required to be true or false, held in two maps: facts
 * that must all hold and facts of which at least one must hold. Without any-facts it serializes
 * under "statistic" as a plain array; with them it uses "statisticany" and an object with "all"
 * and "any" arrays, and fromJsonAll and fromJsonAllAndAny read those two shapes back. toSql turns
 * each fact into a check on a bit of a packed column, joining all-facts with AND and any-facts
 * with OR. withFact returns a new instance rather than changing this one.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class StatisticCriterion extends Criterion<ImmutableMap<HandPlayerFact, Boolean>> {

    public static final String STATISTIC_KEY = "statistic";
    public static final String STATISTIC_ANY_KEY = "statisticany";
    public enum Combination { ALL, ANY }

    /**
     * Each map goes from fact to required value; neither is null, and an empty map means no
     * condition of that kind.
     */
    private final ImmutableMap<HandPlayerFact, Boolean> allFacts;
    private final ImmutableMap<HandPlayerFact, Boolean> anyFacts;

    public StatisticCriterion(ImmutableMap<HandPlayerFact, Boolean> facts) {
        this(facts, ImmutableMap.of());
    }

    private StatisticCriterion(ImmutableMap<HandPlayerFact, Boolean> allFacts, ImmutableMap<HandPlayerFact, Boolean> anyFacts) {
        this.allFacts = Objects.requireNonNull(allFacts);
        this.anyFacts = Objects.requireNonNull(anyFacts);
    }

    public static StatisticCriterion ofAny(ImmutableMap<HandPlayerFact, Boolean> anyFacts) {
        return new StatisticCriterion(ImmutableMap.of(), anyFacts);
    }

    /**
     * Adds or replaces one all-fact, keeping insertion order through the LinkedHashMap, and
     * carries the any-facts over unchanged.
     */
    public StatisticCriterion withFact(HandPlayerFact fact, boolean value) {
        Map<HandPlayerFact, Boolean> newFacts = new LinkedHashMap<>(allFacts);
        newFacts.put(fact, value);
        return new StatisticCriterion(ImmutableMap.copyOf(newFacts), anyFacts);
    }

    public ImmutableMap<HandPlayerFact, Boolean> getAnyFacts() {
        return anyFacts;
    }

    @Override
    String jsonKey() {
        // The key depends only on whether any-facts exist, so criteria without them keep the plain
        // array form that fromJsonAll reads.
        return anyFacts.isEmpty() ? STATISTIC_KEY : STATISTIC_ANY_KEY;
    }

    @Override
    JsonElement toJson() {
        if (anyFacts.isEmpty()) {
            // Array of all conditions
            return toJsonArray(allFacts);
        } else {
            // Object with "all" and "any" keys
            JsonObject root = new JsonObject();
            root.add("all", toJsonArray(allFacts));
            root.add("any", toJsonArray(anyFacts));
            return root;
        }
    }

    private static JsonArray toJsonArray(ImmutableMap<HandPlayerFact, Boolean> facts) {
        JsonArray array = new JsonArray();
        for (HandPlayerFact key : facts.keySet()) {
            boolean value = facts.get(key);
            // Each fact is written by its database column name, which parseFacts later resolves
            // with findByDatabaseColumnName.
            String databaseColumnName = key.getDatabaseColumn();
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("name", new JsonPrimitive(databaseColumnName));
            jsonObject.add("value", new JsonPrimitive(value));
            array.add(jsonObject);
        }
        return array;
    }

    static Criterion<ImmutableMap<HandPlayerFact, Boolean>> fromJsonAll(JsonElement jsonElement) {
        return new StatisticCriterion(parseFacts(jsonElement));
    }

    static Criterion<ImmutableMap<HandPlayerFact, Boolean>> fromJsonAllAndAny(JsonElement jsonElement) {
        JsonObject root = jsonElement.getAsJsonObject();
        ImmutableMap<HandPlayerFact, Boolean> allFacts = parseFacts(root.get("all"));
        ImmutableMap<HandPlayerFact, Boolean> anyFacts = parseFacts(root.get("any"));
        return new StatisticCriterion(allFacts, anyFacts);
    }

    private static ImmutableMap<HandPlayerFact, Boolean> parseFacts(JsonElement element) {
        Map<HandPlayerFact, Boolean> map = new LinkedHashMap<>();
        // A missing "all" or "any" key arrives here as null and yields an empty map.
        if (element == null) {
            return ImmutableMap.of();
        }
        JsonArray jsonArray = element.getAsJsonArray();
        for (JsonElement arrayElement : jsonArray) {
            JsonObject jsonObject = arrayElement.getAsJsonObject();
            String name = jsonObject.getAsJsonPrimitive("name").getAsString();
            HandPlayerFact handPlayerFact = HandPlayerFact.findByDatabaseColumnName(name);
            // Unknown column names are logged and dropped rather than failing the whole parse, so
            // a saved filter loads with its remaining facts.
            if (handPlayerFact == null) {
                Log.warning("can't find statistic with database column = " + name);
                continue;
            }
            boolean value = jsonObject.getAsJsonPrimitive("value").getAsBoolean();
            // A name repeated in the array keeps the position of its first occurrence but the
            // value of its last.
            map.put(handPlayerFact, value);
        }
        return ImmutableMap.copyOf(map);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // With no all-facts the left side is ALWAYS_TRUE; for example two all-facts and one
        // any-fact give an AND of the two checks, ANDed with an OR holding one check.
        SqlClause allClause = allFacts.isEmpty()
                ? SqlClause.ALWAYS_TRUE
                : Criteria.allOf(" and ", false, toConditions(allFacts));

        if (anyFacts.isEmpty()) {
            return allClause;
        }

        SqlClause anyClause = Criteria.allOf(" or ", true, toConditions(anyFacts));
        return Criteria.allOfArray(" and ", false, allClause, anyClause);
    }

    private static List<SqlClause> toConditions(ImmutableMap<HandPlayerFact, Boolean> facts) {
        List<SqlClause> criterion = new ArrayList<>();
        for (HandPlayerFact stat : facts.keySet()) {
            boolean value = facts.get(stat);
            // Passes the fact's packed column and bit together with 1 for a true value or 0 for
            // false.
            criterion.add(Criteria.between(stat.getPackedColumnName(), stat.getPackedColumnBit(), value ? 1 : 0));
        }
        return criterion;
    }

    public ImmutableMap<HandPlayerFact, Boolean> getAllFacts() {
        return allFacts;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatisticCriterion that = (StatisticCriterion) o;

        return allFacts.equals(that.allFacts) && anyFacts.equals(that.anyFacts);
    }

    @Override
    public int hashCode() {
        // When any-facts are empty the hash is that of allFacts alone; equal objects always fall
        // into the same branch, since equals compares both maps.
        if (anyFacts.isEmpty()) {
            return allFacts.hashCode();
        } else {
            int result = allFacts.hashCode();
            return 31 * result + anyFacts.hashCode();
        }
    }

    @Override
    public Object getValue() {
        // Returns only the all-facts, so any-facts are not part of this value.
        return getAllFacts();
    }

}
