/*
 * Builds JFreeChart charts from lists of poker summaries: one time-series chart, and bar charts by
 * year, by weekday and by hour of day. Callers first set the shared state. chartType picks which
 * metric each DateSummary contributes and how axis and tooltips format it, and filter supplies the
 * play-money flag for currency formats. A list of summaries is then passed to one create method.
 * Each create method takes a fresh chart from ChartFactory3, sets axis format and tooltips, fills
 * a dataset, and applies the current theme last.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.chart.ChartTooltips;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Lists;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.jfree.data.time.TimeSeriesCollection;

public class HandsByDateController {

    /**
     * Must be set before a WINNINGS or WINNINGS_PER_100_HANDS chart is built, because those
     * branches call filter.isPlayMoney() and would throw NullPointerException on null.
     */
    private FilterSet filter;
    /**
     * Defaults to HANDS and is read on every create call, so a change affects only charts built
     * afterwards.
     */
    private ChartType chartType = ChartType.HANDS;
    /**
     * Held for callers through getTimePeriod and setTimePeriod; createTimeSeriesChart uses its own
     * timePeriod argument rather than this field.
     */
    private TimePeriod timePeriod = TimePeriod.DAY;

    /**
     * DateFormatSymbols.getWeekdays() is indexed by the Calendar constants, with SUNDAY at 1 and
     * index 0 unused, so the names are picked one by one to give a seven-entry, Monday-first list
     * in the default locale.
     */
    private static List<String> getWeekdayNames() {
        String[] weekdayArray = DateFormatSymbols.getInstance().getWeekdays();
        List<String> weekdays = Lists.newArrayList(weekdayArray);
        List<String> result = new ArrayList<String>();
        result.add(weekdays.get(Calendar.MONDAY));
        result.add(weekdays.get(Calendar.TUESDAY));
        result.add(weekdays.get(Calendar.WEDNESDAY));
        result.add(weekdays.get(Calendar.THURSDAY));
        result.add(weekdays.get(Calendar.FRIDAY));
        result.add(weekdays.get(Calendar.SATURDAY));
        result.add(weekdays.get(Calendar.SUNDAY));
        return result;
    }

    /**
     * Linear scan that returns the first summary whose date has the target day-of-week value, or
     * null when none matches; a key that is not a GameDate makes the cast throw
     * ClassCastException.
     */
    private static DateSummary findByDayOfWeek(List<DateSummary> summaries, int targetDayOfWeek) {
        for (DateSummary summary : summaries) {
            GameDate gameDate = (GameDate) summary.getKey();
            if (gameDate.getDate().getDayOfWeek() == targetDayOfWeek) {
                return summary;
            }
        }
        return null;
    }

    /**
     * Plots a single series with one point per summary, placed in the period that
     * timePeriod.toRegularTimePeriod derives from the summary's date.
     */
    public JFreeChart createTimeSeriesChart(List<DateSummary> dateSummaries, TimePeriod timePeriod) {
        JFreeChart chart = ChartFactory3.createXYChart(false);
        final XYPlot plot = chart.getXYPlot();
        final NumberAxis dollarAxis = (NumberAxis) plot.getRangeAxis();
        XYItemRenderer renderer = plot.getRenderer();
        NumberFormat numberFormat = getRangeNumberFormat();
        dollarAxis.setNumberFormatOverride(numberFormat);
        // In the tooltip pattern {0} is the series name, {1} the x value formatted by the time
        // period's date formatter, and {2} the y value formatted the same way as the axis.
        renderer.setSeriesToolTipGenerator(0, new StandardXYToolTipGenerator("<html>&nbsp;<font color=\"blue\">{1}</font>&nbsp;<br>&nbsp;{0}: <b>{2}</b>&nbsp;", timePeriod.createDateFormatter(), numberFormat));

        // The series key is built from the chart type, so its translated description becomes the
        // series name.
        org.jfree.data.time.TimeSeries dataSeries = new org.jfree.data.time.TimeSeries(chartType.toString());
        for (DateSummary summary : dateSummaries) {
            GameDate gameDate = (GameDate) summary.getKey();
            // JFreeChart's TimeSeries.add throws SeriesException for a period already in the
            // series, so two summaries mapping to the same period fail on the add below.
            RegularTimePeriod currentDate = timePeriod.toRegularTimePeriod(gameDate.getDate());
            switch (chartType) {
                case HANDS:
                    dataSeries.add(new org.jfree.data.time.TimeSeriesDataItem(currentDate, summary.getHandCount()));
                    break;
                case WINNINGS:
                    // Dividing by 100.00 turns winnings stored in hundredths into whole units, so
                    // 1250 becomes 12.5.
                    dataSeries.add(new org.jfree.data.time.TimeSeriesDataItem(currentDate, summary.getWinnings() / 100.00));
                    break;
                case WINNINGS_PER_100_HANDS:
                    dataSeries.add(new org.jfree.data.time.TimeSeriesDataItem(currentDate, (double) summary.getWinnings() / summary.getHandCount()));
                    break;
                case BIG_BLINDS_WON:
                    dataSeries.add(new org.jfree.data.time.TimeSeriesDataItem(currentDate, summary.getBigBlindsWon()));
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    dataSeries.add(new org.jfree.data.time.TimeSeriesDataItem(currentDate, summary.getBigBlindsWon() / summary.getHandCount() * 100.00));
                    break;
            }
        }
        // The dataset is handed to the plot only once the loop has built the whole series.
        plot.setDataset(new TimeSeriesCollection(dataSeries));

        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    /**
     * A switch expression over every ChartType constant, so a new constant without a branch fails
     * to compile; the currency branch reads filter, so setFilter must come first.
     */
    private NumberFormat getRangeNumberFormat() {
        final NumberFormat numberFormat = switch (chartType) {
            case HANDS -> NumberFormats.getIntegerDashFormat();
            case WINNINGS, WINNINGS_PER_100_HANDS -> NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney());
            case BIG_BLINDS_WON, BIG_BLINDS_WON_PER_100_HANDS -> NumberFormats.getNumberFormat(2);
        };
        return numberFormat;
    }

    /**
     * Draws one bar per year, with category order following the order in which years first appear
     * in the list.
     */
    public JFreeChart createYearlyChart(List<DateSummary> dateSummaries) {
        JFreeChart chart = ChartFactory3.createDefaultBarChart();
        CategoryPlot plot = chart.getCategoryPlot();
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer renderer = plot.getRenderer();

        // Matches axis format and tooltip style to the metric with the same grouping as
        // getRangeNumberFormat: integers for hands, currency for winnings, two decimals for big
        // blinds.
        switch (chartType) {
            case HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerCategoryToolTipGenerator());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyCategoryToolTipGenerator());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getNumberFormat(2));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.twoDecimalCategoryToolTipGenerator());
                break;
        }

        DefaultCategoryDataset data = new DefaultCategoryDataset();
        plot.setDataset(data);
        for (DateSummary summary : dateSummaries) {
            GameDate gameDate = (GameDate) summary.getKey();
            // The year becomes a string category key by concatenation, so it prints without
            // grouping separators, for example 2015 rather than 2,015.
            int year = gameDate.getDate().getYear();
            switch (chartType) {
                case HANDS:
                    // DefaultCategoryDataset.addValue replaces the value for an existing row and
                    // column key, so when two summaries share a year the later one is shown.
                    data.addValue(summary.getHandCount(), chartType, "" + year);
                    break;
                case WINNINGS:
                    data.addValue(summary.getWinnings() / 100.00, chartType, "" + year);
                    break;
                case WINNINGS_PER_100_HANDS:
                    data.addValue(summary.getWinningsPer100Hands() / 100.00, chartType, "" + year);
                    break;
                case BIG_BLINDS_WON:
                    data.addValue(summary.getBigBlindsWon(), chartType, "" + year);
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    data.addValue(summary.getBigBlindsWonPer100Hands(), chartType, "" + year);
                    break;
            }
        }

        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    /**
     * Always draws seven bars, Monday to Sunday, and puts zero for days that have no summary.
     */
    public JFreeChart createWeekdayChart(List<DateSummary> dateSummaries) {
        JFreeChart chart = ChartFactory3.createDefaultBarChart();
        CategoryPlot plot = chart.getCategoryPlot();
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer renderer = plot.getRenderer();

        switch (chartType) {
            case HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerCategoryToolTipGenerator());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyCategoryToolTipGenerator());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getNumberFormat(2));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.twoDecimalCategoryToolTipGenerator());
                break;
        }

        DefaultCategoryDataset data = new DefaultCategoryDataset();
        List<String> weekdayNames = getWeekdayNames();
        // Index i selects the i-th name of the Monday-first list and is also the day-of-week value
        // searched for, so value 1 is labelled Monday and value 7 Sunday.
        for (int i = 1; i <= 7; i++) {
            String dayName = weekdayNames.get(i - 1);
            DateSummary summary = findByDayOfWeek(dateSummaries, i);
            if (summary == null) {
                // A zero keeps the weekday on the axis even when the list holds no summary for it.
                data.addValue(0, chartType, dayName);
            } else {
                switch (chartType) {
                    case HANDS:
                        data.addValue(summary.getHandCount(), chartType, dayName);
                        break;
                    case WINNINGS:
                        data.addValue(summary.getWinnings() / 100.00, chartType, dayName);
                        break;
                    case WINNINGS_PER_100_HANDS:
                        data.addValue(summary.getWinningsPer100Hands() / 100.00, chartType, dayName);
                        break;
                    case BIG_BLINDS_WON:
                        data.addValue(summary.getBigBlindsWon(), chartType, dayName);
                        break;
                    case BIG_BLINDS_WON_PER_100_HANDS:
                        data.addValue(summary.getBigBlindsWonPer100Hands(), chartType, dayName);
                        break;
                }
            }
        }
        plot.setDataset(data);

        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    /**
     * Always draws 24 bars, for hours 0 to 23, with zero for any hour missing from the summaries.
     */
    public JFreeChart createHourlyChart(List<DateSummary> dateSummaries) {
        JFreeChart chart = ChartFactory3.createDefaultBarChart();
        CategoryPlot plot = chart.getCategoryPlot();
        // Category labels are tilted up by PI/6, which is 30 degrees, so the 24 hour-range labels
        // fit.
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer renderer = plot.getRenderer();

        switch (chartType) {
            case HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerCategoryToolTipGenerator());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.currencyCategoryToolTipGenerator());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                yAxis.setNumberFormatOverride(NumberFormats.getNumberFormat(2));
                renderer.setSeriesToolTipGenerator(0, ChartTooltips.twoDecimalCategoryToolTipGenerator());
                break;
        }

        DefaultCategoryDataset data = new DefaultCategoryDataset();
        // Summary keys here must be Integer hours; a repeated hour replaces the earlier summary in
        // the map.
        Map<Integer, DateSummary> summaryMap = new HashMap<Integer, DateSummary>();
        for (DateSummary summary : dateSummaries) {
            summaryMap.put((Integer) summary.getKey(), summary);
        }
        for (int i = 0; i <= 23; i++) {
            DateSummary summary = summaryMap.get(i);
            // Each label runs to the next hour, so i = 23 gives "23:00 - 24:00".
            String hour = i + ":00 - " + (i + 1) + ":00";
            if (summary == null) {
                data.addValue(0, chartType, hour);
            } else {
                switch (chartType) {
                    case HANDS:
                        data.addValue(summary.getHandCount(), chartType, hour);
                        break;
                    case WINNINGS:
                        data.addValue(summary.getWinnings() / 100.00, chartType, hour);
                        break;
                    case WINNINGS_PER_100_HANDS:
                        data.addValue(summary.getWinningsPer100Hands() / 100.00, chartType, hour);
                        break;
                    case BIG_BLINDS_WON:
                        data.addValue(summary.getBigBlindsWon(), chartType, hour);
                        break;
                    case BIG_BLINDS_WON_PER_100_HANDS:
                        data.addValue(summary.getBigBlindsWonPer100Hands(), chartType, hour);
                        break;
                }
            }
        }
        plot.setDataset(data);

        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    public void setFilter(FilterSet filter) {
        this.filter = filter;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * Each constant's toString returns a translated description, looked up once when the enum is
     * initialized; that text is the series name on every chart.
     */
    public enum ChartType {
        HANDS(Translations.getString("summary.handsbyday.handsplayed")),
        WINNINGS(Translations.getString("summary.handsbyday.totalwinnings")),
        WINNINGS_PER_100_HANDS(Translations.getString("summary.handsbyday.totalwinningsper100hands")),
        BIG_BLINDS_WON(Translations.getString("summary.handsbyday.bigblindswon")),
        BIG_BLINDS_WON_PER_100_HANDS(Translations.getString("summary.handsbyday.bigblindswonper100hands"));

        private final String description;

        private ChartType(final String text) {
            this.description = text;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
