/*
 * Restricts tournament rows by entrant count, holding one or more sizes, where the unknown size
 * may only appear alone. JSON stores each size as an object whose playerCount is either the number
 * or the label "Unknown". For SQL a lone unknown size becomes a Criteria.isSet check on entries;
 * otherwise the player counts form an "in" list on that column.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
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

public class TournamentSizeFilter extends Criterion<TournamentSize[]> {
    public static final String TOURNAMENT_SIZE_KEY = "tournamentSize";
    public static final String UNKNOWN_LABEL = "Unknown";

    private final TournamentSize[] sizes;

    public TournamentSizeFilter(TournamentSize... sizes) {
        Preconditions.checkArgument(sizes.length > 0);
        // A single size, unknown or not, skips the loop; with two or more, any UNKNOWN_SIZE fails
        // with IllegalStateException, so toSql never has to mix the unknown case into the list.
        if (sizes.length > 1) {
            for (TournamentSize size : sizes) {
                Preconditions.checkState(size != TournamentSize.UNKNOWN_SIZE, "Can't have UNKNOWN tournament size with other sizes");
            }
        }
        this.sizes = sizes;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    String jsonKey() {
        return TOURNAMENT_SIZE_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (TournamentSize size : sizes) {
            Integer value = size.getPlayers();
            JsonObject jo = new JsonObject();
            if (value == null) {
                jo.add("playerCount", new JsonPrimitive(UNKNOWN_LABEL));
            } else {
                jo.add("playerCount", new JsonPrimitive(value));
            }
            array.add(jo);
        }
        return array;
    }

    static Criterion<TournamentSize[]> fromJson(JsonElement jsonElement) {
        List<TournamentSize> sizes = new ArrayList<>();
        for (JsonElement element : jsonElement.getAsJsonArray()) {
            JsonObject jo = element.getAsJsonObject();
            JsonPrimitive primitive = jo.getAsJsonPrimitive("playerCount");
            TournamentSize size;
            // Any non-number, the "Unknown" label or any other string, is read as the unknown
            // size; a numeric count goes through TournamentSize.of.
            if (primitive.isNumber()) {
                size = TournamentSize.of(primitive.getAsInt());
            } else {
                size = TournamentSize.UNKNOWN_SIZE;
            }
            sizes.add(size);
        }
        TournamentSize[] sizeArray = sizes.toArray(new TournamentSize[0]);
        // Building through the constructor re-applies its checks, so an empty array, or an unknown
        // entry mixed with counts, throws here.
        return new TournamentSizeFilter(sizeArray);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        if (sizes.length == 1 && sizes[0] == TournamentSize.UNKNOWN_SIZE) {
            return Criteria.isSet("entries");
        } else {
            List<Object> list = new ArrayList<>();
            for (TournamentSize size : sizes) {
                // Example: sizes of 6 and 9 players give the list [6, 9] for the in-test on
                // entries.
                list.add(size.getPlayers());
            }
            return Criteria.inListOrCompare("entries", list, false, "in");
        }
    }

    public TournamentSize[] getSizes() {
        return sizes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentSizeFilter that = (TournamentSizeFilter) o;
        return Arrays.equals(sizes, that.sizes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sizes);
    }

    @Override
    public Object getValue() {
        return getSizes();
    }
}
