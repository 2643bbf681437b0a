/*
 * Filters on a single non-null chip type, written to and read from JSON by its enum name. The SQL
 * form only separates play money from the rest: it compares f.isplaymoney with whether the chip
 * type is PLAY_MONEY. Filters are equal when their chip types match, and compareTo sorts them in
 * the enum's declaration order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.model.ChipType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class ChipTypeFilter extends Criterion implements Comparable {
    public static final String CHIP_TYPE_KEY = "chipType";

    private final ChipType chipType;

    public ChipTypeFilter(ChipType chipType) {
        this.chipType = Objects.requireNonNull(chipType);
    }

    @Override
    String jsonKey() {
        return CHIP_TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(chipType.name());
    }

    static Criterion<ChipType> fromJson(JsonElement jsonElement) {
        // valueOf throws IllegalArgumentException when the stored name matches no ChipType
        // constant.
        ChipType chipType = ChipType.valueOf(jsonElement.getAsJsonPrimitive().getAsString());
        return new ChipTypeFilter(chipType);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // PLAY_MONEY passes true; every other chip type passes false, so all of them produce the
        // same clause.
        return Criteria.equalToFlagged("f.isplaymoney", chipType.equals(ChipType.PLAY_MONEY));
    }

    public ChipType getChipType() {
        return chipType;
    }

    @Override
    public String toString() {
        return chipType.toString();
    }

    public int compareByType(@NotNull ChipTypeFilter o) {
        return chipType.compareTo(o.chipType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChipTypeFilter that = (ChipTypeFilter) o;
        return chipType == that.chipType;
    }

    @Override
    public int hashCode() {
        return chipType.hashCode();
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getChipType();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // The cast is unchecked, so comparing with anything but a ChipTypeFilter throws
        // ClassCastException.
        return compareByType((ChipTypeFilter) o);
    }
}
