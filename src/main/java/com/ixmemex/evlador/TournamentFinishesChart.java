/*
 * Draws a bar chart of how tournament finishes spread over ten equal buckets, using data fetched
 * from the database for the current filters. applyFilter runs the finishes-distribution query as a
 * medium-priority database task. When that task completes, the callback sums tournament counts
 * into buckets, builds a category dataset and replaces the panel's chart. createChart assembles a
 * plot with hidden axis lines and value labels, a watermark and a background baseline marker, and
 * createBarRenderer gives flat bars that show each bucket's count as a label. Like the other chart
 * views, the constructor ends by registering the onboarding help bubbles.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.PokerChartFactory;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.gui.ChartComponents;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class TournamentFinishesChart extends SourceListComponent {

  /**
   * The panel starts with no chart; the first applyFilter call supplies one.
   */
  private final ChartPanel chartPanel = ChartPanels.createChartPanel();
  private final JPanel panel = new JPanel(new BorderLayout());

  public TournamentFinishesChart() {
    super("tournamentFinishes", Messages2.getMessage("sourcelist.charts.tournamentfinishes"));

    // Glue pushes the options panel to the right edge, and the strut leaves a 10-pixel gap after
    // it.
    final Box box = BoxBuilder.createHorizontal()
      .addHorizontalGlue()
      .add(ChartMenuFactory.createOptionsPanel(chartPanel))
      .addHorizontalStrut(10)
      .getBox();

    panel.setOpaque(true);
    panel.setBackground(Color.WHITE);
    panel.add(box, BorderLayout.NORTH);
    // No constraint is passed, so the chart panel goes into the BorderLayout centre.
    panel.add(chartPanel);

    refreshData();
  }

  @Override
  public void onShow() {
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void applyFilter(FilterSet filters) {
    // The query is a FutureTask that DatabaseTask runs below before passing its result to
    // whenDone.
    final FutureTask<List<Pair<Integer, Integer>>> query = TournamentQueries.getFinishesDistribution(filters);
    // Declared as a Function returning Void, so the body must end with return null.
    final Function<List<Pair<Integer, Integer>>, Void> whenDone = pairs -> {
      final int numBuckets = 10;
      final int bucketSize = 10;

      // Every bucket is preset to 0, so all ten categories appear in the chart even when no finish
      // falls into them, and the item labels never meet a null value.
      Map<Integer, Integer> bucketCounts = new HashMap<>();
      for (int b = 0; b < numBuckets; ++b) {
        bucketCounts.put(b, 0);
      }

      for (Pair<Integer, Integer> pair : pairs) {
        final int finishPosition = pair.getFirst();
        // Integer division picks the bucket: a finish position of 37 gives 37 / 10 = 3, which is
        // counted under "30-40%".
        int bucketIndex = finishPosition / bucketSize;
        // Values of 100 and above would index past the last bucket, so they are clamped into
        // bucket 9; for example, 100 / 10 = 10 becomes 9, which is "90-100%".
        if (bucketIndex > numBuckets - 1) {
          bucketIndex = numBuckets - 1;
        }

        final Integer numTournaments = pair.getSecond();
        final int oldCount = bucketCounts.getOrDefault(bucketIndex, 0); // 0 should never be returned
        // Adds rather than replaces, because several pairs can fall into one bucket; for example,
        // positions 31 and 38 both add to bucket 3.
        bucketCounts.put(bucketIndex, oldCount + numTournaments);
      }

      final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      for (int b = 0; b < numBuckets; ++b) {
        // All values go into one unnamed series, and each column key is built from the bucket
        // bounds; for b = 2 it reads "20-30%".
        dataset.addValue(bucketCounts.get(b), "", "" + (b * bucketSize) + "-" + ((b + 1) * bucketSize) + "%");
      }

      final JFreeChart chart = createChart(dataset);
      chartPanel.setChart(chart);
      return null;
    };

    new DatabaseTask<>(query, whenDone).execute(DatabaseTaskPriority.MEDIUM);
  }

  private static BarRenderer createBarRenderer() {
    final BarRenderer renderer = new BarRenderer();
    // Series 0 is the only series in the dataset, so this colour applies to every bar.
    renderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
    renderer.setDrawBarOutline(false);
    renderer.setBarPainter(new StandardBarPainter());
    renderer.setShadowVisible(false);

    final String tooltipTemplate = Messages2.getMessage("tournamentfinishes.tooltiptemplate");
    // Tooltips use a translated template, with values formatted by the dash integer format.
    renderer.setDefaultToolTipGenerator(new StandardCategoryToolTipGenerator(tooltipTemplate, NumberFormats.dashIntegerFormat()));

    // Prints the raw count with toString; the value is never null because every bucket was preset
    // to 0.
    renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator() {
      public String generateLabel(CategoryDataset dataset, int row, int column) {
        Number value = dataset.getValue(row, column);
        return value.toString();
      }
    });
    renderer.setDefaultItemLabelsVisible(true);

    return renderer;
  }

  private static JFreeChart createChart(DefaultCategoryDataset dataset) {
    CategoryAxis xAxis = new CategoryAxis();
    xAxis.setAxisLineVisible(false);
    xAxis.setTickMarksVisible(false);

    NumberAxis yAxis = new NumberAxis();
    yAxis.setAxisLineVisible(false);
    yAxis.setTickMarksVisible(false);
    // Value-axis tick labels are hidden, and the labels on the bars carry the counts instead.
    yAxis.setTickLabelsVisible(false);

    BarRenderer renderer = createBarRenderer();

    // The dataset is passed as null here and attached at the end, after all the plot settings are
    // in place.
    CategoryPlot plot = new CategoryPlot(null, xAxis, yAxis, renderer);
    plot.setBackgroundPaint(Color.WHITE);
    PokerChartFactory.applyWatermark(plot);
    plot.setRangeMinorGridlinesVisible(false);
    plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
    plot.setOutlineVisible(false);
    plot.setDomainAxis(xAxis);
    plot.setRangeAxis(yAxis);
    // The zero line is drawn in red in addition to the background interval marker from
    // ChartComponents.
    plot.setRangeZeroBaselinePaint(Color.RED);
    plot.setRangeZeroBaselineVisible(true);
    final IntervalMarker baseline = ChartComponents.createBaselineMarker();
    plot.addRangeMarker(baseline, Layer.BACKGROUND);
    plot.setDataset(dataset);

    // There is no title, and false turns the legend off, so only the plot is drawn.
    final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
    chart.setBackgroundPaint(Color.WHITE);
    return chart;
  }

  @Override
  public void setActive(boolean isActive) {
    // The flag is not read; the panel field and each of its direct children are restyled on every
    // call.
    final ThemeManager theme = ThemeManager.getInstance();
    theme.applyTheme(panel);
    for (Component component : panel.getComponents()) {
      theme.applyThemeToComponent(component);
    }
  }

  @Override
  public void refreshData() {
    // As in the combined bankroll view, the three lists are matched by index: two centred bubbles
    // on the chart panel, one with the finishes overview text and one with link text whose key
    // suffix depends on the authentication flag.
    List<JComponent> highlightComponents = new ArrayList<>();
    highlightComponents.add(chartPanel);
    highlightComponents.add(chartPanel);

    List<String> captions = new ArrayList<>();
    captions.add(Messages2.getMessage("onboarding.help.text.tournaments.finishes"));
    captions.add(Messages2.getMessage("onboarding.help.text.tournaments.finishes.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

    List<HelpBubbleConfig> configs = new ArrayList<>();
    configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
    configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

    OnboardingHelp.register(getKey(), highlightComponents, captions, configs);
  }
}
