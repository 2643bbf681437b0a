/*
 * Dashboard row for a ratio between two hand facts. The superclass gets a function that gives the
 * percentage of the first fact's value against the second's. Each value update then writes both
 * raw counts into the label it refreshed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.PlayerStatsHolder;
import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.gui.dashboard.DashboardStatistic;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.Percentages;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

import javax.swing.JLabel;

public class PlayerStatRow extends DashboardStatistic {

    private final HandPlayerFact firstFact, secondFact;

    public PlayerStatRow(String name, HandPlayerFact fact1, HandPlayerFact fact2, String required) {
        super(name, new CurrencyLabel(), new CurrencyLabel(),
                holder -> Percentages.percentOf(holder.getFactValue(fact1), holder.getFactValue(fact2)),
                required);
        firstFact = fact1;
        secondFact = fact2;
    }

    @Override
    public void updateValue(PlayerStatsHolder statsHolder) {
        super.updateValue(statsHolder);
        formatRatio(statsHolder, getPrimaryLabel());
    }

    @Override
    public void updateSecondaryValue(PlayerStatsHolder statsHolder) {
        super.updateSecondaryValue(statsHolder);
        formatRatio(statsHolder, getSecondaryLabel());
    }

    /**
     * Writes both counts in the dash integer format as "(a/b)": with 12 and 40 the label reads
     * "(12/40)". This replaces any text the superclass put in that label.
     */
    private void formatRatio(PlayerStatsHolder holder, JLabel secondaryLabel) {
        long value1 = holder.getFactValue(firstFact);
        long value2 = holder.getFactValue(secondFact);
        NumberFormat format = NumberFormats.dashIntegerFormat();
        secondaryLabel.setText("(" + format.format(value1) + "/" + format.format(value2) + ")");
    }

}
