/*
 * Restricts ring-game hands to a non-empty set of stake levels, producing an IN clause on
 * f.stakelevelid from each level's id. toJson writes every field of each level as a JSON object,
 * and fromJson rebuilds StakeLevel instances from the same keys, so the saved form carries the
 * whole level and not just its id. appliesTo limits the filter to ring-game tables. Equality
 * compares the arrays element by element, in order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.StakeLevel;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class StakeLevelFilter extends Criterion<StakeLevel[]> {

    public static final String TYPE = "stakeLevel";

    private final StakeLevel[] levels;

    public StakeLevelFilter(StakeLevel... levels) {
        // An empty array throws IllegalArgumentException, and so does an empty JSON array read by
        // fromJson. The varargs array is kept without copying, so getLevels hands out that same
        // array, and a caller who changes it changes the filter.
        Preconditions.checkArgument(levels.length > 0);
        this.levels = levels;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        JsonArray jsonArray = new JsonArray();
        for (StakeLevel level : levels) {
            JsonObject levelJsonObject = new JsonObject();
            levelJsonObject.add("id", new JsonPrimitive(level.getId()));
            levelJsonObject.add("bigBlind", new JsonPrimitive(level.getBigBlind()));
            levelJsonObject.add("smallBlind", new JsonPrimitive(level.getSmallBlind()));
            levelJsonObject.add("bigBet", new JsonPrimitive(level.getBigBet()));
            levelJsonObject.add("smallBet", new JsonPrimitive(level.getSmallBet()));
            levelJsonObject.add("ante", new JsonPrimitive(level.getAnte()));
            levelJsonObject.add("tournament", new JsonPrimitive(level.isTournament()));
            levelJsonObject.add("fastFold", new JsonPrimitive(level.isFastFold()));
            jsonArray.add(levelJsonObject);
        }
        return jsonArray;
    }

    /**
     * Every key must be present: for a missing key Gson's get returns null, and the getAs call on
     * it throws NullPointerException.
     */
    static Criterion<StakeLevel[]> fromJson(JsonElement rootElement) {
        List<StakeLevel> levels = new ArrayList<>();
        JsonArray criterionJsonArray = rootElement.getAsJsonArray();
        for (JsonElement element : criterionJsonArray) {
            JsonObject jsonObject = element.getAsJsonObject();

            int id = jsonObject.get("id").getAsInt();
            long bigBlind = jsonObject.get("bigBlind").getAsLong();
            long smallBlind = jsonObject.get("smallBlind").getAsLong();
            long bigBet = jsonObject.get("bigBet").getAsLong();
            long smallBet = jsonObject.get("smallBet").getAsLong();
            long ante = jsonObject.get("ante").getAsLong();
            boolean tournament = jsonObject.get("tournament").getAsBoolean();
            boolean fastFold = jsonObject.get("fastFold").getAsBoolean();

            // The rebuilt levels are new objects, so whether this filter equals one built from
            // live levels depends on StakeLevel.equals, which Arrays.equals uses.
            levels.add(new StakeLevel(id, bigBlind, smallBlind, bigBet, smallBet, ante, tournament, fastFold));
        }
        StakeLevel[] aLevels = levels.toArray(new StakeLevel[0]);
        return new StakeLevelFilter(aLevels);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // Only the ids reach the query; levels with ids 3 and 7 give the list [3, 7] for
        // inListOrCompare.
        List<Object> ids = new ArrayList<>();
        for (StakeLevel level : levels) {
            ids.add(level.getId());
        }
        return com.ixmemex.evlador.filter.sql.Criteria.inListOrCompare("f.stakelevelid", ids, false, "in");
    }

    public StakeLevel[] getLevels() {
        return levels;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        // Stake levels are matched only on ring-game tables; for any other table type this filter
        // reports that it does not apply.
        return tableType == TableType.RING_GAMES;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StakeLevelFilter that = (StakeLevelFilter) o;
        if (!Arrays.equals(levels, that.levels)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(levels);
    }

    @Override
    public Object getValue() {
        return getLevels();
    }
}
