/*
 * Reports how pocket pairs are played. For each pocket-pair hand type it shows times played, VPIP,
 * the share of VPIP hands raised preflop and the average take in big blinds, and it adds good or
 * too-low verdicts and a total raise/VPIP row. populate queries hand type summaries with the
 * filter narrowed to the POCKET_PAIRS category. A DatabaseTask applies the function when the
 * results arrive, and that function builds the whole form before setting it as the panel content.
 * toRow turns each summary into per-hand ratios.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.BarLabel;
import com.ixmemex.evlador.gui.tables.ProfitBarLabel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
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

public class PocketPairsLeakDetector extends LeakDetector {

    public PocketPairsLeakDetector(Integer sampleSize) {
        super(sampleSize,
                Messages2.getMessage("leakdetectors.pocketpairs"),
                Messages2.getMessage("leakdetectors.pocketpairs.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel panel, TableType type) {
        FutureTask<List<HandTypeStatistics>> task = HandQueries.getHandTypeSummaries(getFilter().withFilter(new HandTypeCategoryFilter(HandTypeCategory.POCKET_PAIRS)), type, SamplingSize.ALL, getLimit());
        Function<List<HandTypeStatistics>, Void> function = statistics -> {
            // The totals add up raw counts instead of averaging per-type ratios, so types with
            // more hands weigh more. For example, 30 raises over 60 VPIP hands gives 0.5. With no
            // VPIP hands the division gives NaN, and the total shows too low.
            long totalVPIP = 0;
            long totalRaise = 0;
            for (HandTypeStatistics s : statistics) {
                totalRaise += s.getCount(HandPlayerFact.PREFLOP_RAISED);
                totalVPIP += s.getCount(HandPlayerFact.VPIP);
            }
            final double totalRaiseToVPIP = (double) totalRaise / (double) totalVPIP;
            // Guava's Lists.transform returns a lazy view, so toRow runs again each time a row is
            // read.
            List<HandTypeStats> rows = Lists.transform(statistics, this::toRow);

            // Three groups share one row: hand, count, VPIP bar and verdict; then hand, raise/VPIP
            // bar and verdict; then hand and take bar. The 4dlu columns between them are gaps.
            FormLayout layout = new FormLayout("right:pref, 4dlu, right:pref, 4dlu, 100px, 4dlu, 52dlu, 4dlu, " +
                    "right:pref, 4dlu, 100px, 4dlu, 52dlu, 4dlu, right:pref, 4dlu, 200px", "pref");
            final JPanel p = new JPanel();
            final DefaultFormBuilder dfb = new DefaultFormBuilder(layout, p);
            p.setOpaque(false);

            // The empty cells fill the hand and verdict columns so that each title lands over its
            // data column.
            dfb.append("");
            dfb.appendTitle(HUDStatistic.TIMES_PLAYED.getAbbreviation());
            dfb.appendTitle(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());

            dfb.append("");
            dfb.append("");
            dfb.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getAbbreviation() + "/" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());

            dfb.append(""); // take
            dfb.append("");
            final JLabel l = dfb.appendTitle(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
            l.setToolTipText(l.getText());

            // for the coloring the range is needed
            List<Double> profits = Lists.transform(rows, HandTypeStats::getAverageTake);
            // The range always includes zero so profit bars share a zero baseline. Takes from 1.2
            // to 5.0 give min 0 and max 5.0, and all-negative takes give max 0. With no rows, only
            // the headers appear.
            if (!profits.isEmpty()) {
                double min = Math.min(Collections.min(profits), 0.0);
                double max = Math.max(Collections.max(profits), 0.0);
                NumberFormat nf = NumberFormats.twoDecimalFormat();

                for (HandTypeStats row : rows) {
                    HandType handType = row.getHandType();
                    dfb.append(handType.toString());
                    dfb.append(NumberFormats.dashIntegerFormat().format(row.getTimesPlayed()));
                    double raisePreflop = row.getPreflopRaised();
                    double dealtIn = row.getVpip();
                    dfb.append(new BarLabel(dealtIn, true));
                    // The VPIP verdict is given only for types in HIGH__VPIP_POCKET_PAIRS and
                    // needs more than 0.85. Other types get an empty cell so the columns stay
                    // aligned.
                    if (HandTypeCategory.HIGH__VPIP_POCKET_PAIRS.getHandTypes().contains(handType)) {
                        if (dealtIn > 0.85) {
                            dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.good"));
                        } else {
                            dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.toolow"));
                        }
                    } else {
                        dfb.append("");
                    }
                    dfb.append(handType.toString());
                    // Both ratios share the same hand count, so this equals raise count over VPIP
                    // count. With zero VPIP it is NaN, and the verdict below is too low.
                    dfb.append(new BarLabel(raisePreflop / dealtIn, false));

                    if ((raisePreflop / dealtIn) > 0.33) {
                        dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.good"));
                    } else {
                        dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.toolow"));
                    }

                    dfb.append(handType.toString());
                    double take = row.getAverageTake();

                    dfb.append(new ProfitBarLabel(min, max, take, nf.format(take)));
                }

                // Total
                dfb.append(" ");
                // The blank cell and nextRow start a fresh row. The four empty cells then push the
                // total title into the hand column of the second group.
                dfb.nextRow();
                dfb.append("");
                dfb.append("");
                dfb.append("");
                dfb.append("");
                dfb.appendTitle(Messages2.getMessage("leakdetectors.pocketpairs.total"));
                dfb.append(new BarLabel(totalRaiseToVPIP, false));
                if (totalRaiseToVPIP > 0.33) {
                    dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.good"));
                } else {
                    dfb.append(Messages2.getMessage("leakdetectors.pocketpairs.toolow"));
                }
            }

            panel.setContent(dfb.getPanel());

            return null;
        };

        DatabaseTask<List<HandTypeStatistics>> applier = new DatabaseTask<>(task, function);
        applier.execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Counts are divided by the number of hands dealt. A count of zero gives NaN ratios.
     */
    private HandTypeStats toRow(HandTypeStatistics htStats) {
        final long count = htStats.getHandCount();
        double raise = (double) htStats.getCount(HandPlayerFact.PREFLOP_RAISED) / (double) count;
        double dealtIn = (double) htStats.getCount(HandPlayerFact.VPIP) / (double) count;

        return new HandTypeStats(htStats.getType(), count, raise, dealtIn, htStats.getAverageTake());
    }
}
