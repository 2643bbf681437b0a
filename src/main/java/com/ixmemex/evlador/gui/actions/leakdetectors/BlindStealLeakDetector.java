/*
 * Fills the blind-stealing leak detector panel. It lays out three rows, each with a caption, a
 * bold value and advice text. It then loads two player-statistics sets in parallel: one for the
 * current filter, and one further limited to hands with a blind steal attempt. Each query's
 * callback stores its result and counts down a shared latch. A SwingWorker waits on the latch away
 * from the event thread, and in done builds BlindStealStats from both results and fills all six
 * labels.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.StatisticCriterion;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Font;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class BlindStealLeakDetector extends LeakDetector
{
  /**
   * limit is passed to LeakDetector, where it bounds the hand count query and decides whether the
   * low-hand warning can appear.
   */
  public BlindStealLeakDetector(Integer limit)
  {
    super(limit, Translations.get("leakdetectors.blindstealing"), Translations.get("leakdetectors.blindstealing.description"));
  }

  protected void populate(final LeakDetectorPanel detectorPanel, TableType tableType)
  {
    final FilterSet filterSet = getFilter();

    final JLabel stealRateValue = createBoldLabel();
    final JLabel overallWinRateValue = createBoldLabel();
    final JLabel stealWinRateValue = createBoldLabel();
    final JLabel stealRateAdvice = new JLabel();
    final JLabel takeAdvice = new JLabel();
    final JLabel noTakeAdvice = new JLabel();

    // The five columns are a right-aligned caption, a gap, a right-aligned value, a gap and the
    // advice; each three-component append fills one row.
    FormLayout formLayout = new FormLayout("right:pref, 4dlu, right:pref, 4dlu, pref", "pref");
    JPanel panel = new JPanel();
    final DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
    // Non-opaque, so the panel paints no background of its own and the detector panel behind it
    // shows through.
    panel.setOpaque(false);

    builder.append(Translations.get("leakdetectors.blindstealing.blindstealattemptrate"), stealRateValue, stealRateAdvice);
    builder.append(Translations.get("leakdetectors.blindstealing.bigblindswon100handsfromblindstealattempts"), overallWinRateValue, takeAdvice);
    builder.append(Translations.get("leakdetectors.blindstealing.bigblindswon100handsoverall"), stealWinRateValue, noTakeAdvice);

    detectorPanel.setContent(builder.getPanel());

    // The AtomicReferences carry each query result from its callback to the worker's done method.
    final AtomicReference<HandStatistics> overallStats = new AtomicReference<HandStatistics>();
    final AtomicReference<HandStatistics> stealStats = new AtomicReference<HandStatistics>();
    
    FutureTask<HandStatistics> overallStatsTask = TableStatsService.getInstance().loadPlayerStats(filterSet, tableType);
    // The steal query keeps any statistic facts already in the filter and adds BLIND_STEAL_ATTEMPT
    // = true. With no StatisticCriterion present, it starts from an empty fact map.
    StatisticCriterion statsCriterion = filterSet.getCriterion(StatisticCriterion.class);
    StatisticCriterion criterion = (statsCriterion != null ? statsCriterion : new StatisticCriterion(ImmutableMap.<HandPlayerFact, Boolean>of()))
        .withFact(HandPlayerFact.BLIND_STEAL_ATTEMPT, true);
    FutureTask<HandStatistics> stealStatsTask = TableStatsService.getInstance().loadPlayerStats(filterSet.withCriterion(criterion), tableType);

    // A count of 2 matches the two queries, so the latch opens only after both callbacks have run.
    final CountDownLatch latch = new CountDownLatch(2);

    new DatabaseQueryRunner<HandStatistics>(overallStatsTask, stats -> {
      overallStats.set(stats);
      latch.countDown();
      return null;
    }).execute(DatabaseTaskPriority.MEDIUM);
    new DatabaseQueryRunner<HandStatistics>(stealStatsTask, stats -> {
      stealStats.set(stats);
      latch.countDown();
      return null;
    }).execute(DatabaseTaskPriority.MEDIUM);

    new SwingWorker<Void, Void>()
    {
      protected Void doInBackground()
          throws InterruptedException
      {
        // Waiting here rather than in done keeps the event thread free while the queries run.
        latch.await();
        return null;
      }

      protected void done()
      {
        // done runs on the event thread, so the labels are updated on the thread Swing requires.
        BlindStealStats blindStealStats = BlindStealStats.fromStatistics(overallStats.get(), stealStats.get());

        stealRateValue.setText(blindStealStats.formatStealRate());
        stealRateAdvice.setText(blindStealStats.getStealAdvice());
        stealWinRateValue.setText(blindStealStats.formatStealWinRate());
        overallWinRateValue.setText(blindStealStats.formatOverallWinRate());
        takeAdvice.setText(blindStealStats.getTakeAdvice());
        noTakeAdvice.setText(blindStealStats.getNoTakeAdvice());
      }
    }.execute();
  }

  /**
   * Derives a bold version of the label's default font, used for the three value labels.
   */
  private JLabel createBoldLabel()
  {
    JLabel label = new JLabel();
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    return label;
  }
}
