/*
 * Filter that limits ring-game hands to one or more stake levels. Each level is written to JSON as
 * an object holding its id, blinds, bets, ante, tournament flag and fast-fold flag, and is rebuilt
 * from those eight fields. SQL matching uses only the stake level id, and the condition and
 * parameters walk the same array, so placeholder count and order match.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.StakeLevel;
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

public class StakeLevelFilter extends Filter<StakeLevel[]> {

    public static final String NAME = "stakeLevel";

    private final StakeLevel[] stakeLevels;

    public StakeLevelFilter(StakeLevel... stakeLevels) {
        // An empty list throws IllegalArgumentException.
        Preconditions.checkArgument(stakeLevels.length > 0);
        this.stakeLevels = stakeLevels;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonArray result = new JsonArray();
        for (StakeLevel stakeLevel : stakeLevels) {
            JsonObject object = new JsonObject();
            object.add("id", new JsonPrimitive(stakeLevel.getStakeLevelId()));
            object.add("bigBlind", new JsonPrimitive(stakeLevel.getBigBlind()));
            object.add("smallBlind", new JsonPrimitive(stakeLevel.getSmallBlind()));
            object.add("bigBet", new JsonPrimitive(stakeLevel.getBigBet()));
            object.add("smallBet", new JsonPrimitive(stakeLevel.getSmallBet()));
            object.add("ante", new JsonPrimitive(stakeLevel.getAnte()));
            object.add("tournament", new JsonPrimitive(stakeLevel.isTournament()));
            // The "fastFold" key carries isZoom, and fromJson passes it back as the last
            // constructor argument.
            object.add("fastFold", new JsonPrimitive(stakeLevel.isZoom()));

            result.add(object);
        }
        return result;
    }

    static Filter<StakeLevel[]> fromJson(JsonElement json) {
        List<StakeLevel> stakeLevels = new ArrayList<>();
        for (JsonElement jsonElement : json.getAsJsonArray()) {
            JsonObject object = jsonElement.getAsJsonObject();
            // Every key must be present: a missing one makes get return null, and the getAs call
            // then throws NullPointerException, failing the whole parse.
            int id = object.get("id").getAsInt();
            long bigBlind = object.get("bigBlind").getAsLong();
            long smallBlind = object.get("smallBlind").getAsLong();
            long bigBet = object.get("bigBet").getAsLong();
            long smallBet = object.get("smallBet").getAsLong();
            long ante = object.get("ante").getAsLong();
            boolean tournament = object.get("tournament").getAsBoolean();
            boolean fastFold = object.get("fastFold").getAsBoolean();

            // The level is built from the stored values rather than looked up, so the saved
            // blinds, bets and ante are used as they are.
            StakeLevel stakeLevel = new StakeLevel(id, bigBlind, smallBlind, bigBet, smallBet, ante, tournament, fastFold);
            stakeLevels.add(stakeLevel);
        }

        StakeLevel[] stakeLevelArray = stakeLevels.toArray(new StakeLevel[0]);
        return new StakeLevelFilter(stakeLevelArray);
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // With ids 4 and 9, the condition is the in-form with two placeholders and getSqlParams
        // returns [4, 9]; a single id uses plain equality.
        return stakeLevels.length == 1 ? "f.stakelevelid=?" : "f.stakelevelid in " + buildPlaceholders(stakeLevels.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> result = new ArrayList<>();
        for (StakeLevel stakeLevel : stakeLevels) {
            result.add(stakeLevel.getStakeLevelId());
        }
        return result;

    }

    public StakeLevel[] getStakeLevels() {
        return stakeLevels;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public boolean matchesTable(TableType tableType) {
        // Returns true only for RING_GAMES; every other table type gets false.
        return tableType == TableType.RING_GAMES;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StakeLevelFilter that = (StakeLevelFilter) o;

        // The comparison depends on order and on StakeLevel.equals for each element.
        return Arrays.equals(stakeLevels, that.stakeLevels);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(stakeLevels);
    }

    @Override
    public Object getValue() {
        return getStakeLevels();
    }
}
