/*
 * Only passes the table type to the AllInEquityChart constructor; all chart behaviour is
 * inherited.
 */
package com.ixmemex.evlador.gui;

import com.evlador.parser.model.TableType;

/**
 * The all-in equity chart under the name the tournament equity view uses.
 */
public class EquityChartModel extends AllInEquityChart {

    public EquityChartModel(TableType tableType) {
        super(tableType);
    }
}
