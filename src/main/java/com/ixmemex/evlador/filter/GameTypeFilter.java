/*
 * Restricts rows to a set of game types. The types are held as an array and written to and read
 * from JSON under the key "gameType" as an array of names. toSql turns them into an SQL "in" test
 * over each type's id on the f.gametypeid column. Equality and hashing follow the array's contents
 * and order, and the filter counts as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.GameType;
import org.annotation.marker.UiComponentMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameTypeFilter
        extends Criterion<GameType[]> {

    public static final String NAME = "gameType";
    private final GameType[] gameTypes;

    public GameTypeFilter(GameType... gameTypes) {
        // At least one game type is required, so an empty argument list throws
        // IllegalArgumentException, and so does fromJson on an empty JSON array.
        Preconditions.checkArgument(gameTypes.length > 0);
        this.gameTypes = gameTypes;
    }

    @Override
    String jsonKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(gameTypes);
    }

    static Criterion<GameType[]> fromJson(JsonElement jsonElement) {
        List<GameType> decoded = new ArrayList<>();
        // A JSON value that is not an array makes this cast throw ClassCastException.
        JsonArray jsonArray = (JsonArray) jsonElement;
        for (JsonElement element : jsonArray) {
            // Each name must match a constant exactly, otherwise valueOf throws
            // IllegalArgumentException.
            decoded.add(GameType.valueOf(element.getAsString()));
        }
        return new GameTypeFilter(decoded.toArray(new GameType[0]));
    }

    @Override
    @UiComponentMarker
    SqlClause toSql() {
        List<Integer> list = new ArrayList<>();
        for (GameType gameType : gameTypes) {
            list.add(gameType.getId());
        }
        return Criteria.inListOrCompare("f.gametypeid", list, false, "in");
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getGameTypes();
    }

    public GameType[] getGameTypes() {
        return gameTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GameTypeFilter that = (GameTypeFilter) o;

        // Order counts: filters on [A, B] and [B, A] are not equal even though their SQL matches
        // the same rows.
        if (!Arrays.equals(gameTypes, that.gameTypes)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(gameTypes);
    }
}
