/*
 * Restricts hands to those whose hand type belongs to any of the chosen categories. The categories
 * are expanded into a list of hand type ids for an SQL IN condition. The categories round-trip
 * through JSON as an array of enum names, and equality and hashing follow the array's contents in
 * order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class HandTypeCategoryFilter extends Filter<HandTypeCategory[]> {

    public static final String HAND_TYPE_CATEGORY_KEY = "handTypeCategory";
    private final HandTypeCategory[] categories;

    public HandTypeCategoryFilter(HandTypeCategory... categories) {
        this.categories = Objects.requireNonNull(categories);
    }

    @Override
    String getKey() {
        return HAND_TYPE_CATEGORY_KEY;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(categories);
    }

    /**
     * Each element is read as a string and turned into a category with valueOf, so a name no
     * HandTypeCategory has throws IllegalArgumentException. Input that is not a JSON array fails
     * the cast.
     */
    static Filter<HandTypeCategory[]> fromJson(JsonElement rawFilter) {
        List<HandTypeCategory> cats = new ArrayList<>();
        JsonArray catsArray = (JsonArray) rawFilter;
        for (JsonElement rawCat : catsArray) {
            HandTypeCategory cat = HandTypeCategory.valueOf(rawCat.getAsString());
            cats.add(cat);
        }
        HandTypeCategory[] categories = cats.toArray(new HandTypeCategory[0]);
        return new HandTypeCategoryFilter(categories);
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // The placeholder count comes from the deduplicated parameter list, so it matches the
        // number of values getSqlParams binds.
        return "f.handtypeid in " + buildPlaceholders(getSqlParams().size());
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // A TreeSet drops ids shared by several categories and sorts the rest. For categories
        // holding ids {3, 5} and {5, 7}, the params are [3, 5, 7] and the condition gets three
        // placeholders.
        Set<Object> params = new TreeSet<>();
        for (HandTypeCategory category : categories) {
            for (HandType handType : category.getHandTypes()) {
                params.add(handType.getId());
            }
        }
        return new ArrayList<>(params);
    }

    public HandTypeCategory[] getCategories() {
        return categories;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HandTypeCategoryFilter that = (HandTypeCategoryFilter) o;

        return Arrays.equals(categories, that.categories);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(categories);
    }

    @Override
    public Object getValue() {
        return getCategories();
    }

}
