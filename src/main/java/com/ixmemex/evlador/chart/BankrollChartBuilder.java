/*
 * Turns per-period bankroll, ring-game and tournament results into three running-total money lines
 * on one JFreeChart plot. createChart builds each TimeSeriesCollection by adding each entry's
 * cents to a running total. It also builds one tooltip list per input list, in the same order.
 * createPlot then places the three datasets at indexes 0 to 2, each with its own renderer from
 * createRenderer. Because series and tooltips are built separately from the same lists, the
 * caller's list order and periods decide whether they line up.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.database.PeriodStats;
import com.ixmemex.evlador.database.TournamentPeriodSummary;
import com.ixmemex.evlador.model.TimeSeriesPoint;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.TableType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.Layer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Draws the cumulative bankroll, ring-game and tournament winnings as three time series on one
 * shared currency axis.
 */
public class BankrollChartBuilder {

    /**
     * Builds the renderer for one dataset; each dataset holds a single series, so every setting
     * targets series index 0. The series number picks the colour from CustomChartBuilder. Number
     * 1, the bankroll line, is drawn heavier: a 4-pixel line and a 10-pixel dot with a 2-pixel
     * white ring, against a 2-pixel line and a 6-pixel dot for the others.
     */
    public static XYLineAndShapeRenderer createRenderer(int series, XYToolTipGenerator toolTipGenerator) {
        final Color seriesPaint = CustomChartBuilder.getSeriesColor(series);

        // HighlightRenderer lets a single data point be outlined with a gradient while the rest
        // keep their white outlines.
        final XYLineAndShapeRenderer renderer = new HighlightRenderer(true, false);
        // The constructor leaves shapes off, so they are turned on here; useFillPaint and
        // useOutlinePaint make the dots take the per-series fill and outline paints set below.
        renderer.setDefaultShapesVisible(true);
        renderer.setDefaultShapesFilled(true);
        renderer.setDrawOutlines(true);
        renderer.setUseFillPaint(true);
        renderer.setUseOutlinePaint(true);

        if (series == 1) {
            renderer.setSeriesOutlinePaint(0, Color.WHITE);
            renderer.setSeriesStroke(0, new BasicStroke(4));
            renderer.setSeriesOutlineStroke(0, new BasicStroke(2));
            // The ellipse is offset by minus half its size so it is centred on the data point.
            Shape shape = new Ellipse2D.Double(-5, -5, 10, 10);
            renderer.setSeriesShape(0, shape);
        }
        else {
            renderer.setSeriesOutlinePaint(0, Color.WHITE);
            renderer.setSeriesStroke(0, new BasicStroke(2));
            Shape shape = new Ellipse2D.Double(-3, -3, 6, 6);
            renderer.setSeriesShape(0, shape);
        }

        renderer.setSeriesPaint(0, seriesPaint);
        renderer.setSeriesFillPaint(0, seriesPaint);
        renderer.setSeriesToolTipGenerator(0, toolTipGenerator);

        return renderer;
    }

    private NumberAxis createRangeAxis() {
        final NumberAxis rangeAxis = new NumberAxis();
        // Keeping zero in range means an all-positive or all-negative history still shows the zero
        // baseline and the edge of the loss band.
        rangeAxis.setAutoRangeIncludesZero(true);
        // Every series here is money, so all three share one currency axis rather than taking a
        // format from a statistic.
        rangeAxis.setNumberFormatOverride(ChartAxis.CURRENCY.getFormat(false));
        return rangeAxis;
    }

    private IntervalMarker createBackgroundMarker() {
        // Shades everything below zero in translucent red (alpha 100 of 255) so periods with a
        // running loss stand out. The lower bound of negative infinity lets the band reach the
        // bottom of any range.
        return new IntervalMarker(Double.NEGATIVE_INFINITY, 0, new Color(255, 200, 200, 100));
    }

