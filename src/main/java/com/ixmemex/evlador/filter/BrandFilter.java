/*
 * Restricts results to one or more brand names, kept as an array that is written to JSON as an
 * array of strings, read back from such an array, and turned into an "in" comparison on the
 * f.brand column by Criteria.inListOrCompare. Equality and hashing use the array contents in
 * order, so the same brands in a different order make unequal filters.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class BrandFilter extends Criterion<String[]> {
    public static final String BRAND_KEY = "brand";

    private final String[] brands;

    public BrandFilter(String... brands) {
        // At least one brand is required: an empty argument list fails here with
        // IllegalArgumentException, and fromJson hits the same check when given an empty JSON
        // array.
        Preconditions.checkArgument(brands.length > 0);
        this.brands = brands;
    }

    @Override
    String jsonKey() {
        return BRAND_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (String brand : brands) {
            array.add(new JsonPrimitive(brand));
        }
        return array;
    }

    static BrandFilter fromJson(JsonElement element) {
        List<String> brands = new ArrayList<>();
        for (JsonElement jsonElement : element.getAsJsonArray()) {
            brands.add(jsonElement.getAsString());
        }
        return new BrandFilter(brands.toArray(new String[0]));
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return Criteria.inListOrCompare("f.brand", Arrays.asList(brands), true, "in");
    }

    public String[] getBrands() {
        return brands;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BrandFilter that = (BrandFilter) o;
        return Arrays.equals(brands, that.brands);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(brands);
    }

    @Override
    public Object getValue() {
        return getBrands();
    }
}
