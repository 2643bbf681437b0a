/*
 * Adds no behaviour of its own: the constructor passes the BankrollModel and filter set unchanged
 * to BankrollChartWorker.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.FilterSet;

/**
 * The bankroll chart worker under the name the tournament bankroll view uses.
 */
public class BankrollWorker extends BankrollChartWorker {

    public BankrollWorker(BankrollModel model, FilterSet filterSet) {
        super(model, filterSet);
    }
}
