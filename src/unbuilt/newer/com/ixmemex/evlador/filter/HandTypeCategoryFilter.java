/*
 * Restricts rows to hand types that belong to any of a set of categories. Categories are stored as
 * an array and round-trip through JSON as their constant names under "handTypeCategory". toSql
 * flattens every category into its hand type ids and tests f.handtypeid against that list.
 * Equality and hashing follow the array in order, and it is not a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import org.annotation.marker.UiComponentMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class HandTypeCategoryFilter
        extends Criterion<HandTypeCategory[]> {

    public static final String NAME = "handTypeCategory";
    private final HandTypeCategory[] handTypeCategories;

    public HandTypeCategoryFilter(HandTypeCategory... handTypeCategories) {
        // Only null is rejected. Unlike the game type and hero filters, an empty array is accepted
        // and gives an empty id list for Criteria.inList.
        this.handTypeCategories = Objects.requireNonNull(handTypeCategories);
    }

    @Override
    String jsonKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(handTypeCategories);
    }

    static Criterion<HandTypeCategory[]> fromJson(JsonElement jsonElement) {
        List<HandTypeCategory> decoded = new ArrayList<>();
        JsonArray jsonArray = (JsonArray) jsonElement;
        for (JsonElement element : jsonArray) {
            // Each element must be an exact constant name, otherwise valueOf throws
            // IllegalArgumentException.
            decoded.add(HandTypeCategory.valueOf(element.getAsString()));
        }
        return new HandTypeCategoryFilter(decoded.toArray(new HandTypeCategory[0]));
    }

    @Override
    @UiComponentMarker
    SqlClause toSql() {
        // The TreeSet drops ids shared by several categories and sorts the rest in ascending
        // order; e.g. categories with ids {4, 2} and {2, 9} give [2, 4, 9].
        Set<Integer> list = new TreeSet<>();
        for (HandTypeCategory handTypeCategory : handTypeCategories) {
            for (HandType handType : handTypeCategory.getHandTypes()) {
                list.add(handType.getId());
            }
        }
        return Criteria.inList("f.handtypeid", "in", new ArrayList<>(list));
    }

    public HandTypeCategory[] getHandTypeCategories() {
        return handTypeCategories;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HandTypeCategoryFilter that = (HandTypeCategoryFilter) o;

        if (!Arrays.equals(handTypeCategories, that.handTypeCategories)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(handTypeCategories);
    }

    @Override
    public Object getValue() {
        return getHandTypeCategories();
    }
}
