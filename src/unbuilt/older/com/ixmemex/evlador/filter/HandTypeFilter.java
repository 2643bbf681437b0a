/*
 * Restricts hands to a single hand type by binding its id to f.handtypeid. A null hand type is
 * refused at construction, and toJson gives null. equals uses == on the held HandType, so two
 * filters are equal only when they hold the same instance.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.statistics.HandType;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class HandTypeFilter extends Filter {

    private final HandType handType;

    public HandTypeFilter(HandType handType) {
        this.handType = Objects.requireNonNull(handType);
    }

    @Override
    String getKey() {
        return "handType";
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    String getSqlCondition() {
        return "f.handtypeid = ?";
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // The id fills the single placeholder of getSqlCondition.
        return listOf(handType.getId());
    }

    public HandType getHandType() {
        return handType;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HandTypeFilter that = (HandTypeFilter) o;

        return handType == that.handType;
    }

    @Override
    public int hashCode() {
        return handType.hashCode();
    }

    @Override
    public Object getValue() {
        return getHandType();
    }

}
