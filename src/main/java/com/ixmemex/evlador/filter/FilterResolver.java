/*
 * Static pass-through: the state goes to FilterUtils.buildFilter and its FilterSet comes back
 * unchanged.
 */
package com.ixmemex.evlador.filter;

/**
 * Turns the filter bar's selection into the criteria the pages query with.
 */
public final class FilterResolver {

    private FilterResolver() {
    }

    public static FilterSet resolve(FilterState state) {
        return FilterUtils.buildFilter(state);
    }
}
