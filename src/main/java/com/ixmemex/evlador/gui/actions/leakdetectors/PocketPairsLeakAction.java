/*
 * Shows a breakdown of pocket-pair play. The detector's filter is narrowed to pocket pairs and the
 * statistics are loaded as a future. DatabaseQueryRunner hands the resulting rows to a callback.
 * The callback turns the rows into PocketPairsStats and builds a JGoodies form: one header row,
 * one row per hand type and a total row. It then installs that form as the leak detector panel's
 * content.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.BalanceBarLabel;
import com.ixmemex.evlador.gui.tables.PercentBarLabel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PocketPairsLeakAction extends LeakDetector {

    public PocketPairsLeakAction(Integer limit) {
        super(limit, Translations.get("leakdetectors.pocketpairs"), Translations.get("leakdetectors.pocketpairs.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel p, TableType tableType) {
        // The pocket-pair category filter is layered onto the detector's current filter, and the
        // query runs for the chosen table type and limit.
        FutureTask future = AnalysisRepository.loadStatistics(getFilter().withFilter(new HandTypeCategoryFilter(HandTypeCategory.POCKET_PAIRS)), tableType, getLimit());
        Function<List, Void> f = new Function<List, Void>() {
            @Override
            public Void apply(List rows) {
                PocketPairsStats pocketPairsStats = PocketPairsStats.fromStatistics(rows);
                // DefaultFormBuilder skips the column after each appended component, so components
                // land in the nine odd columns (right:pref, right:pref, 100px, 52dlu, right:pref,
                // 100px, 52dlu, right:pref, 200px) and the 4dlu columns act as gaps; every row
                // below has to append exactly nine cells to stay aligned.
                FormLayout layout = new FormLayout("right:pref, 4dlu, right:pref, 4dlu, 100px, 4dlu, 52dlu, 4dlu, right:pref, 4dlu, 100px, 4dlu, 52dlu, 4dlu, right:pref, 4dlu, 200px", "pref");
                JPanel panel = new JPanel();
                DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
                // The panel is transparent in both branches; featureEnabled only adds a white
                // foreground.
                if (featureEnabled) {
                    panel.setOpaque(false);
                    panel.setForeground(Color.WHITE);
                } else {
                    panel.setOpaque(false);
                }
                // The header row has nine cells: blanks over the hand-type labels and the advice
                // columns, and titles over the times-played count, the VPIP bar, the raise-ratio
                // bar and the average-take bar.
                builder.append("");
                builder.appendTitle(HUDStatistic.TIMES_PLAYED.getAbbreviation());
                builder.appendTitle(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
                builder.append("");
                builder.append("");
                builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getAbbreviation() + "/" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
                builder.append("");
                builder.append("");
                // The tooltip repeats the title so its full text can still be read if the column
                // cuts it short.
                JLabel posLabel = builder.appendTitle(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
                posLabel.setToolTipText(posLabel.getText());

                // With no statistics only the header row is built, and the total row is left out
                // as well.
                if (!pocketPairsStats.getStatistics().isEmpty()) {
                    // The smallest and largest advantage across all hand types become the range of
                    // every average-take bar, so the bars of different pairs share one scale.
                    double minCallRaiseRate = pocketPairsStats.getMinAdvantage();
                    double maxCallRaiseRate = pocketPairsStats.getMaxAdvantage();
                    NumberFormat numberFormat = NumberFormats.getTwoDecimalNumberFormat();

                    // Each hand row has nine cells: hand type, hands played, VPIP bar and its
                    // advice; then hand type, raise-ratio bar and raise advice; then hand type and
                    // the average-take bar.
                    for (PocketPairsStats.HandTypeStats handTypeStats : pocketPairsStats.getStatistics()) {
                        HandType handType = handTypeStats.getHandType();
                        builder.append(handType.toString());
                        String upAndDown = NumberFormats.getIntegerDashFormat().format(handTypeStats.getHands());
                        builder.append(upAndDown);
                        double vpipRate = handTypeStats.getVpipRate();
                        builder.append(new PercentBarLabel(vpipRate, true));
                        builder.append(handTypeStats.getAdvice());
                        builder.append(handType.toString());
                        builder.append(new PercentBarLabel(handTypeStats.getRaiseRatio(), false));
                        builder.append(handTypeStats.getRaiseAdvice());
                        builder.append(handType.toString());
                        double averageTake = handTypeStats.getSampleRate();
                        builder.append(new BalanceBarLabel(minCallRaiseRate, maxCallRaiseRate, averageTake, numberFormat.format(averageTake)));
                    }

                    // A spacer and nextRow start a new line, and the four blank cells then put the
                    // total title, the overall raise-ratio bar and the advice in the fifth to
                    // seventh cells, under each row's hand type, raise-ratio bar and raise advice.
                    builder.append(" ");
                    builder.nextRow();
                    builder.append("");
                    builder.append("");
                    builder.append("");
                    builder.append("");
                    builder.appendTitle(Translations.get("leakdetectors.pocketpairs.total"));
                    builder.append(new PercentBarLabel(pocketPairsStats.getOverallRatio(), false));
                    builder.append(pocketPairsStats.getAdvice());
                }
                p.setContent(builder.getPanel());
                return null;
            }
        };
        // The query is queued at medium database priority; the callback returns null because that
        // is the only value a Void result allows.
        new DatabaseQueryRunner<>(future, f).execute(DatabaseTaskPriority.MEDIUM);
    }

}