    public JFreeChart createChart(ChartDomain chartDomain, List<PeriodStats> ringGamesStats, List<TournamentPeriodSummary> tournamentStats, List<TimeSeriesPoint> bankrollStats) {
        final TimeSeriesCollection bankroll = createBankrollSeries(bankrollStats);
        final TimeSeriesCollection ringGames = createRingGamesSeries(ringGamesStats);
        final TimeSeriesCollection tournaments = createTournamentSeries(tournamentStats);

        // Each tooltip list is built from the same list as its series, so tooltip index i matches
        // data point i only while every period in the list is distinct; addOrUpdate merges
        // repeated periods into one point.
        final XYPlot plot = createPlot(chartDomain, bankroll, createBankrollTooltips(bankrollStats), ringGames, createRingGamesTooltips(ringGamesStats), tournaments, createTournamentTooltips(tournamentStats));
        plot.setDomainCrosshairVisible(true);
        // Locking the domain crosshair to data makes it snap to the nearest plotted period.
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);

        // A null title and true for the legend give an untitled chart whose legend lists the three
        // series keys.
        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setBackgroundPaint(Color.WHITE);
        PokerChartFactory.applyWatermark(plot);
        // getLegend can return null, so it is checked before the legend border is removed.
        final LegendTitle legendTitle = chart.getLegend();
        if (legendTitle != null) {
            legendTitle.setFrame(BlockBorder.NONE);
        }

