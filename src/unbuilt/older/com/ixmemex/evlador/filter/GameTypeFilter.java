/*
 * Restricts hands to one or more game types, using an equality test for one type and an IN list
 * for several. Parameters are bound in the order the types were given. The types round-trip
 * through JSON as an array of enum names written by FilterFactory.enumsToJson and read back with
 * valueOf. Equality and hashing follow the array's contents and order.
 */
package com.ixmemex.evlador.filter;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.GameType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GameTypeFilter extends Filter<GameType[]> {

    public static final String GAME_TYPE_KEY = "gameType";
    private final GameType[] gameTypes;

    public GameTypeFilter(GameType... gameTypes) {
        // An empty array throws IllegalArgumentException, so every filter has at least one
        // placeholder to fill. This also applies when fromJson reads an empty JSON array.
        Preconditions.checkArgument(gameTypes.length > 0);
        this.gameTypes = gameTypes;
    }

    @Override
    String getKey() {
        return GAME_TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return FilterFactory.enumsToJson(gameTypes);
    }

    static Filter<GameType[]> fromJson(JsonElement rawFilter) {
        List<GameType> types = new ArrayList<>();
        JsonArray typesArray = (JsonArray) rawFilter;
        for (JsonElement rawType : typesArray) {
            GameType gameType = GameType.valueOf(rawType.getAsString());
            types.add(gameType);
        }
        GameType[] gameTypes = types.toArray(new GameType[0]);
        return new GameTypeFilter(gameTypes);
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // Two types give the IN form with two placeholders, and getSqlParams yields their ids in
        // the same order. Duplicates are not removed, so the same type given twice takes two
        // placeholders.
        if (gameTypes.length == 1) {
            return "f.gametypeid=?";
        }
        return "f.gametypeid in " + buildPlaceholders(gameTypes.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> params = new ArrayList<>();
        for (GameType type : gameTypes) {
            params.add(type.getId());
        }
        return params;
    }

    public GameType[] getGameTypes() {
        return gameTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameTypeFilter that = (GameTypeFilter) o;

        return Arrays.equals(gameTypes, that.gameTypes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(gameTypes);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getGameTypes();
    }

}
