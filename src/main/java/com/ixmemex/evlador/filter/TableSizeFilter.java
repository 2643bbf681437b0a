/*
 * Restricts results to hands played at one or more table sizes, matching f.tableSize against each
 * size's maxPlayers value. Sizes are written by FilterUtils.toJsonArray and read back with
 * TableSize.valueOf on each element's string, so the written form has to be the constant names.
 * Equality compares the arrays element by element, in order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TableSizeFilter extends Criterion<TableSize[]> {

    public static final String TYPE = "tableSize";

    private final TableSize[] sizes;

    public TableSizeFilter(TableSize... sizes) {
        Preconditions.checkArgument(sizes.length > 0);
        // An empty array is rejected, including one read from an empty JSON array. The array is
        // kept without copying, so getSizes returns the caller's own array.
        this.sizes = sizes;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(sizes);
    }

    static Criterion<TableSize[]> fromJson(JsonElement rootElement) {
        List<TableSize> sizes = new ArrayList<>();
        // A direct cast rather than getAsJsonArray, so a non-array element throws
        // ClassCastException instead of Gson's IllegalStateException.
        JsonArray criterionJsonArray = (JsonArray) rootElement;
        for (JsonElement element : criterionJsonArray) {
            sizes.add(TableSize.valueOf(element.getAsString()));
        }
        TableSize[] aSizes = sizes.toArray(new TableSize[0]);
        return new TableSizeFilter(aSizes);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        List<Object> maxPlayers = new ArrayList<>();
        for (TableSize size : sizes) {
            // The query compares player counts, not constant names; two sizes with the same
            // maxPlayers put the same number into the list twice.
            maxPlayers.add(size.maxPlayers());
        }
        return com.ixmemex.evlador.filter.sql.Criteria.inListOrCompare("f.tableSize", maxPlayers, false, "in");
    }

    public TableSize[] getSizes() {
        return sizes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableSizeFilter that = (TableSizeFilter) o;
        if (!Arrays.equals(sizes, that.sizes)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sizes);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getSizes();
    }

}
