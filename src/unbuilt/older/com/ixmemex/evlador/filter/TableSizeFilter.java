/*
 * Filter that limits hands to one or more table sizes. Sizes are written to JSON through
 * FilterFactory.enumsToJson and read back by enum constant name. SQL compares the tableSize column
 * to each size's maxPlayers value.
 */
package com.ixmemex.evlador.filter;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TableSizeFilter extends Filter<TableSize[]> {

    public static final String NAME = "tableSize";

    private final TableSize[] sizes;

    public TableSizeFilter(TableSize... sizes) {
        // An empty list throws IllegalArgumentException.
        Preconditions.checkArgument(sizes.length > 0);
        this.sizes = sizes;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return FilterFactory.enumsToJson(sizes);
    }

    static Filter<TableSize[]> fromJson(JsonElement element) {
        List<TableSize> sizes = new ArrayList<>();
        for (JsonElement jsonElement : (JsonArray) element) {
            String name = jsonElement.getAsString();
            // An unknown name makes valueOf throw IllegalArgumentException and aborts the parse.
            TableSize size = TableSize.valueOf(name);
            sizes.add(size);
        }
        return new TableSizeFilter(sizes.toArray(new TableSize[0]));
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // For a single size whose maxPlayers is 6, the condition is "f.tableSize=?" with parameter
        // 6; more sizes use an in-list of matching length.
        return sizes.length == 1 ? "f.tableSize=?" : "f.tableSize in " + buildPlaceholders(sizes.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> result = new ArrayList<>();
        for (TableSize tableSize : sizes) {
            // Parameters follow array order, so they line up with the placeholders.
            result.add(tableSize.maxPlayers());
        }
        return result;
    }

    public TableSize[] getSizes() {
        return sizes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TableSizeFilter that = (TableSizeFilter) o;

        // The comparison depends on order.
        return Arrays.equals(sizes, that.sizes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sizes);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getSizes();
    }
}
