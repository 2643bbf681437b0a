/*
 * Shows a blind-stealing report with three figures, each next to a verdict blurb: the steal
 * attempt rate, big blinds won per 100 hands in hands with a steal attempt, and big blinds won per
 * 100 hands overall. populate lays out a three-row form and then starts two player hand summary
 * queries as database tasks. One query uses the current filter. The other uses the same filter but
 * also requires a blind steal attempt. Each task callback stores its numbers in an AtomicReference
 * and counts down a shared latch, and a SwingWorker waits on that latch off the event thread
 * before filling the labels in done.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.StatisticFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class BlindStealingLeakDetector extends LeakDetector {

    public BlindStealingLeakDetector(Integer sampleSize) {
        super(sampleSize,
                Messages2.getMessage("leakdetectors.blindstealing"),
                Messages2.getMessage("leakdetectors.blindstealing.description"));
    }

    @Override
    protected void populate(LeakDetectorPanel panel, TableType type) {
        // Each value label is bold and sits beside a plain blurb label that later receives the
        // verdict text.
        final JLabel blindStealingRateValue = createBoldLabel();
        final JLabel blindStealingRateBlurb = new JLabel();
        final JLabel bigBlindsWonFromStealingValue = createBoldLabel();
        final JLabel bigBlindsWonFromStealingBlurb = new JLabel();
        final JLabel bigBlindsWonValue = createBoldLabel();
        final JLabel bigBlindsWonBlurb = new JLabel();

        // Five columns hold a right-aligned caption, a right-aligned value and a blurb, with 4dlu
        // gaps between them; each three-component append fills one row.
        FormLayout layout = new FormLayout("right:pref, 4dlu, right:pref, 4dlu, pref",
                "pref");
        final JPanel p = new JPanel();
        final DefaultFormBuilder dfb = new DefaultFormBuilder(layout, p);
        p.setOpaque(false);
        dfb.append(Messages2.getMessage("leakdetectors.blindstealing.blindstealattemptrate"), blindStealingRateValue, blindStealingRateBlurb);
        dfb.append(Messages2.getMessage("leakdetectors.blindstealing.bigblindswon100handsfromblindstealattempts"), bigBlindsWonFromStealingValue, bigBlindsWonFromStealingBlurb);
        dfb.append(Messages2.getMessage("leakdetectors.blindstealing.bigblindswon100handsoverall"), bigBlindsWonValue, bigBlindsWonBlurb);
        // The panel is shown before any query runs, so the labels start empty and are only filled
        // by done.
        panel.setContent(dfb.getPanel());

        // These are written by the database task callbacks and read in done; AtomicReference makes
        // the writes from other threads visible there.
        final AtomicReference<Double> bigBlindTake = new AtomicReference<>();
        final AtomicReference<Double> blindStealTake = new AtomicReference<>();
        final AtomicReference<Double> blindStealPercentage = new AtomicReference<>();

        FilterSet filter = getFilter();
        FutureTask<PlayerStats> playerHandSummaryTask1 = PlayerQueries.queryPlayerHandSummary(filter, type);

        // The existing statistic requirements are copied in their original order, and
        // BLIND_STEAL_ATTEMPT is then put as true. If it was already present, its value is
        // replaced, so the second query covers only hands with a steal attempt.
        Map<HandPlayerFact, Boolean> stats = new LinkedHashMap<>();
        StatisticFilter statsFilter = filter.getFilter(StatisticFilter.class);
        if (statsFilter != null) {
            stats.putAll(statsFilter.getStatistics());
        }
        stats.put(HandPlayerFact.BLIND_STEAL_ATTEMPT, true);
        StatisticFilter newStatsFilter = new StatisticFilter(ImmutableMap.copyOf(stats));
        FilterSet newFilter = filter.withFilter(newStatsFilter);

        FutureTask<PlayerStats> playerHandSummaryTask2 = PlayerQueries.queryPlayerHandSummary(newFilter, type);

        // The count is two, one for each query, so the worker only finishes once both callbacks
        // have stored their values.
        final CountDownLatch latch = new CountDownLatch(2);

        DatabaseTask<PlayerStats> applier1 = new DatabaseTask<>(playerHandSummaryTask1, playerHandSummary -> {
            // The ratio is a fraction of opportunities, for example 30 attempts over 120
            // opportunities gives 0.25.
            blindStealPercentage.set(playerHandSummary.getRatio(HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY));
            // This is weight per 100 hands sat in. For example, a weight of 150 over 3000 SAT_IN
            // facts gives 150 * 100 / 3000 = 5.0. Zero weight over zero hands gives NaN, which
            // done handles.
            bigBlindTake.set(playerHandSummary.getWeight() * 100.0 / playerHandSummary.getFactCount(HandPlayerFact.SAT_IN));
            latch.countDown();
            return null;
        });
        applier1.execute(DatabaseTaskPriority.MEDIUM);

        DatabaseTask<PlayerStats> applier2 = new DatabaseTask<>(playerHandSummaryTask2, playerHandSummary -> {
            // The same per-100-hands formula is used, but only over the steal-attempt sample
            // produced by the extended filter.
            blindStealTake.set(playerHandSummary.getWeight() * 100.0 / playerHandSummary.getFactCount(HandPlayerFact.SAT_IN));
            latch.countDown();
            return null;
        });
        applier2.execute(DatabaseTaskPriority.MEDIUM);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // This blocks the worker's background thread, not the event dispatch thread.
            protected Void awaitLatch() throws InterruptedException {
                latch.await();
                return null;
            }

            @Override
            protected Void doInBackground() throws InterruptedException {
                return awaitLatch();
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread. A NaN rate, meaning no opportunities,
                // gets no blurb. A rate below 0.2 gets the not-stealing-enough text, so 0.15 is
                // flagged and 0.25 is marked good.
                double p = blindStealPercentage.get();
                blindStealingRateValue.setText(NumberFormats.optionalPercentFormat(true).format(p));
                if (Double.isNaN(p)) {
                    blindStealingRateBlurb.setText("");
                } else if (p < .2) {
                    blindStealingRateBlurb.setText(Messages2.getMessage("leakdetectors.blindstealing.notstealingenough"));
                } else {
                    blindStealingRateBlurb.setText(Messages2.getMessage("leakdetectors.blindstealing.goodstealing"));
                }

                bigBlindsWonValue.setText(NumberFormats.twoDecimalFormat().format(bigBlindTake.get()));
                Double wonFromStealAttempts = blindStealTake.get();
                bigBlindsWonFromStealingValue.setText(NumberFormats.twoDecimalFormat().format(wonFromStealAttempts));
                Double bigBlindTakeValue = bigBlindTake.get();
                // If either per-100 figure is NaN, no comparison is made and both blurbs are
                // cleared.
                if (Double.isNaN(bigBlindTakeValue) || Double.isNaN(wonFromStealAttempts)) {
                    bigBlindsWonFromStealingBlurb.setText("");
                    bigBlindsWonBlurb.setText("");
                } else {
                    // Equal values count as a bad take. For example, 1.80 from steals against 2.50
                    // overall gives the bad-take texts. 4.00 against 2.50 gives the good-take text
                    // and clears the overall blurb.
                    if (wonFromStealAttempts <= bigBlindTakeValue) {
                        bigBlindsWonFromStealingBlurb.setText(Messages2.getMessage("leakdetectors.blindstealing.badtake1", NumberFormats.twoDecimalFormat().format(bigBlindTakeValue)));
                        bigBlindsWonBlurb.setText(Messages2.getMessage("leakdetectors.blindstealing.badtake2"));
                    } else {
                        bigBlindsWonFromStealingBlurb.setText(Messages2.getMessage("leakdetectors.blindstealing.goodtake", NumberFormats.twoDecimalFormat().format(bigBlindTakeValue)));
                        bigBlindsWonBlurb.setText("");
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * The bold font is derived from the label's default font, so the family and size still follow
     * the look and feel.
     */
    private JLabel createBoldLabel() {
        JLabel label = new JLabel();
        Font labelFont = label.getFont();
        label.setFont(labelFont.deriveFont(Font.BOLD));
        return label;
    }
}
