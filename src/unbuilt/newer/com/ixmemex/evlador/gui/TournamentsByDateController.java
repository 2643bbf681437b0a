/*
 * Turns lists of SummaryRecord totals into JFreeChart charts: a time series over GameDate keys,
 * and bar charts grouped by year, by weekday and by hour of day. The chart type and filter set on
 * the controller before a create call decide which metric is plotted and how the axis and tooltips
 * are formatted. The filter must be set before any currency chart is built. Time series formatting
 * goes through createNumberFormat and bar charts through applyAxisFormat, and the bar charts share
 * addDataItem for their values. Amounts are stored in hundredths and divided by 100 for plotting.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.chart.ChartTooltips;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Lists;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

/** Builds tournament summary charts by date, year, weekday and hour. */
public class TournamentsByDateController {

    /**
     * Metric to plot; defaults to tournament counts. Every create method reads it, so a change
     * affects only charts built afterwards.
     */
    private ChartType chartType = ChartType.TOURNAMENTS;

    /**
     * Held for callers through the getter; createTimeSeriesChart takes its period as a parameter
     * instead.
     */
    private TimePeriod timePeriod = TimePeriod.DAY;

    /**
     * Only its play-money flag is read, to pick the currency format. It has no default value, so
     * it must be set before any amount chart is built.
     */
    private FilterSet filter;

    public TournamentsByDateController() {
    }

