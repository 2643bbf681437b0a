/*
 * Shows a dashboard row whose value is the percentage that Percentages.percentOf computes from two
 * hand-player counts, followed by the raw counts in brackets. The primary and secondary updates
 * each refresh their own label with these counts after the base class has done its own update.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.gui.dashboard.DashboardStat;
import com.ixmemex.evlador.model.StatisticRow;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.Percentages;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

import javax.swing.JLabel;

public class PlayerCountRow extends DashboardStat {
    private final HandPlayerFact left;
    private final HandPlayerFact right;

    public PlayerCountRow(String statName, final HandPlayerFact left, final HandPlayerFact right, String toolTip) {
        // The lambda reads both counts from whatever row it is given, so the base class can
        // compute the percentage for either column.
        super(statName, new CurrencyLabel(), new CurrencyLabel(), from -> Percentages.percentOf(from.getValueFor(left),from.getValueFor(right)), toolTip);
        this.left = left;
        this.right = right;
    }

    @Override
    public void updatePrimary(StatisticRow data) {
        super.updatePrimary(data);
        // Runs after the base update, so the count text is the last thing written to this label.
        updateCounts(data, getFirstValueLabel());
    }

    @Override
    public void updateSecondary(StatisticRow data) {
        super.updateSecondary(data);
        updateCounts(data, getSecondValueLabel());
    }

    /**
     * With counts 12 and 40 the label reads "(12/40)", each number formatted by the shared integer
     * format.
     */
    private void updateCounts(StatisticRow data, JLabel valueLabel) {
        final long count1 = data.getValueFor(left);
        final long count2 = data.getValueFor(right);
        NumberFormat nf = NumberFormats.getIntegerDashFormat();
        valueLabel.setText("(" + nf.format(count1) + "/" + nf.format(count2) + ")");
    }
}
