/*
 * Builds the combined bankroll chart: three cumulative winnings lines (ring games and tournaments
 * together, ring games alone, tournaments alone) drawn over time, each with its own renderer and
 * per-point tooltip list. createCombinedChart turns each stats list into a running-total dataset
 * and a tooltip generator, stacks them as datasets 0 to 2 of one XYPlot with a shared currency
 * range axis and a period domain axis, then applies watermark, fonts, legend framing and the
 * current theme. Series colours come from ChartFactory2 and line widths from the stored
 * preferences, which are read again on every renderer build.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.model.TimeSeriesPoint;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.TableType;

import java.awt.BasicStroke;
import java.awt.Color;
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
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.Layer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class BankrollChartFactory {

    /**
     * Read once when the class loads and read again in createSeriesRenderer, so a changed width
     * preference shows on the next chart built without a restart.
     */
    private static Double basicStrokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
    private static Double outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

    /**
     * Makes the renderer for one dataset and styles only series index 0, since each dataset here
     * holds a single series. Series 1 gets the full basic stroke, a half-width white outline and
     * 10-pixel dots centred on each point. Any other number gets a line half the outline width, no
     * outline stroke and 6-pixel dots, so an outline width of 2.0 gives series 2 a 1.0 line. The
     * colour comes from getSeriesColor, which returns null outside 1 to 3.
     */
    public static XYLineAndShapeRenderer createSeriesRenderer(int seriesNumber, XYToolTipGenerator toolTipGenerator) {
        Color color = ChartFactory2.getSeriesColor(seriesNumber);
        XYLineAndShapeRenderer seriesRenderer = new HighlightRenderer(true, false);
        // Point markers are on for every series, and with the fill and outline paint flags below
        // each dot is filled with the series colour and ringed in white.
        seriesRenderer.setDefaultShapesVisible(true);
        seriesRenderer.setDefaultShapesFilled(true);

        seriesRenderer.setDrawOutlines(true);
        seriesRenderer.setUseFillPaint(true);
        seriesRenderer.setUseOutlinePaint(true);

        basicStrokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

        if (seriesNumber == 1) {
            seriesRenderer.setSeriesOutlinePaint(0, Color.WHITE);
            seriesRenderer.setSeriesStroke(0, new BasicStroke(basicStrokeWidth.floatValue()));
            seriesRenderer.setSeriesOutlineStroke(0, new BasicStroke(outlineStrokeWidth.floatValue()/2));
            seriesRenderer.setSeriesShape(0, new Ellipse2D.Double(-5, -5, 10, 10));
        } else {
            seriesRenderer.setSeriesOutlinePaint(0, Color.WHITE);
            seriesRenderer.setSeriesStroke(0, new BasicStroke(outlineStrokeWidth.floatValue()/2));
            seriesRenderer.setSeriesShape(0, new Ellipse2D.Double(-3, -3, 6, 6));
        }
        seriesRenderer.setSeriesPaint(0, color);
        seriesRenderer.setSeriesFillPaint(0, color);


        // The generator looks tooltips up by series and item index, so the i-th string must belong
        // to the i-th point of the dataset.
        seriesRenderer.setSeriesToolTipGenerator(0, toolTipGenerator);

        return seriesRenderer;
    }

    /**
     * Currency-formatted value axis whose auto range takes in zero, so the red zero line and the
     * loss shading stay in view even when every value is positive.
     */
    private NumberAxis createRangeAxis() {
        NumberAxis rangeAxis = new NumberAxis();
        rangeAxis.setAutoRangeIncludesZero(true);
        rangeAxis.setNumberFormatOverride(ChartAxis.CURRENCY.getFormat(false));
        return rangeAxis;
    }

    /**
     * Shades everything below zero in translucent pink (alpha 100 of 255); it goes on the
     * background layer so the lines are drawn over it.
     */
    private IntervalMarker createBaselineMarker() {
        return new IntervalMarker(Double.NEGATIVE_INFINITY, 0, new Color(255, 200, 200, 100));
    }

    /**
     * Each input list yields a dataset and a tooltip generator from the same iteration order,
     * which keeps tooltip i on point i only while each list is in ascending period order with no
     * repeated period.
     */
    public JFreeChart createCombinedChart(ChartDomain domain, List<PeriodStats> ringGameStats, List<TournamentPeriodStats> tournamentStats, List<TimeSeriesPoint> combined) {
        TimeSeriesCollection totalWinningsSeries = createTotalSeries(combined);
        TimeSeriesCollection ringGameWinningsSeries = createRingSeries(ringGameStats);
        TimeSeriesCollection tournamentWinningsSeries = createTournamentSeries(tournamentStats);

        CustomXYToolTipGenerator combinedToolTipGenerator = createCombinedTooltips(combined);
        CustomXYToolTipGenerator ringGameToolTipGenerator = createRingTooltips(ringGameStats);
        CustomXYToolTipGenerator tournamentToolTipGenerator = createTournamentTooltips(tournamentStats);
        XYPlot xyPlot = createCombinedPlot(domain, totalWinningsSeries, combinedToolTipGenerator, ringGameWinningsSeries, ringGameToolTipGenerator, tournamentWinningsSeries, tournamentToolTipGenerator);
        // Crosshairs follow the pointer, and the domain crosshair snaps to the nearest data point
        // rather than resting between periods.
        xyPlot.setDomainCrosshairVisible(true);
        xyPlot.setDomainCrosshairLockedOnData(true);
        xyPlot.setRangeCrosshairVisible(true);
        // No title; the final true creates the legend that lists the three series names.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        ChartFactory3.applyWatermark(xyPlot);
        ChartFactory3.applyAxisFonts(chart);

        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setFrame(BlockBorder.NONE);
        }

        // The theme goes on last, after watermark, fonts and legend framing have been set.
        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    /**
     * Dataset and renderer indices have to match: 0 is the total line with style 1, 1 is ring
     * games with style 2, 2 is tournaments with style 3, and all three share range axis 0.
     */
    private XYPlot createCombinedPlot(ChartDomain domain, TimeSeriesCollection totalWinningsSeries, XYToolTipGenerator combinedToolTipGenerator, TimeSeriesCollection ringGameWinningsSeries, XYToolTipGenerator ringGameToolTipGenerator, TimeSeriesCollection tournamentWinningsSeries, XYToolTipGenerator tournamentToolTipGenerator) {
        NumberAxis rangeAxis = createRangeAxis();
        XYPlot xyPlot = new XYPlot(totalWinningsSeries, new DateAxis(), rangeAxis, createSeriesRenderer(1, combinedToolTipGenerator));

        xyPlot.setDataset(1, ringGameWinningsSeries);
        xyPlot.setRenderer(1, createSeriesRenderer(2, ringGameToolTipGenerator));

        xyPlot.setDataset(2, tournamentWinningsSeries);
        xyPlot.setRenderer(2, createSeriesRenderer(3, tournamentToolTipGenerator));

        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.addRangeMarker(createBaselineMarker(), Layer.BACKGROUND);
        // Replaces the plain DateAxis given to the constructor with a period axis whose ticks and
        // labels step by the chosen domain.
        xyPlot.setDomainAxis(ChartFactory2.createDomainAxis(domain));
        return xyPlot;
    }

    /**
     * One tooltip per merged point, in list order; slots 5 and 6 of the pattern put the ring-game
     * and tournament labels in front of their value pairs, and values divided by 100.0 print as
     * currency, so 12345 shows as 123.45 with the symbol.
     */
    private CustomXYToolTipGenerator createCombinedTooltips(List<TimeSeriesPoint> combined) {
        CustomXYToolTipGenerator tooltipGenerator = new CustomXYToolTipGenerator();
        List<String> tooltips = new ArrayList<String>();
        NumberFormat format = NumberFormats.getSymbolCurrencyFormat(false);
        for (TimeSeriesPoint timeSeriesPoint : combined) {
            String period = timeSeriesPoint.getPeriod().toString();
            String totalBig = format.format(timeSeriesPoint.getMaxAmount() / 100.0);
            String rgBig = format.format(timeSeriesPoint.getCount() / 100.0);
            // MessageFormat gives numeric arguments locale grouping, so a count of 12345 prints as
            // 12,345 in an English locale.
            tooltips.add(MessageFormat.format("<html>{0} {5}: <b>{1}</b> / <b>{2}</b> {6}: <b>{3}</b> / <b>{4}</b>",
                    period, timeSeriesPoint.getHandsPlayed(), totalBig, timeSeriesPoint.getTotalAmount(), rgBig, TableType.RING_GAMES.toString(), TableType.TOURNAMENTS.toString()));
        }
        tooltipGenerator.addToolTipSeries(tooltips);
        return tooltipGenerator;
    }

    /**
     * Each tooltip shows the period, hands played and that period's own take, not the running
     * total that the line plots at that point.
     */
    private CustomXYToolTipGenerator createRingTooltips(List<PeriodStats> stats) {
        CustomXYToolTipGenerator tooltipGenerator = new CustomXYToolTipGenerator();
        List<String> tooltips = new ArrayList<String>();
        NumberFormat format = NumberFormats.getSymbolCurrencyFormat(false);
        for (PeriodStats ringGameStats : stats) {
            String period = ringGameStats.getPeriod().toString();
            String totalBig = format.format(ringGameStats.getTakeInCents() / 100.0);
            tooltips.add(MessageFormat.format("<html>{0} {3}: <b>{1}</b> / <b>{2}</b>", period, ringGameStats.getHandsPlayed(), totalBig, TableType.RING_GAMES.toString()));
        }
        tooltipGenerator.addToolTipSeries(tooltips);
        return tooltipGenerator;
    }
    /**
     * Same layout as the ring-game tooltips, with the number of tournaments played and the
     * period's own tournament take.
     */
    private CustomXYToolTipGenerator createTournamentTooltips(List<TournamentPeriodStats> stats) {
        CustomXYToolTipGenerator tooltipGenerator = new CustomXYToolTipGenerator();
        List<String> tooltips = new ArrayList<String>();
        NumberFormat format = NumberFormats.getSymbolCurrencyFormat(false);
        for (TournamentPeriodStats tournamentStats : stats) {
            String period = tournamentStats.getPeriod().toString();
            String totalBig = format.format(tournamentStats.getTakeInCents() / 100.0);
            tooltips.add(MessageFormat.format("<html>{0} {3}: <b>{1}</b> / <b>{2}</b>", period, tournamentStats.getTournamentsPlayed(), totalBig, TableType.TOURNAMENTS.toString()));
        }
        tooltipGenerator.addToolTipSeries(tooltips);
        return tooltipGenerator;
    }

    /**
     * Running total kept in cents in a long and turned into currency units at each point: takes of
     * 1500, -500 and 2000 plot as 15.00, 10.00 and 30.00. addOrUpdate overwrites the value when a
     * period repeats, leaving one point for it.
     */
    private TimeSeriesCollection createTotalSeries(List<TimeSeriesPoint> combined) {
        TimeSeries totalSeries = new TimeSeries(Translations.get("bankrollchart.totalwinnings"));
        long value = 0;
        for (TimeSeriesPoint timeSeriesPoint : combined) {
            value += timeSeriesPoint.getSum();
            totalSeries.addOrUpdate(timeSeriesPoint.getPeriod(), value / 100.0);
        }
        return new TimeSeriesCollection(totalSeries);
    }

    /**
     * Same running total as createTotalSeries over ring-game takes only; the table type's text
     * names the series in the legend.
     */
    private TimeSeriesCollection createRingSeries(List<PeriodStats> stats) {
        TimeSeries totalSeries = new TimeSeries((TableType.RING_GAMES.toString()));
        long value = 0;
        for (PeriodStats ringGameStats : stats) {
            value += ringGameStats.getTakeInCents();
            totalSeries.addOrUpdate(ringGameStats.getPeriod(), value / 100.0);
        }
        return new TimeSeriesCollection(totalSeries);
    }

    /**
     * Same running total over tournament takes only, named by the tournament table type's text.
     */
    private TimeSeriesCollection createTournamentSeries(List<TournamentPeriodStats> stats) {
        TimeSeries totalSeries = new TimeSeries((TableType.TOURNAMENTS.toString()));
        long value = 0;
        for (TournamentPeriodStats tournamentStats : stats) {
            value += tournamentStats.getTakeInCents();
            totalSeries.addOrUpdate(tournamentStats.getPeriod(), value / 100.0);
        }
        return new TimeSeriesCollection(totalSeries);
    }

    /**
     * Sends empty lists through the normal path, giving a day-domain chart with three empty named
     * series and its axes, legend and theme in place.
     */
    public JFreeChart createEmptyChart() {
        List<PeriodStats> rg = new ArrayList<PeriodStats>();
        List<TournamentPeriodStats> t = new ArrayList<TournamentPeriodStats>();
        List<TimeSeriesPoint> c = new ArrayList<TimeSeriesPoint>();
        return createCombinedChart(ChartDomain.DAY, rg, t, c);
    }

}