        return chart;
    }

    private XYPlot createPlot(final ChartDomain chartDomain, final TimeSeriesCollection bankroll, final XYToolTipGenerator bankrollToolTipGenerator, final TimeSeriesCollection ringGames, final XYToolTipGenerator ringGamesToolTipGenerator, TimeSeriesCollection tournaments, final XYToolTipGenerator tournamentToolTipGenerator) {
        final NumberAxis rangeAxis1 = createRangeAxis();
        XYPlot plot;
        XYItemRenderer renderer1 = createRenderer(1, bankrollToolTipGenerator);
        // Dataset indexes 0, 1 and 2 match renderer series 1, 2 and 3, and so colours 1, 2 and 3.
        plot = new XYPlot(bankroll, new DateAxis(), rangeAxis1, renderer1);
        plot.setDataset(1, ringGames);
        plot.setRenderer(1, createRenderer(2, ringGamesToolTipGenerator));
        plot.setDataset(2, tournaments);
        plot.setRenderer(2, createRenderer(3, tournamentToolTipGenerator));
        // A red line at zero marks break-even and lies on the upper edge of the shaded band.
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(createBackgroundMarker(), Layer.BACKGROUND);
        // Replaces the DateAxis passed to the constructor with the axis CustomChartBuilder builds
        // for the chosen domain.
        plot.setDomainAxis(CustomChartBuilder.createDomainAxis(chartDomain));
        return plot;
    }

    private CustomXYToolTipGenerator createBankrollTooltips(List<TimeSeriesPoint> bankrollStats) {
        final CustomXYToolTipGenerator toolTipGenerator = new CustomXYToolTipGenerator();
        final List<String> toolTips = new ArrayList<String>();
        final NumberFormat currencyFormat = NumberFormats.currencyFormat(false);
        // Gives one tooltip per input entry, in list order; the generator serves them by item
        // index within series 0.
        for (TimeSeriesPoint currentStat: bankrollStats) {
            final String period = currentStat.getPeriod().toString();
            // Cents become currency units, for example 12345 cents shows as 123.45.
            final String ringGamesTakeIn = currencyFormat.format(currentStat.getMinAmount() / 100.0);
            final String tournamentsTakeIn = currencyFormat.format(currentStat.getCount() / 100.0);
            // Placeholders 5 and 6 are the table-type names, coming after the four values so both
            // halves read "type: count / amount".
            final String tooltip = MessageFormat.format("<html>{0} {5}: <b>{1}</b> / <b>{2}</b> {6}: <b>{3}</b> / <b>{4}</b>", period, currentStat.getHandsPlayed(), ringGamesTakeIn, currentStat.getTotalAmount(), tournamentsTakeIn, TableType.RING_GAMES.toString(), TableType.TOURNAMENTS.toString());
            toolTips.add(tooltip);
        }
        // The list becomes the generator's series 0, the only series in the matching dataset.
        toolTipGenerator.addToolTipSeries(toolTips);
        return toolTipGenerator;
    }

    private CustomXYToolTipGenerator createRingGamesTooltips(List<PeriodStats> ringGamesStats) {
        final CustomXYToolTipGenerator toolTipGenerator = new CustomXYToolTipGenerator();
        final List<String> toolTips = new ArrayList<String>();
        final NumberFormat currencyFormat = NumberFormats.currencyFormat(false);
        for (PeriodStats currentStat: ringGamesStats) {
            final String header = currentStat.getPeriod().toString();
            final String takeIn = currencyFormat.format(currentStat.getTakeInCents() / 100.0);
            // Placeholder {3} puts the table-type name after the period, so a tooltip reads
            // "period type: hands / amount".
            final String tooltip = MessageFormat.format("<html>{0} {3}: <b>{1}</b> / <b>{2}</b>", header, currentStat.getHandsPlayed(), takeIn, TableType.RING_GAMES.toString());
            toolTips.add(tooltip);
        }
        toolTipGenerator.addToolTipSeries(toolTips);
        return toolTipGenerator;
    }

    private CustomXYToolTipGenerator createTournamentTooltips(List<TournamentPeriodSummary> tournamentStats) {
        final CustomXYToolTipGenerator toolTipGenerator = new CustomXYToolTipGenerator();
        final List<String> toolTips = new ArrayList<String>();
        final NumberFormat currencyFormat = NumberFormats.currencyFormat(false);
        for (TournamentPeriodSummary currentStat: tournamentStats) {
            final String header = currentStat.getPeriod().toString();
            final String takeIn = currencyFormat.format(currentStat.getTakeInCents() / 100.0);
            // Here {1} is the number of tournaments played rather than hands.
            final String tooltip = MessageFormat.format("<html>{0} {3}: <b>{1}</b> / <b>{2}</b>", header, currentStat.getTournamentsPlayed(), takeIn, TableType.TOURNAMENTS.toString());
            toolTips.add(tooltip);
        }
        toolTipGenerator.addToolTipSeries(toolTips);
        return toolTipGenerator;
    }

    private TimeSeriesCollection createBankrollSeries(List<TimeSeriesPoint> list) {
        // The series key is the legend label. The ring and tournament series use the TableType
        // names that also appear in their tooltips.
        final TimeSeries timeSeries = new TimeSeries(Messages2.getMessage("bankrollchart.totalwinnings"));
        // A long running total holds cents without rounding; it is divided only when plotted. For
        // example, takes of 500 and -200 cents plot as 5.0 and then 3.0.
        long total = 0;
        for (final TimeSeriesPoint t : list) {
            // The running total follows list order, while TimeSeries stores points sorted by
            // period. The list therefore needs to be in ascending period order for each point to
            // show the total accumulated up to that date.
            total += t.getSum();
            // A repeated period overwrites its earlier point with the later running total.
            timeSeries.addOrUpdate(t.getPeriod(), total / 100.0);
        }
        return new TimeSeriesCollection(timeSeries);
    }

    private TimeSeriesCollection createRingGamesSeries(List<PeriodStats> list) {
        final TimeSeries timeSeries = new TimeSeries(TableType.RING_GAMES.toString());
        long total = 0;
        for (final PeriodStats t : list) {
            // Ring-game take accumulates the same way. For example, 1000 then -1500 cents plot as
            // 10.0 and then -5.0, dropping into the shaded band.
            total += t.getTakeInCents();
            timeSeries.addOrUpdate(t.getPeriod(), total / 100.0);
        }
        return new TimeSeriesCollection(timeSeries);
    }

    private TimeSeriesCollection createTournamentSeries(List<TournamentPeriodSummary> list) {
        final TimeSeries timeSeries = new TimeSeries(TableType.TOURNAMENTS.toString());
        long total = 0;
        for (final TournamentPeriodSummary t : list) {
            // Tournament take accumulates the same way, and a repeated period keeps the later
            // total.
            total += t.getTakeInCents();
            timeSeries.addOrUpdate(t.getPeriod(), total / 100.0);
        }
        return new TimeSeriesCollection(timeSeries);
    }
    
    /**
     * Empty lists give a chart with axes and legend but no points, using day periods.
     */
    public JFreeChart createEmptyChart() {
        final List<PeriodStats> ringGamesStats = new ArrayList<PeriodStats>();
        final List<TournamentPeriodSummary> tournamentStats = new ArrayList<TournamentPeriodSummary>();
        final List<TimeSeriesPoint> bankrollStats = new ArrayList<TimeSeriesPoint>();
        // With empty lists every loop runs zero times, so each dataset holds an empty series and
        // each tooltip generator an empty list.
        return createChart(ChartDomain.DAY, ringGamesStats, tournamentStats, bankrollStats);
    }
}
