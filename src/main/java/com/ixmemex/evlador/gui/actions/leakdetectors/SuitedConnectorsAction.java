/*
 * Shows suited-connector play. The detector's filter gets a suited-connector category and the
 * statistics load as a future. A callback lays out a JGoodies form with a header row and one row
 * per hand type, then installs it as the panel's content. The rows are parsed with
 * PocketPairsStats.fromStatistics, the same parser the pocket pair view uses. Unlike that view
 * there is no hands-played column, no advice text and no total row, but there is an extra bar for
 * called preflop raises.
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
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SuitedConnectorsAction extends LeakDetector {

    public SuitedConnectorsAction(Integer limit) {
        // The description passed to LeakDetector is empty.
        super(limit, Translations.get("leakdetectors.suitedconnectors"), "");
    }

    @Override
    protected void populate(final LeakDetectorPanel p, TableType tableType) {
        FutureTask future = AnalysisRepository.loadStatistics(getFilter().withFilter(new HandTypeCategoryFilter(HandTypeCategory.SUITED_CONNECTORS)), tableType, getLimit());
        Function<List, Void> f = new Function<List, Void>() {
            @Override
            public Void apply(List rows) {
                // DefaultFormBuilder skips the column after each appended component, so components
                // fill the eight odd columns (pref, 100px, pref, 100px, pref, 100px, pref, 200px).
                // The 4dlu and 60dlu columns become gaps, the wider ones separating one
                // label-and-bar pair from the next. Each row must therefore append exactly eight
                // cells.
                FormLayout layout = new FormLayout("pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 200px", "pref");
                JPanel panel = new JPanel();
                DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
                // The panel is left transparent.
                panel.setOpaque(false);
                // The header row has eight cells: blanks over the hand-type labels, and titles
                // over the VPIP, raise-ratio, called-raise and average-take bars.
                builder.append("");
                builder.appendTitle(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
                builder.append("");
                builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getAbbreviation() + "/" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
                builder.append("");
                // Both long titles also become their own tooltips, so the full text can be read if
                // the column cuts it short.
                JLabel rrLabel = builder.appendTitle(HUDStatistic.PREFLOP_CALLED_PERCENTAGE.getText());
                rrLabel.setToolTipText(rrLabel.getText());
                builder.append("");
                JLabel posLabel = builder.appendTitle(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
                posLabel.setToolTipText(posLabel.getText());

                // The rows are parsed only after the header is built, so an empty result still
                // yields a panel with just the header row.
                PocketPairsStats pocketPairsStats = PocketPairsStats.fromStatistics(rows);
                if (!pocketPairsStats.getStatistics().isEmpty()) {
                    // The smallest and largest advantage across all hand types bound every
                    // average-take bar, so all rows share one scale.
                    double minCallRaiseRate = pocketPairsStats.getMinAdvantage();
                    double maxCallRaiseRate = pocketPairsStats.getMaxAdvantage();
                    NumberFormat numberFormat = NumberFormats.getTwoDecimalNumberFormat();

                    // Each row repeats the hand type before each of its four bars: VPIP, raise
                    // ratio, called preflop raise rate and average take.
                    for (PocketPairsStats.HandTypeStats handTypeStats : pocketPairsStats.getStatistics()) {
                        builder.append(handTypeStats.getHandType().toString());
                        double vpipRate = handTypeStats.getVpipRate();
                        builder.append(new PercentBarLabel(vpipRate, true));
                        builder.append(handTypeStats.getHandType().toString());
                        builder.append(new PercentBarLabel(handTypeStats.getRaiseRatio(), false));
                        builder.append(handTypeStats.getHandType().toString());
                        builder.append(new PercentBarLabel(handTypeStats.getCalledRaiseRate(), true));
                        builder.append(handTypeStats.getHandType().toString());
                        // The average take comes from getSampleRate and appears on its bar
                        // formatted with two decimal places.
                        double averageTake = handTypeStats.getSampleRate();
                        builder.append(new BalanceBarLabel(minCallRaiseRate, maxCallRaiseRate, averageTake, numberFormat.format(averageTake)));
                    }
                }
                // setContent receives the finished panel even when no hand rows were added.
                p.setContent(builder.getPanel());
                return null;
            }
        };
        // The query is queued at medium database priority; the callback returns null, the only
        // value a Void result allows.
        new DatabaseQueryRunner<>(future, f).execute(DatabaseTaskPriority.MEDIUM);
    }

}
