/*
 * Decides whether a filter set calls for a refresh by passing each check to the inherited change
 * detector; matches adds no logic of its own.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.FilterSet;

/**
 * The filter change detector under the name the tournament views use: matches accepts a filter
 * that differs from the one seen last, or any filter after the data changed.
 */
public class FilterMatcher extends FilterChangeDetector {

    public boolean matches(FilterSet filterSet) {
        return filterChanged(filterSet);
    }
}
