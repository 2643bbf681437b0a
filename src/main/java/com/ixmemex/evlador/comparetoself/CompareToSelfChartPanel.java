/*
 * Plots a distribution for one CompareToSelfOption: each bucket's count is drawn against the
 * midpoint of its min and max, with vertical markers for the hero value, average and median.
 * loadData starts two hero-statistics queries, for ring games and tournaments, but only while
 * ringGamesStats is still null. It then records the table type and starts a DataLoadWorker. The
 * worker waits for both futures and fetches the distribution rows; its done() builds ChartData
 * through buildChartData, looks up the average and median, and calls drawChart. The volatile
 * fields are shared between the query callbacks, the worker thread and the event dispatch thread.
 */
package com.ixmemex.evlador.comparetoself;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.CompareToSelfDao;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerDistribution2;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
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
import java.math.RoundingMode;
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
     * The chart currently added to this panel; drawChart removes it before adding its replacement,
     * so only one chart is shown at a time.
     */
    private volatile ChartPanel chartPanel = null;
    /**
     * Set by the query callbacks in loadData or by getHeroValue from the futures, and null until
     * then; ringGamesStats being null is also what makes loadData start the queries.
     */
    private volatile PlayerStatistics ringGamesStats = null;
    private volatile PlayerStatistics tournamentStats = null;
    /**
     * Assigned before the worker is created, so doInBackground and getHeroValue always find the
     * futures of the latest query start.
     */
    private volatile FutureTask<PlayerStatistics> ringStatsFuture = null;
    private volatile FutureTask<PlayerStatistics> tournamentStatsFuture = null;
    /**
     * Table type of the most recent loadData call; getHeroValue reads this field rather than the
     * worker's copy, so it decides which stats the hero marker uses.
     */
    private volatile TableType tableType;

    /**
     * Both queries share one cash-chip filter and differ only in table type. If ringGamesStats is
     * still null because the first queries have not finished, another call starts two new queries
     * and replaces both futures.
     */
    public void loadData(CompareToSelfOption compareToSelfOption, CompareToSelfDistribution compareToSelfDistribution,
                         TableType tableType) {
        if (ringGamesStats == null) {
            FilterSet filterSet = FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH));
            FutureTask<PlayerStatistics> futureRing = PlayerQueries.queryLastSeen(filterSet, TableType.RING_GAMES);
            Function<PlayerStatistics, Void> onSuccessRing = (PlayerStatistics ringStats) -> {
                ringGamesStats = ringStats;
                return null;
            };
            FutureTask<PlayerStatistics> futureTour = PlayerQueries.queryLastSeen(filterSet, TableType.TOURNAMENTS);
            Function<PlayerStatistics, Void> onSuccessTour = (PlayerStatistics tournamentStatsArg) -> {
                tournamentStats = tournamentStatsArg;
                return null;
            };
            new DatabaseTask<>(futureRing, onSuccessRing).execute(DatabaseTaskPriority.MEDIUM);
            new DatabaseTask<>(futureTour, onSuccessTour).execute(DatabaseTaskPriority.MEDIUM);
            // The chart worker waits on these futures in the background before it draws, and
            // getHeroValue reads their results if the callbacks have not stored them yet.
            ringStatsFuture = futureRing;
            tournamentStatsFuture = futureTour;
        }

        this.tableType = tableType;

        // A worker is started on every call, so changing the option or distribution refetches only
        // the distribution rows, not the hero stats.
        new DataLoadWorker(compareToSelfOption, compareToSelfDistribution, tableType).execute();
    }

    /**
     * Called from the worker's done() on the event dispatch thread. The label top offsets of 10,
     * 40 and 70 stack the hero, average and median labels instead of overlapping them. average and
     * median are unboxed, so they must be non-null; NaN means that marker is left out.
     */
    public void drawChart(ChartData chartData, Double average, Double median, CompareToSelfOption compareToSelfOption) {
        if (chartPanel != null) {
            remove(chartPanel);
        }

        NumberAxis xAxis = new NumberAxis(Messages2.getMessage("comparetoself.chart.x-axis.title"));
        NumberAxis yAxis = new NumberAxis(Messages2.getMessage("comparetoself.chart.y-axis.title"));

        XYDifferenceRenderer renderer2 = new XYDifferenceRenderer();

        setAxisRanges(chartData, xAxis, yAxis);

        // Positive and negative paints are the same green, so the fill has one colour whichever
        // side of the series it falls on.
        renderer2.setDefaultFillPaint(Color.GREEN);
        renderer2.setPositivePaint(Color.GREEN);
        renderer2.setNegativePaint(Color.GREEN);

        // When called after the worker has waited for both futures, any fallback get() inside
        // returns at once instead of blocking the event thread.
        Double heroValue = getHeroValue(compareToSelfOption);

        XYPlot plot = new XYPlot(chartData.getDataset(), xAxis, yAxis, renderer2);
        Font font = Fonts.getProvider().getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE);

        // Add the marker for hero values (if applicable).
        if (heroValue != null && !Double.isNaN(heroValue)) {
            final ValueMarker heroMarker = new ValueMarker(heroValue);
            heroMarker.setPaint(Color.BLUE);
            final String heroString = Messages2.getMessage("comparetoself.chart.marker.hero");
            heroMarker.setLabel(heroString);
            heroMarker.setLabelFont(font);
            heroMarker.setLabelPaint(Color.BLUE);
            heroMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            heroMarker.setLabelTextAnchor(TextAnchor.CENTER);
            heroMarker.setLabelOffset(new RectangleInsets(10, 0, 10, 10));
            heroMarker.setStroke(new BasicStroke(2));
            plot.addDomainMarker(heroMarker);
        }

        // Add the marker for the average.
        if (!Double.isNaN(average)) {
            final ValueMarker averageMarker = new ValueMarker(average);
            averageMarker.setPaint(Color.BLACK);
            final String averageString = Messages2.getMessage("comparetoself.chart.marker.average");
            averageMarker.setLabel(averageString);
            averageMarker.setLabelFont(font);
            averageMarker.setLabelPaint(Color.BLACK);
            averageMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            averageMarker.setLabelTextAnchor(TextAnchor.CENTER);
            averageMarker.setLabelOffset(new RectangleInsets(40, 0, 10, 10));
            averageMarker.setStroke(new BasicStroke(2));
            plot.addDomainMarker(averageMarker);
        }

        // Add the marker for the median.
        if (!Double.isNaN(median)) {
            final ValueMarker medianMarker = new ValueMarker(median);
            medianMarker.setPaint(Color.RED);
            final String medianString = Messages2.getMessage("comparetoself.chart.marker.median");
            medianMarker.setLabel(medianString);
            medianMarker.setLabelFont(font);
            medianMarker.setLabelPaint(Color.RED);
            medianMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            medianMarker.setLabelTextAnchor(TextAnchor.CENTER);
            medianMarker.setLabelOffset(new RectangleInsets(70, 0, 10, 10));
            medianMarker.setStroke(new BasicStroke(2));
            plot.addDomainMarker(medianMarker);
        }

        plot.setBackgroundPaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.BLUE.brighter());

        JFreeChart jf = new JFreeChart(plot);

        chartPanel = new ChartPanel(jf);
        chartPanel.setPreferredSize(new Dimension(800, 700));
        add(chartPanel);

        // updateUI runs in a later event-queue pass, after the chart just added has been
        // processed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                chartPanel.updateUI();
            }
        });
    }

    /**
     * Returns NaN if no hero value exists for the option.
     */
    private Double getHeroValue(final CompareToSelfOption compareToSelfOption) {
        Double result = null;

        // If a callback has not stored its stats yet, take them from the finished query.
        if (ringGamesStats == null || tournamentStats == null) {
            // Blocks until both queries finish and overwrites both fields, even one a callback
            // already stored; an interrupt or query failure is rethrown unchecked.
            try {
                ringGamesStats = ringStatsFuture.get();
                tournamentStats = tournamentStatsFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

        // Pick the stats matching the current table type.
        PlayerStatistics stats;
        // RING_GAMES picks the ring stats; every other table type falls through to the tournament
        // stats.
        if (tableType == TableType.RING_GAMES) {
            stats = ringGamesStats;
        } else {
            stats = tournamentStats;
        }

        switch (compareToSelfOption) {
            case HANDS_PLAYED:
                // Only this option uses a raw count from getCount rather than a rate. The marker's x
                // position is therefore whatever value getCount returns for that fact.
                result = (double) stats.getCount(HandPlayerFact.TIMES_SEEN);
                break;
            case FLOPS_SEEN_PERCENTAGE:
                result = stats.getFlopSeenRate();
                break;
            case VPIP:
                result = stats.getVpipRate();
                break;
            case AGGRESSION_FACTOR:
                result = stats.getAggressionFactor();
                break;
            case AGGRESSION_FREQUENCY:
                result = stats.getPostflopAggressionRate();
                break;
            case TAKE_PER_100_HANDS:
                result = (double) stats.getWinningPercent();
                break;
            case TAKE_PER_100_BBS:
                result = stats.getPerHandAverage();
                break;
            case PREFLOP_RAISED_PERCENTAGE:
                result = stats.getPreflopRaiseRate();
                break;
            case PREFLOP_THREE_BET_PERCENTAGE:
                result = stats.getThreeBetRate();
                break;
            case CHECK_RAISED_PERCENTAGE:
                result = stats.getCheckRaiseRate();
                break;
            case CHECK_FOLDED_PERCENTAGE:
                result = stats.getCheckFoldRate();
                break;
            case PREFLOP_CALLED_PERCENTAGE:
                result = stats.getCalledPreflopRaiseRate();
                break;
            case BLIND_STEAL_PERCENTAGE:
                result = stats.getBlindStealRate();
                break;
            case SQUEEZE_BET_PREFLOP:
                result = stats.getSqueezeRate();
                break;
            case WENT_TO_SHOWDOWN:
                result = stats.getShowdownRate();
                break;
            case WON_AT_SHOWDOWN:
                result = stats.getShowdownWinRate();
                break;
            case WON_WITHOUT_SHOWDOWN:
                result = stats.getNonShowdownWinRate();
                break;
            // An option with no matching statistic logs an error and yields NaN, which drawChart
            // treats as no hero marker.
            default:
                Log.error("Cannot find hero value for :" + compareToSelfOption.name());
                result = Double.NaN;
        }

        return result;
    }

    /**
     * Example: x from 20 to 60 has width 40 and padding 2, so the axis runs from 18 to 62. If min
     * equals max, the padding is zero.
     */
    private void setAxisRanges(final ChartData chartData, final NumberAxis xAxis,
                               final NumberAxis yAxis) {
        // Pad the x-axis range by 5% of its width on each side.
        double xMagnitude = Math.abs(chartData.getMaxX() - chartData.getMinX());
        double xPadding = xMagnitude * .05;
        xAxis.setRange(chartData.getMinX() - xPadding, chartData.getMaxX() + xPadding);

        // Pad the y-axis range by 5% of its height on each side.
        double yMagnitude = Math.abs(chartData.getMaxY() - chartData.getMinY());
        double yPadding = yMagnitude * .05;
        yAxis.setRange(chartData.getMinY() - yPadding, chartData.getMaxY() + yPadding);
    }

    /**
     * Takes a list of distribution objects and builds a dataset from them.
     * Shows a dialog and returns an empty dataset if the list is null or empty.
     */
    private ChartData buildChartData(final List<PlayerDistribution2> distributions) {
        if (distributions == null || distributions.isEmpty()) {
            DialogUtils.showWarningDialog(this, Messages2.getMessage("comparetoself.chart.emptydataset"),
                "", Messages2.getMessage("button.close"));
            // The empty dataset still gets fixed bounds of x 5 to 95 and y 0 to 95, which pad to
            // 0.5 to 99.5 and -4.75 to 99.75.
            return new ChartData(new XYSeriesCollection(), 5d, 95d, 0d, 95d);
        }

        // The series key is parsed from the first row's option name with Enum.valueOf, which
        // throws IllegalArgumentException for a name that is not a CompareToSelfOption constant.
        String optName = CompareToSelfOption.valueOf(distributions.get(0).getOptionName()).toString();
        XYSeries series = new XYSeries(optName);

        double minX = Double.MAX_VALUE;
        double maxX = Double.MIN_VALUE;
        double minY = minX;
        double maxY = maxX;

        // Iterate and count all distribution totals.
        int totalCount = 0;
        for (PlayerDistribution2 d : distributions) {
            totalCount = totalCount + d.getCount();
        }
        BigDecimal totalCountBD = new BigDecimal(totalCount);

        // Iterate over each distribution, adding the value to the data series.
        for (PlayerDistribution2 d : distributions) {
            // divide with a rounding mode keeps the scale of the sum, which is the larger scale of
            // min and max. min 10.0 and max 20.0 give 15.0, while min 1 and max 2 give 1.5 rounded
            // HALF_UP to 2.
            BigDecimal average = d.getMax().add(d.getMin()).divide(new BigDecimal(2), RoundingMode.HALF_UP);
            double dAverage = average.doubleValue();

            if (minX > dAverage) {
                minX = dAverage;
            }

            if (maxX < dAverage) {
                maxX = dAverage;
            }

            int distributionCount = d.getCount();

            if (minY > distributionCount) {
                minY = distributionCount;
            }

            if (maxY < distributionCount) {
                maxY = distributionCount;
            }

            series.add(dAverage, d.getCount());
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return new ChartData(dataset, minX, maxX, minY, maxY);
    }

    /*
     * ############################
     * DATA LOAD WORKER
     */
    private class DataLoadWorker extends SwingWorker {

        FutureTask<List<PlayerDistribution2>> future = null;
        CompareToSelfOption option;
        CompareToSelfDistribution distribution;
        TableType tableType;

        public DataLoadWorker(CompareToSelfOption compareToSelfOption,
                              CompareToSelfDistribution compareToSelfDistribution,
                              TableType tableType) {
            this.option = compareToSelfOption;
            this.distribution = compareToSelfDistribution;
            this.tableType = tableType;
            // The distribution query is only created here; it starts running when fetchData
            // enqueues it.
            future = CompareToSelfDao.getChartDistribution(compareToSelfOption,
                compareToSelfDistribution, tableType);
        }

        protected List<PlayerDistribution2> fetchData() throws InterruptedException, ExecutionException {
            // Enqueues on the database server and then blocks this background thread until the
            // rows arrive or the query fails.
            DatabaseServer.getInstance().enqueue(future, DatabaseTaskPriority.MEDIUM);
            return future.get();
        }

        @Override
        protected void done() {
            List<PlayerDistribution2> distributions;

            try {
                distributions = (List<PlayerDistribution2>) get();
                ChartData chartData = buildChartData(distributions);
                // Element 0 is the average and element 1 the median, passed to drawChart in that
                // order.
                Double[] averageAndMedian = CompareToSelfDao.getAverageAndMedian(option, distribution, tableType);
                drawChart(chartData, averageAndMedian[0], averageAndMedian[1], option);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            } catch (ExecutionException ex) {
                // A failure recognised by isNotFiniteException shows a warning dialog over the
                // main frame and no chart is drawn. Any other failure, and any interrupt, is
                // rethrown unchecked.
                if (ExceptionUtil.isNotFiniteException(ex)) {
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("chart.infinite.error"),
                        "", Messages2.getMessage("button.ok"));
                } else {
                    throw new RuntimeException(ex);
                }
            }
        }

        @Override
        protected Object doInBackground() throws InterruptedException, ExecutionException {
            // The results are discarded here; the values reach the fields through the callbacks or
            // getHeroValue. Waiting here keeps getHeroValue, later run on the event thread, from
            // blocking.
            ringStatsFuture.get();
            tournamentStatsFuture.get();
            return fetchData();
        }
    }

    /**
     * Immutable holder pairing the dataset with the unpadded data bounds that setAxisRanges uses.
     */
    private static class ChartData {
        private final XYDataset dataset;
        private final double minX;
        private final double maxX;
        private final double minY;
        private final double maxY;

        public ChartData(XYDataset dataSet, double minx, double maxX, double minY, double maxY) {
            this.dataset = dataSet;
            this.minX = minx;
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
     * Manual launch: starts the database, waits a fixed 3.5 seconds, then loads the VPIP chart for
     * all ring games. After another fixed second it shows the panel in a 1000 by 850 frame that
     * exits on close. The sleeps are plain waits, not checks that start-up or loading finished.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");
        DatabaseChecker checker = new DatabaseChecker();
        checker.checkAndStartDatabase(null, new JFrame());
        Thread.sleep(3500);

        CompareToSelfChartPanel panel = new CompareToSelfChartPanel();
        panel.loadData(CompareToSelfOption.VPIP, CompareToSelfDistribution.ALL, TableType.RING_GAMES);

        Thread.sleep(1000);

        JFrame frame = new JFrame();
        frame.add(panel);
        frame.setMinimumSize(new Dimension(1000, 850));
        frame.setLocation(new Point(100, 100));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
