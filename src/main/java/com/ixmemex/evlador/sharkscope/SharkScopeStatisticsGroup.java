/*
 * Serializable description of a statistics grouping: a name, a grouped flag and a list of
 * ProfitDataPoint filters, all held in final fields.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

public class SharkScopeStatisticsGroup implements Serializable {

    /**
     * Shared constant for the ungrouped "ByGame" grouping, with an empty filter list.
     */
    public static final SharkScopeStatisticsGroup BY_GAME = new SharkScopeStatisticsGroup("ByGame", false, ImmutableList.of());

    private final String name;
    private final boolean grouped;
    private final ImmutableList<ProfitDataPoint> filters;

    public SharkScopeStatisticsGroup(String name, boolean grouped, ImmutableList<ProfitDataPoint> filters) {
        this.name = name;
        this.grouped = grouped;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public ImmutableList<ProfitDataPoint> getFilters() {
        return filters;
    }
}
