/*
 * Restricts rows to one hand type by comparing f.handtypeid with that type's id through
 * Criteria.equalToFlagged. The type must be non-null at construction and drives equality, hashing
 * and the filter's value. The filter has a JSON key but no JSON form, and it is not a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.statistics.HandType;
import com.google.gson.JsonElement;
import org.annotation.marker.UiComponentMarker;

import java.util.Objects;

public class HandTypeFilter
        extends Criterion {

    private final HandType handType;

    public HandTypeFilter(HandType handType) {
        this.handType = Objects.requireNonNull(handType);
    }

    @Override
    String jsonKey() {
        return "handType";
    }

    @Override
    JsonElement toJson() {
        // no JSON form
        return null;
    }


    @Override
    @UiComponentMarker
    SqlClause toSql() {
        return Criteria.equalToFlagged("f.handtypeid", handType.getId());
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    public HandType getHandType() {
        return handType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HandTypeFilter that = (HandTypeFilter) o;

        // Types are compared by reference, so two filters are equal only when they hold the same
        // instance.
        if (handType != that.handType) {
            return false;
        }

        return true;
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
