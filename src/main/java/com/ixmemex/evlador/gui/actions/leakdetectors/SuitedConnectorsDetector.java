/*
 * Lays out rate bars for each suited-connector hand type in the leak detector panel. populate adds
 * a suited-connectors category filter to the current filter and runs the hand-type summary query
 * asynchronously through a DatabaseTask. The callback builds a JGoodies form whose first row holds
 * titles for VPIP, PFR/VPIP, preflop raise and average take. It then appends one row of labelled
 * bars per hand type, using toPlayerRow to turn raw fact counts into rates. The average-take bars
 * share a common range taken across all rows.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.HandTypeRates;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.BarLabel;
import com.ixmemex.evlador.gui.tables.ProfitBarLabel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Lists;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SuitedConnectorsDetector extends LeakDetector {

    public SuitedConnectorsDetector(Integer sampleSize) {
        super(sampleSize, Messages2.getMessage("leakdetectors.suitedconnectors"), "");
    }

    @Override
    protected void populate(LeakDetectorPanel panel, TableType tableType) {
        // The category filter is added to a copy returned by withFilter, so only suited-connector
        // hand types come back from the query.
        FutureTask<List<HandTypeStatistics>> query = HandQueries.getHandTypeSummaries(getFilter().withFilter(new HandTypeCategoryFilter(HandTypeCategory.SUITED_CONNECTORS)), tableType, SamplingSize.ALL, getLimit());
        Function<List<HandTypeStatistics>, Void> resultSetSetter = list -> {
            // Fifteen columns make three groups of label, gap, 100px bar and 60dlu spacer, then a
            // final label, gap and wider 200px bar for average take; each data row fills all four
            // groups.
            FormLayout formLayout = new FormLayout("pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 200px",  // columns
            "pref");  // rows

            JPanel panel1 = new JPanel();
            DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel1);
            panel1.setOpaque(false);

            // Empty labels sit in the label columns so each title lands above its bar column.
            builder.append("");
            builder.appendTitle(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
            builder.append("");
            builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getAbbreviation() + "/" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
            builder.append("");
            JLabel label = builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText());
            label.setToolTipText(label.getText());
            builder.append("");
            label = builder.appendTitle(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
            label.setToolTipText(label.getText());

            // This lazy view recomputes toPlayerRow on every access, and the list is read both for
            // the min/max scan and for the row loop.
            List<HandTypeRates> handTypeRatesList = Lists.transform(list, stats -> toPlayerRow(stats));

            List<Double> averageTakeAmounts = Lists.transform(handTypeRatesList, row -> row.getAverageTake());
            // With no hand types, Collections.min would throw, so only the header row is shown.
            if (!averageTakeAmounts.isEmpty()) {
                // Clamping to include zero keeps the baseline on the bar scale: takes of 1.5 and
                // 3.0 give a range of 0.0 to 3.0.
                double minAmount = Math.min(Collections.min(averageTakeAmounts), 0.0);
                double maxAmount = Math.max(Collections.max(averageTakeAmounts), 0.0);
                NumberFormat twoDecimals = NumberFormats.twoDecimalFormat();
                for (HandTypeRates playerRates : handTypeRatesList) {
                    builder.append(playerRates.getHandType().toString());
                    builder.append(new BarLabel(playerRates.getVpipRate(), true));
                    builder.append(playerRates.getHandType().toString());
                    // Both rates share the sat-in denominator, so this equals raise count over
                    // VPIP count: 0.10 / 0.25 gives 0.4; zero VPIP gives NaN or Infinity.
                    double pfrPerVpip = playerRates.getPreflopRaiseRate() / playerRates.getVpipRate();
                    builder.append(new BarLabel(pfrPerVpip, false));
                    builder.append(playerRates.getHandType().toString());
                    builder.append(new BarLabel(playerRates.getPreflopRaiseRate(), true));
                    builder.append(playerRates.getHandType().toString());
                    double averageTake = playerRates.getAverageTake();
                    builder.append(new ProfitBarLabel(minAmount, maxAmount, averageTake, twoDecimals.format(averageTake)));
                }
            }
            panel.setContent(builder.getPanel());
            return null;
        };
        new DatabaseTask<>(query, resultSetSetter).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Turns raw counts into rates per hand sat in; zero sat-in hands give NaN or Infinity rates
     * instead of throwing.
     */
    private HandTypeRates toPlayerRow(HandTypeStatistics stats) {
        long satInCount = stats.getSatIn();
        double pfrRate = (double) stats.getFactValue(HandPlayerFact.PREFLOP_RAISED) / satInCount;
        double vpipRate = (double) stats.getFactValue(HandPlayerFact.VPIP) / satInCount;
        double averageTake = stats.getAverageTake();
        // The cold-call rate uses its own denominator, the number of chances to call a preflop
        // raise, not the sat-in count.
        double cpfrRate = (double) stats.getFactValue(HandPlayerFact.CALLED_PREFLOP_RAISE) / stats.getFactValue(HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY);

        return new HandTypeRates(stats.getType(), satInCount, pfrRate, vpipRate, averageTake, cpfrRate);
    }

}
