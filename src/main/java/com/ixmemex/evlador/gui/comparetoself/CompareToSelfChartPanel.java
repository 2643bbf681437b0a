/*
 * Plots how a chosen CompareToSelfOption statistic is spread across players, as player counts
 * against bucket midpoints, with vertical markers for the hero's own value, the average and the
 * median. The first loadData on a panel starts two table-stats queries limited to cash chips, one
 * for ring games and one for tournaments, and every call then launches a ChartDataWorker. The
 * worker waits for both queries, then runs the distribution query; on the event thread,
 * buildChartData turns the rows into a ChartData and drawChart replaces any earlier chart.
 * drawChart takes the hero value from the stats report that matches the most recently requested
 * table type.
 */
package com.ixmemex.evlador.gui.comparetoself;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.PlayerDistribution2;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CompareToSelfChartPanel extends JPanel {

    /**
     * Volatile because these fields are written by query callbacks and the worker, and read when
     * the chart is drawn on the event thread.
     */
    private volatile ChartPanel chartPanel = null;
    private volatile PlayerStatisticsReport ringStatistics = null;
    private volatile PlayerStatisticsReport tournamentStatistics = null;
    private volatile FutureTask<PlayerStatisticsReport> ringStatisticsFuture = null;
    private volatile FutureTask<PlayerStatisticsReport> tournamentStatisticsFuture = null;
    /**
     * The table type of the latest loadData call; getHeroValue uses it to pick a report, even if
     * an older worker is the one drawing.
     */
    private volatile TableType tableType;



    /**
     * Starts the stats queries only on the first call, because ringStatistics is still null then;
     * later calls reuse the stored futures and start only a new chart worker.
     */
    public void loadData(CompareToSelfOption option, CompareToSelfDistribution distribution, TableType tableType) {


        if (ringStatistics == null) {
            // One filter set, limited to cash chips, is shared by the ring-game and tournament
            // queries.
            FilterSet filterSet = FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH));
            FutureTask<PlayerStatisticsReport> queryPasses = TableStatsService.getInstance().loadTableStats(filterSet, TableType.RING_GAMES);
            Function<PlayerStatisticsReport, Void> loadBlock = ringStatisticsReport -> {
                ringStatistics = ringStatisticsReport;
                return null;
            };
            FutureTask<PlayerStatisticsReport> queryPassesTours = TableStatsService.getInstance().loadTableStats(filterSet, TableType.TOURNAMENTS);
            Function<PlayerStatisticsReport, Void> loadBlockTours = tournamentStatisticsReport -> {
                tournamentStatistics = tournamentStatisticsReport;
                return null;
            };
            // Each runner submits its query at medium priority, and its callback stores the
            // resulting report in the matching field.
            DatabaseQueryRunner<PlayerStatisticsReport> dbqueryRunner = new DatabaseQueryRunner(queryPasses, loadBlock);
            dbqueryRunner.execute(DatabaseTaskPriority.MEDIUM);

            DatabaseQueryRunner<PlayerStatisticsReport> dbqueryRunnerTours = new DatabaseQueryRunner(queryPassesTours, loadBlockTours);
            dbqueryRunnerTours.execute(DatabaseTaskPriority.MEDIUM);
            // The chart worker waits on these futures in the background before it draws, and
            // getHeroValue reads their results if the callbacks have not stored them yet.
            ringStatisticsFuture = queryPasses;
            tournamentStatisticsFuture = queryPassesTours;
        }
        // Set before the worker starts, so drawChart picks the report for this table type.
        this.tableType = tableType;
        ChartDataWorker cdw = new ChartDataWorker(option, distribution, tableType);
        cdw.execute();

    }

    public void drawChart(ChartData chartData, Double average, Double median, CompareToSelfOption option) {
        // Takes the previous chart off the panel, so that repeated loads replace the chart instead
        // of stacking new ones.
        if (chartPanel != null) {
            this.remove(chartPanel);
        }
        NumberAxis domain = new NumberAxis(Translations.translate("comparetoself.chart.x-axis.title"));
        NumberAxis rangeAxis = new NumberAxis(Translations.translate("comparetoself.chart.y-axis.title"));
        XYDifferenceRenderer renderer = new XYDifferenceRenderer();
        setAxisRanges(chartData, domain, rangeAxis);
        renderer.setDefaultFillPaint(Color.GREEN);
        renderer.setPositivePaint(Color.GREEN);
        renderer.setNegativePaint(Color.GREEN);

        // Called on the event thread from the worker's done(); doInBackground has already waited
        // on both stats futures, so any get() here returns without blocking.
        Double heroValue = getHeroValue(option);

        final XYPlot xyplot = new XYPlot(chartData.getDataset(), domain, rangeAxis, renderer);

        Font markerFont = FontUtils.getFontManager().getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE);

        // A NaN hero value, which getHeroValue returns for an unmapped option, adds no marker.
        if (heroValue != null && !Double.isNaN(heroValue)) {
            ValueMarker heroMarker = new ValueMarker(heroValue);
            heroMarker.setPaint(Color.BLUE);
            heroMarker.setLabel(Translations.translate("comparetoself.chart.marker.hero"));
            heroMarker.setLabelFont(markerFont);
            heroMarker.setLabelPaint(Color.BLUE);
            heroMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            heroMarker.setLabelTextAnchor(TextAnchor.CENTER);
            // The top offsets of 10, 40 and 70 stack the hero, average and median labels one below
            // another, so they do not overlap.
            heroMarker.setLabelOffset(new RectangleInsets(10, 0, 10, 10));
            heroMarker.setStroke(new BasicStroke(2));

            xyplot.addDomainMarker(heroMarker);
        }
        if (!Double.isNaN(average)) {
            ValueMarker averageMarker = new ValueMarker(average);
            averageMarker.setPaint(Color.BLACK);
            averageMarker.setLabel(Translations.translate("comparetoself.chart.marker.average"));
            averageMarker.setLabelFont(markerFont);
            averageMarker.setLabelPaint(Color.BLACK);
            averageMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            averageMarker.setLabelTextAnchor(TextAnchor.CENTER);
            averageMarker.setLabelOffset(new RectangleInsets(40, 0, 10, 10));
            averageMarker.setStroke(new BasicStroke(2));
            xyplot.addDomainMarker(averageMarker);
        }

        if (!Double.isNaN(median)) {
            ValueMarker medianMarker = new ValueMarker(median);
            medianMarker.setPaint(Color.RED);
            medianMarker.setLabel(Translations.translate("comparetoself.chart.marker.median"));
            medianMarker.setLabelFont(markerFont);
            medianMarker.setLabelPaint(Color.RED);
            medianMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            medianMarker.setLabelTextAnchor(TextAnchor.CENTER);
            medianMarker.setLabelOffset(new RectangleInsets(70, 0, 10, 10));
            medianMarker.setStroke(new BasicStroke(2));
            xyplot.addDomainMarker(medianMarker);
        }
        xyplot.setBackgroundPaint(Color.WHITE);
        xyplot.setRangeGridlinePaint(Color.BLUE.brighter());
        JFreeChart jFreeChart = new JFreeChart(xyplot);

        // The chart is wrapped in a Swing ChartPanel with a fixed preferred size of 800 by 700.
        chartPanel = new ChartPanel(jFreeChart);
        chartPanel.setPreferredSize(new Dimension(800, 700));


        add(chartPanel);

        // Refreshes the look of the new chart panel on a later event-thread pass, after it has
        // been added.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                chartPanel.updateUI();
            }
        });
    }

    /**
     * Maps the option to the matching figure from one stats report, or returns NaN with a logged
     * error if the option has no mapping. A failed or interrupted stats query is rethrown as a
     * RuntimeException.
     */
    private Double getHeroValue(CompareToSelfOption option) {

        Double heroValue = null;
        // If a callback has not stored its report yet, take it from the finished query.
        if (ringStatistics == null || tournamentStatistics == null) {
            try {
                ringStatistics = ringStatisticsFuture.get();
                tournamentStatistics = tournamentStatisticsFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

        PlayerStatisticsReport ringStats;
        // Every table type other than RING_GAMES reads the tournament report, despite the local
        // variable's name.
        if (tableType == TableType.RING_GAMES) {
            ringStats = ringStatistics;
        } else {
            ringStats = tournamentStatistics;
        }

        switch (option) {
            case HANDS_PLAYED:
                // The hands-played option uses the raw TIMES_SEEN count, widened to double.
                return (double) ringStats.getCount(HandPlayerFact.TIMES_SEEN);
            case FLOPS_SEEN_PERCENTAGE:
                return ringStats.getFlopSeenPercent();
            case VPIP:
                return ringStats.getVpipPercent();
            case AGGRESSION_FACTOR:
                return ringStats.getAggressionFactor();
            case AGGRESSION_FREQUENCY:
                return ringStats.getAggressionFrequency();
            case TAKE_PER_100_HANDS:
                return ((double) ringStats.getTakePer100Hands());
            case TAKE_PER_100_BBS:
                return ringStats.getAverageTakePer100BB();
            case PREFLOP_RAISED_PERCENTAGE:
                return ringStats.getPreflopRaisePercent();
            case PREFLOP_THREE_BET_PERCENTAGE:
                return ringStats.getThreeBetPercent();
            case CHECK_RAISED_PERCENTAGE:
                return ringStats.getCheckRaisedPercent();
            case CHECK_FOLDED_PERCENTAGE:
                return ringStats.getCheckFoldedPercent();
            case PREFLOP_CALLED_PERCENTAGE:
                return ringStats.getCalledPreflopRaisePercent();
            case BLIND_STEAL_PERCENTAGE:
                return ringStats.getBlindStealPercent();
            case SQUEEZE_BET_PREFLOP:
                return ringStats.getSqueezeBetPercent();
            case WENT_TO_SHOWDOWN:
                return ringStats.getWentToShowdownPercent();
            case WON_AT_SHOWDOWN:
                return ringStats.getWonAtShowdownPercent();
            case WON_WITHOUT_SHOWDOWN:
                return ringStats.getWonWithoutShowdownPercent();
            // NaN tells drawChart to skip the hero marker.
            default:
                Log.error("Cannot find hero value for :" + option.name());
                heroValue = Double.NaN;

        }
        return heroValue;
    }

    // pads each axis by 5% of its span
    private void setAxisRanges(ChartData chartData, NumberAxis domain, NumberAxis rangeAxis) {

        // For example, bucket midpoints from 10 to 50 span 40, so the pad is 2 and the axis runs
        // from 8 to 52.
        double xRange = Math.abs(chartData.getMaxX() - chartData.getMinX());
        double padXRange  = xRange * 0.05;
        domain.setRange(chartData.getMinX() - padXRange, chartData.getMaxX() + padXRange);


        double yRange = Math.abs(chartData.getMaxY() - chartData.getMinY());
        double padYRange  = yRange * 0.05;
        rangeAxis.setRange(chartData.getMinY() - padYRange, chartData.getMaxY() + padYRange);

    }

    /**
     * The midpoint of a bucket's bounds; for example, min 20 and max 30 give 25.0. Dividing by two
     * under DECIMAL64 keeps the result within 16 significant digits before it is converted to
     * double.
     */
    static double average(BigDecimal min, BigDecimal max) {
        BigDecimal average = max.add(min).divide(new BigDecimal(2), MathContext.DECIMAL64);
        return average.doubleValue();
    }

    /**
     * Turns each row into one point, at x = the midpoint of its bucket and y = its player count,
     * and tracks the smallest and largest x and y for the axes. For example, rows (0–10, 4
     * players) and (10–20, 9 players) become points (5, 4) and (15, 9), with x bounds 5 to 15 and
     * y bounds 4 to 9.
     */
    private ChartData buildChartData(List<PlayerDistribution2> fetchRows) {
        if (fetchRows == null || fetchRows.isEmpty()) {
            // With no rows, the user sees an error dialog and gets an empty dataset with fixed
            // bounds, so drawChart can still lay out the axes.
            MessageDialogs.showError(this, Translations.translate("comparetoself.chart.emptydataset"), "",
                Translations.translate("button.close"));
            return new ChartData(new XYSeriesCollection(), 5, 95, 0, 95);
        }

        // All rows are taken to belong to one option, named by the first row; valueOf throws if
        // that name is not an enum constant.
        CompareToSelfOption option = CompareToSelfOption.valueOf(fetchRows.get(0).getOptionName());
        String seriesName = option.toString();


        final XYSeries series = new XYSeries(seriesName);

        double xAverage, minX, maxX, minY, maxY;
        minX = Double.MAX_VALUE;
        maxX = Double.MIN_VALUE;
        minY = Double.MAX_VALUE;
        maxY = Double.MIN_VALUE;
        int totalCount = 0;
        for (PlayerDistribution2 entry : fetchRows) {
            totalCount = totalCount + entry.getCount();

        }
        BigDecimal count = new BigDecimal(totalCount);
        for (PlayerDistribution2 entry : fetchRows) {

            xAverage = average(entry.getMin(), entry.getMax());
            if (minX > xAverage) {
                minX = xAverage;
            }
            if (maxX < xAverage) {
                maxX = xAverage;
            }

            int yCount = entry.getCount();
            if (minY > yCount) {
                minY = yCount;
            }
            if (maxY < yCount) {
                maxY = yCount;
            }
            series.add(xAverage, entry.getCount());
        }

        final XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);

        return new ChartData(dataset, minX, maxX, minY, maxY);
    }

    /**
     * An immutable pairing of the dataset with its x and y bounds, which setAxisRanges uses to
     * size the axes.
     */
    private static class ChartData {
        private final XYDataset dataset;
        private final double minX;
        private final double maxX;
        private final double minY;
        private final double maxY;

        public ChartData(XYDataset dataset, double minX, double maxX, double minY, double maxY) {
            this.dataset = dataset;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        public XYDataset getDataset() {
            return dataset;
        }

        public double getMinX() {
            return minX;
        }

        public double getMaxX() {
            return maxX;
        }

        public double getMinY() {
            return minY;
        }

        public double getMaxY() {
            return maxY;
        }
    }

    /**
     * Loads one distribution for one option, distribution and table type, off the event thread. It
     * then draws the chart on the event thread in done().
     */
    private class ChartDataWorker extends SwingWorker {

        FutureTask<List<PlayerDistribution2>> queryTask = null;
        CompareToSelfOption option;
        CompareToSelfDistribution distribution;
        TableType tableType;

        public ChartDataWorker(
            CompareToSelfOption option,
            CompareToSelfDistribution distribution,
            TableType tableType) {
            this.option = option;
            this.distribution = distribution;
            this.tableType = tableType;


            // Only builds the query task here; fetchRows submits it to the database service later,
            // on the worker thread.
            queryTask = StatisticsCalc.getChartDistribution(option, distribution,tableType);

        }


        /**
         * Submits the distribution query at medium priority, then blocks until its rows are ready.
         */
        protected List<PlayerDistribution2> fetchRows() throws InterruptedException, ExecutionException {
            DatabaseTaskService.getInstance().submitTask(queryTask, DatabaseTaskPriority.MEDIUM);
            return queryTask.get();
        }


        /**
         * Runs on the event thread. It builds the chart data, fetches the average and median, and
         * draws the chart. An ExecutionException caused by a non-finite value shows an error
         * dialog over the main frame, while any other failure is rethrown.
         */
        @Override
        protected void done() {
            ChartData chartData;

            try {
                chartData = buildChartData((List<PlayerDistribution2>) get());
                // Index 0 holds the average and index 1 the median, which become the black and red
                // markers.
                Double[] averageAndMedian = StatisticsCalc.getAverageAndMedian(option, distribution,tableType);
                drawChart(chartData, averageAndMedian[0], averageAndMedian[1], option);

            } catch (InterruptedException e) {

                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                if (!ExceptionUtil.isNotFiniteException(e)) {

                    throw new RuntimeException(e);
                } else {
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.translate("chart.infinite.error"), "",
                        Translations.translate("button.ok"));
                }

            }

        }

        /**
         * Waits for both stats queries before the distribution query, so the hero value is already
         * available when done() draws the chart.
         */
        @Override
        protected Object doInBackground() throws InterruptedException, ExecutionException {
            ringStatisticsFuture.get();
            tournamentStatisticsFuture.get();
            return fetchRows();
        }

    }
    /**
     * Starts the database and shows the panel for VPIP over all ring-game data in its own frame.
     * The sleeps give the database 3.5 seconds to start, then the queries one second before the
     * frame appears.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());

        Thread.sleep(3500);

        CompareToSelfChartPanel compareToSelfChartPanel = new CompareToSelfChartPanel();
        compareToSelfChartPanel.loadData(CompareToSelfOption.VPIP, CompareToSelfDistribution.ALL, TableType.RING_GAMES);
        Thread.sleep(1000);
        JFrame f = new JFrame();
        f.add(compareToSelfChartPanel);
        f.setMinimumSize(new Dimension(1000, 850));
        f.setLocation(new Point(100, 100));

        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
