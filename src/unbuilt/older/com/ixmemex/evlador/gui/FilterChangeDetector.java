/*
 * Reports whether a filter set or the GUI's table count differs from the previous call, then
 * remembers both values. The first call returns true, because the stored filter starts null and
 * the stored count starts at -1.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.Services;

public class FilterChangeDetector {

    private FilterSet filter = null;
    private int tableCount = -1;

    public boolean filterChanged(FilterSet filter) {
        int tableCount = Services.getInstance().getGui().getTableCount();
        boolean result = !filter.equals(this.filter) || this.tableCount != tableCount;
        this.filter = filter;
        this.tableCount = tableCount;
        return result;
    }
}
