/*
 * Reports whether the filter set or the GUI's update count differs from what the previous call
 * saw.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.Services;

public class FilterChangeDetector {

    private FilterSet lastFilter = null;
    private int lastVersion = -1;

    public boolean filterChanged(FilterSet filterSet) {
        int version = Services.getInstance().getGui().getUpdateCount();

        // Each call overwrites the remembered pair, so a repeat call with the same filter and
        // count returns false; the first call compares against null and -1.
        boolean result = !filterSet.equals(lastFilter) || lastVersion != version;

        lastFilter = filterSet;
        lastVersion = version;

        return result;
    }
}
