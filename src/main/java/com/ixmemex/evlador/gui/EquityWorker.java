/*
 * Only passes the model, filter set and table type unchanged to the AllInEquityWorker constructor;
 * all work is inherited.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

/**
 * The all-in equity worker under the name the tournament equity view uses.
 */
public class EquityWorker extends AllInEquityWorker {

    public EquityWorker(EquityChartModel model, FilterSet filterSet, TableType tableType) {
        super(model, filterSet, tableType);
    }
}