    public void setChartType(final ChartType chartType) {
        this.chartType = chartType;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(final TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * Records must map to distinct periods, because JFreeChart's TimeSeries.add throws a
     * SeriesException when a period repeats.
     */
    public JFreeChart createTimeSeriesChart(final List<SummaryRecord> data, final TimePeriod timePeriod) {
        // The flag passed to ChartFactory3 is true only for more than 50 records.
        boolean showXAxisLabels = data.size() > 50;
        JFreeChart chart = ChartFactory3.createXYChart(showXAxisLabels);
        XYPlot plot = (XYPlot) chart.getPlot();
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        XYItemRenderer renderer = plot.getRenderer();
        NumberFormat numberFormat = createNumberFormat();
        yAxis.setNumberFormatOverride(numberFormat);
        // The HTML tooltip shows the date ({1}) in blue and the series name ({0}) with the value
        // ({2}) in bold. The date uses the period's formatter, and the value uses the same format
        // as the axis.
        renderer.setSeriesToolTipGenerator(0, new StandardXYToolTipGenerator("<html>" + "&nbsp;" + "<font color=\"blue\">{1}</font>" + "&nbsp;" + "<br>" + "&nbsp;" + "{0}: <b>{2}</b>" + "&nbsp;", timePeriod.createDateFormatter(), numberFormat
        ));
        TimeSeries timeSeries = new TimeSeries(chartType.toString());
        for (SummaryRecord tournament : data) {
            // Keys are cast to GameDate, so the records must be keyed by date; each date becomes
            // the RegularTimePeriod of the given period.
            GameDate date = (GameDate) tournament.getKey();
            RegularTimePeriod tp = timePeriod.toRegularTimePeriod(date.getDate());
            switch (chartType) {
                case TOURNAMENTS:
                    timeSeries.add(new TimeSeriesDataItem(tp, tournament.getTournamentCount()));
                    break;
                case HANDS:
                    timeSeries.add(new TimeSeriesDataItem(tp, tournament.getHandCount()));
                    break;
                case BUYIN:
                    // Amounts are in hundredths: 12345 becomes 123.45.
                    timeSeries.add(new TimeSeriesDataItem(tp, tournament.getTotalBuyIn() / 100.0));
                    break;
                case WINNINGS:
                    timeSeries.add(new TimeSeriesDataItem(tp, tournament.getTotalWinnings() / 100.0));
                    break;
                case NET:
                    // Net is winnings minus buy-in in hundredths; 5000 won on 3000 bought in plots
                    // as 20.00.
                    timeSeries.add(new TimeSeriesDataItem(tp, (tournament.getTotalWinnings() - tournament.getTotalBuyIn()) / 100.0));
                    break;
                case NET_PER_TOURNAMENT:
                    // The subtraction and the division by tournament count are long arithmetic, so
                    // the per-tournament result is truncated before the cent scaling: 1050 net
                    // over 4 tournaments gives 262, plotted as 2.62. A tournament count of zero
                    // plots as 0.
                    timeSeries.add(new TimeSeriesDataItem(tp, tournament.getTournamentCount() == 0 ? 0 : (tournament.getTotalWinnings() - tournament.getTotalBuyIn()) / tournament.getTournamentCount() / 100.0));
                    break;
                case RETURN_ON_INVESTMENT:
                    long buyin = tournament.getTotalBuyIn();
                    long won = tournament.getTotalWinnings();
                    // ROI uses long percentage arithmetic and is truncated: buy-in 2000 and
                    // winnings 2550 give 100*550/2000 = 27, not 27.5. A zero buy-in plots as 0.
                    timeSeries.add(new TimeSeriesDataItem(tp, buyin == 0 ? 0 : 100 * (won - buyin) / buyin));
                    break;
                case IN_THE_MONEY:
                    long numTouneys = tournament.getTournamentCount();
                    long numInTheMoney = tournament.getInTheMoneyCount();
                    // The in-the-money percentage is truncated the same way: 3 of 7 gives 300/7 =
                    // 42. Zero tournaments plot as 0.
                    timeSeries.add(new TimeSeriesDataItem(tp, numTouneys == 0 ? 0 : 100 * numInTheMoney / numTouneys));
                    break;
            }
        }
        plot.setDataset(new TimeSeriesCollection(timeSeries));
        return chart;
    }

    /**
     * Counts get the integer dash format, amounts the currency-symbol format and ratios the
     * integer percent format. The exception is reached only for a chart type that has no case
     * here.
     */
    private NumberFormat createNumberFormat() {
        switch (chartType) {
            case TOURNAMENTS:
                return NumberFormats.getIntegerDashFormat();
            case BUYIN:
                return NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney());
            case WINNINGS:
                return NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney());
            case NET:
                return NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney());
            case NET_PER_TOURNAMENT:
                return NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney());
            case RETURN_ON_INVESTMENT:
                return NumberFormats.getIntegerPercentFormat(true);
            case IN_THE_MONEY:
                return NumberFormats.getIntegerPercentFormat(true);
            case HANDS:
                return NumberFormats.getIntegerDashFormat();
        }
        throw new IllegalStateException();
    }

    public JFreeChart createYearlyChart(final List<SummaryRecord> data) {
        JFreeChart chart = ChartFactory3.createBarChart();
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        applyAxisFormat((NumberAxis) plot.getRangeAxis(), plot.getRenderer());
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Each record becomes one category labelled with its year. Records that share a year share
        // a category, and the later addValue replaces the earlier value.
        for (SummaryRecord tournament : data) {
            addDataItem(dataset, tournament, "" + ((GameDate) tournament.getKey()).getDate().getYear());
        }
        plot.setDataset(dataset);
        return chart;
    }

    public JFreeChart createWeekdayChart(final List<SummaryRecord> data) {
        JFreeChart chart = ChartFactory3.createBarChart();
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        applyAxisFormat((NumberAxis) plot.getRangeAxis(), plot.getRenderer());
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        final List<String> weekdays = getWeekdayLabels();
        // d runs 1 to 7 and is compared with getDayOfWeek. It is labelled with the Monday-first
        // list, so d=1 gets Monday. A day with no record still gets a zero bar, so all seven
        // categories appear.
        for (int d = 1; d <= 7; d++) {
            String weekday = weekdays.get(d - 1);
            // findByDayOfWeek returns the first matching record, so only one record per weekday is
            // plotted.
            SummaryRecord tournament = findByDayOfWeek(data, d);
            if (tournament == null) {
                dataset.addValue(0, chartType, weekday);
            } else {
                addDataItem(dataset, tournament, weekday);
            }
        }
        plot.setDataset(dataset);
        return chart;
    }

    public JFreeChart createHourlyChart(final List<SummaryRecord> data) {
        JFreeChart chart = ChartFactory3.createBarChart();
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // The hour labels are rotated up by pi/6, which is 30 degrees.
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        applyAxisFormat((NumberAxis) plot.getRangeAxis(), plot.getRenderer());
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Construct an index.
        final Map<Integer, SummaryRecord> byHour = new HashMap<Integer, SummaryRecord>();
        for (SummaryRecord tournament : data) {
            // Keys are cast to Integer hours; a later record with the same hour replaces the
            // earlier one in the map.
            byHour.put((Integer) tournament.getKey(), tournament);
        }
        for (int h = 0; h <= 23; h++) {
            final SummaryRecord tournament = byHour.get(h);
            // Hour 23 is labelled 23:00 - 24:00.
            String name = h + ":00 - " + (h + 1) + ":00";
            if (tournament == null) {
                dataset.addValue(0, chartType, name);
            } else {
                addDataItem(dataset, tournament, name);
            }
        }
        plot.setDataset(dataset);
        return chart;
    }

    /**
     * Bar-chart counterpart of createNumberFormat. It sets the axis format and picks the matching
     * integer, currency or percent tooltip generator for series 0, which is the only series,
     * because every value uses chartType as its row key.
     */
    private void applyAxisFormat(final NumberAxis rangeAxis, final CategoryItemRenderer renderer) {
        switch (chartType) {
            case TOURNAMENTS:
                rangeAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerTooltipGenerator());
                break;
            case HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerTooltipGenerator());
                break;
            case BUYIN:
                rangeAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyTooltipGenerator());
                break;
            case WINNINGS:
                rangeAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyTooltipGenerator());
                break;
            case NET:
                rangeAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyTooltipGenerator());
                break;
            case NET_PER_TOURNAMENT:
                rangeAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyTooltipGenerator());
                break;
            case RETURN_ON_INVESTMENT:
                rangeAxis.setNumberFormatOverride(NumberFormats.getIntegerPercentFormat(true));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.percentTooltipGenerator());
                break;
            case IN_THE_MONEY:
                rangeAxis.setNumberFormatOverride(NumberFormats.getIntegerPercentFormat(true));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.percentTooltipGenerator());
                break;
        }
    }

    /**
     * Produces the same values as the time series switch, with the metric as the row key and the
     * given label as the column key.
     */
    private void addDataItem(final DefaultCategoryDataset dataset, final SummaryRecord tournament, final String key) {
        switch (chartType) {
            case TOURNAMENTS:
                dataset.addValue(tournament.getTournamentCount(), chartType, key);
                break;
            case HANDS:
                dataset.addValue(tournament.getHandCount(), chartType, key);
                break;
            case BUYIN:
                dataset.addValue(tournament.getTotalBuyIn() / 100.0, chartType, key);
                break;
            case WINNINGS:
                dataset.addValue(tournament.getTotalWinnings() / 100.0, chartType, key);
                break;
            case NET:
                dataset.addValue((tournament.getTotalWinnings() - tournament.getTotalBuyIn()) / 100.0, chartType, key);
                break;
            case NET_PER_TOURNAMENT:
                // Same long truncation as the time series: net and count are divided as integers
                // before scaling by 100, and a zero count plots as 0.
                dataset.addValue(tournament.getTournamentCount() == 0 ? 0 : (tournament.getTotalWinnings() - tournament.getTotalBuyIn()) / tournament.getTournamentCount() / 100.0, chartType, key);
                break;
            case RETURN_ON_INVESTMENT:
                long buyin = tournament.getTotalBuyIn();
                long won = tournament.getTotalWinnings();
                dataset.addValue(buyin == 0 ? 0 : 100 * (won - buyin) / buyin, chartType, key);
                break;
            case IN_THE_MONEY:
                long numTouneys = tournament.getTournamentCount();
                long numInTheMoney = tournament.getInTheMoneyCount();
                dataset.addValue(numTouneys == 0 ? 0 : 100 * numInTheMoney / numTouneys, chartType, key);
                break;
        }
    }

    /**
     * Uses the default locale's weekday names and returns seven entries with Sunday last.
     */
    private List<String> getWeekdayLabels() {
        final List<String> weekdays = Lists.newArrayList(DateFormatSymbols.getInstance().getWeekdays());
        final List<String> weekdayLabels = new ArrayList<String>();
        // Index 0 of the DateFormatSymbols weekdays is unused; the labels start on Monday.
        weekdayLabels.add(weekdays.get(2));
        weekdayLabels.add(weekdays.get(3));
        weekdayLabels.add(weekdays.get(4));
        weekdayLabels.add(weekdays.get(5));
        weekdayLabels.add(weekdays.get(6));
        weekdayLabels.add(weekdays.get(7));
        weekdayLabels.add(weekdays.get(1));
        return weekdayLabels;
    }

    private SummaryRecord findByDayOfWeek(final List<SummaryRecord> data, final int dayOfWeek) {
        for (SummaryRecord tourneyByDay : data) {
            if (((GameDate) tourneyByDay.getKey()).getDate().getDayOfWeek() == dayOfWeek) {
                return tourneyByDay;
            }
        }
        return null;
    }

    /**
     * Each constant holds its translated label, looked up once when the enum is initialised.
     * toString returns that label, which also names the time series.
     */
    public enum ChartType {
        TOURNAMENTS(Translations.get("summary.tournamentbyday.tournamentsplayed")),
        HANDS(Translations.get("summary.tournamentbyday.handsplayed")),
        BUYIN(Translations.get("summary.tournamentbyday.totalbuyin")),
        WINNINGS(Translations.get("summary.tournamentbyday.totalwinnings")),
        NET(Translations.get("summary.tournamentbyday.netwinnings")),
        NET_PER_TOURNAMENT(Translations.get("summary.tournamentbyday.wonpertournament")),
        RETURN_ON_INVESTMENT(Translations.get("summary.tournamentbyday.roi")),
        IN_THE_MONEY(Translations.get("summary.tournamentbyday.itm"));

        private final String description;

        ChartType(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    public void setFilter(final FilterSet filter) {
        this.filter = filter;
    }
}
