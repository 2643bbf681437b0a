/*
 * Builds JFreeChart charts from per-period poker summary rows: a time series bucketed by a
 * TimePeriod, and bar charts per year, per weekday and per hour. The chartType field picks which
 * metric is plotted and how the value axis and tooltips are formatted, and the winnings metrics
 * read the play-money flag from filter, so setChartType and setFilter must be called before a
 * create method that depends on them. Rows are keyed by SimpleDate everywhere except the hourly
 * chart, whose keys are Integer hours. The timePeriod field is only stored and returned;
 * createTimeSeriesChart receives its period as a parameter.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.PokerChartFactory;
import com.ixmemex.evlador.chart.TooltipGenerators;
import com.ixmemex.evlador.database.SimpleDate;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.DateSummaryRow;
import com.ixmemex.evlador.translations.Messages2;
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
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class HandsByDateController {

    /**
     * Metric to plot; the time series is titled with the constant's localized description, and the
     * bar charts use the constant itself as their single row key.
     */
    public enum ChartType {
        HANDS(Messages2.getMessage("summary.handsbyday.handsplayed")),
        WINNINGS(Messages2.getMessage("summary.handsbyday.totalwinnings")),
        WINNINGS_PER_100_HANDS(Messages2.getMessage("summary.handsbyday.totalwinningsper100hands")),
        BIG_BLINDS_WON(Messages2.getMessage("summary.handsbyday.bigblindswon")),
        BIG_BLINDS_WON_PER_100_HANDS(Messages2.getMessage("summary.handsbyday.bigblindswonper100hands"));

        private final String description;

        ChartType(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Only its play-money flag is read, to choose the currency format; it stays null until
     * setFilter, which the winnings charts need.
     */
    private FilterSet filter;
    /**
     * Defaults to hands played and is read by every create method.
     */
    private ChartType chartType = ChartType.HANDS;
    /**
     * Kept for callers through the getter and setter; no chart method here reads it.
     */
    private TimePeriod timePeriod = TimePeriod.DAY;

    /**
     * DateFormatSymbols.getWeekdays gives full day names in the default locale indexed by Calendar
     * constants, where SUNDAY is 1; taking MONDAY through SUNDAY explicitly turns that
     * Sunday-first order into the Monday-first order of Joda-Time day numbers used by
     * createWeekdayChart.
     */
    private static List<String> weekdayLabels() {
        final List<String> weekdaysFromJDK = Lists.newArrayList(DateFormatSymbols.getInstance().getWeekdays());
        // starting index is 1; result is ordered Monday to Sunday
        final List<String> result = new ArrayList<>();
        result.add(weekdaysFromJDK.get(Calendar.MONDAY));
        result.add(weekdaysFromJDK.get(Calendar.TUESDAY));
        result.add(weekdaysFromJDK.get(Calendar.WEDNESDAY));
        result.add(weekdaysFromJDK.get(Calendar.THURSDAY));
        result.add(weekdaysFromJDK.get(Calendar.FRIDAY));
        result.add(weekdaysFromJDK.get(Calendar.SATURDAY));
        result.add(weekdaysFromJDK.get(Calendar.SUNDAY));
        return result;
    }

    /**
     * Linear scan that returns the first row whose date falls on the given Joda weekday, or null
     * when none does; if several rows share a weekday the later ones are ignored, and a key that
     * is not a SimpleDate fails the cast.
     */
    private static DateSummaryRow findByDayOfWeek(List<DateSummaryRow> rows, int dayOfWeek) {
        for (DateSummaryRow row : rows) {
            //noinspection CastToConcreteClass
            SimpleDate date = (SimpleDate) row.getKey();
            if (date.getDate().getDayOfWeek() == dayOfWeek) {
                return row;
            }
        }
        return null;
    }

    /**
     * Plots one series of the current chart type, one item per row, with the axis format also used
     * for the tooltip values.
     */
    public JFreeChart createTimeSeriesChart(List<DateSummaryRow> rows, TimePeriod timePeriod) {
        // The factory gets true when there are more than 50 rows and false otherwise.
        final JFreeChart chart = PokerChartFactory.createXYChart(rows.size() > 50);
        final XYPlot xyPlot = chart.getXYPlot();
        final NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
        final XYItemRenderer renderer = xyPlot.getRenderer();

        final NumberFormat rangeNumberFormat = rangeNumberFormat();
        rangeAxis.setNumberFormatOverride(rangeNumberFormat);

        // In the tooltip pattern {0} is the series name, {1} the period formatted by the period's
        // own formatter and {2} the value formatted like the axis, wrapped in HTML for the Swing
        // tooltip.
        renderer.setSeriesToolTipGenerator(0, new StandardXYToolTipGenerator("<html>&nbsp;<font color=\"blue\">{1}</font>&nbsp;<br>&nbsp;{0}: <b>{2}</b>&nbsp;", timePeriod.createDateFormatter(), rangeNumberFormat));

        final TimeSeries handsSeries = new TimeSeries(chartType.toString());

        for (DateSummaryRow row : rows) {
            //noinspection CastToConcreteClass
            final SimpleDate key = (SimpleDate) row.getKey();
            // TimeSeries.add throws SeriesException for a period already in the series, so every
            // row must fall in a distinct period of the chosen granularity.
            final RegularTimePeriod regularTimePeriod = timePeriod.toRegularTimePeriod(key.getDate());

            switch (chartType) {
                case HANDS:
                    handsSeries.add(new TimeSeriesDataItem(regularTimePeriod, row.getHands()));
                    break;
                case WINNINGS:
                    // Winnings are stored in hundredths of a unit, so 1250 plots as 12.5.
                    handsSeries.add(new TimeSeriesDataItem(regularTimePeriod, (double) row.getWinnings() / 100.0));
                    break;
                case WINNINGS_PER_100_HANDS:
                    // No scaling is needed here: hundredths divided by hands already equals units
                    // per 100 hands, e.g. 1250 over 50 hands gives 25.0; zero hands yields
                    // Infinity or NaN rather than an exception because the division is in double.
                    handsSeries.add(new TimeSeriesDataItem(regularTimePeriod, (double) row.getWinnings() / (double) row.getHands()));
                    break;
                case BIG_BLINDS_WON:
                    handsSeries.add(new TimeSeriesDataItem(regularTimePeriod, row.getBigBlindsWon()));
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    // For example 30 big blinds over 600 hands gives 0.05 per hand, times 100 is
                    // 5.0.
                    handsSeries.add(new TimeSeriesDataItem(regularTimePeriod, (double) row.getBigBlindsWon() / (double) row.getHands() * 100.0));
                    break;
            }
        }
        xyPlot.setDataset(new TimeSeriesCollection(handsSeries));
        return chart;
    }

    /**
     * Chooses the value format shared by the axis and tooltips: dashed integers for hands,
     * currency (real or play money per the filter) for winnings, two decimals for big blinds.
     */
    private NumberFormat rangeNumberFormat() {
        switch (chartType) {
            case HANDS:
                return NumberFormats.dashIntegerFormat();
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                return NumberFormats.currencyFormat(filter.isPlayMoney());
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                return NumberFormats.fixedDecimalFormat(2);
        }
        // Only satisfies the compiler, since the switch covers every constant.
        throw new IllegalStateException();
    }

    /**
     * One bar per row, labelled with the year of its date; here the per-100-hands bars use the
     * row's precomputed values instead of dividing, and winnings per 100 hands is scaled by 100
     * like total winnings. Two rows in the same year share a column key, so the later addValue
     * replaces the earlier value.
     */
    public JFreeChart createYearlyChart(List<DateSummaryRow> rows) {
        final JFreeChart chart = PokerChartFactory.createDefaultBarChart();
        final CategoryPlot categoryPlot = chart.getCategoryPlot();
        final NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
        final CategoryItemRenderer renderer = categoryPlot.getRenderer();

        // Each metric group gets its own axis format and one of three tooltip styles from
        // TooltipGenerators.
        switch (chartType) {
            case HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltip());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.currencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipUnsigned());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.fixedDecimalFormat(2));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipAlt());
                break;
        }

        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Attached before filling, unlike the other charts; DefaultCategoryDataset notifies the
        // plot on every added value.
        categoryPlot.setDataset(dataset);

        for (DateSummaryRow row : rows) {
            //noinspection CastToConcreteClass
            SimpleDate key = (SimpleDate) row.getKey();
            final int year = key.getDate().getYear();
            switch (chartType) {
                case HANDS:
                    // The year becomes a String column key, so bars follow row order rather than
                    // numeric sorting.
                    dataset.addValue(row.getHands(), chartType, "" + year);
                    break;
                case WINNINGS:
                    dataset.addValue((double) row.getWinnings() / 100.0, chartType, "" + year);
                    break;
                case WINNINGS_PER_100_HANDS:
                    dataset.addValue((double) row.getWinningsPer100Hands() / 100.0, chartType, "" + year);
                    break;
                case BIG_BLINDS_WON:
                    dataset.addValue(row.getBigBlindsWon(), chartType, "" + year);
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    dataset.addValue(row.getBigBlindsWonPer100Hands(), chartType, "" + year);
                    break;
            }
        }
        return chart;
    }

    /**
     * Always produces seven bars from Monday to Sunday under locale day names, each row found by
     * the weekday of its SimpleDate key.
     */
    public JFreeChart createWeekdayChart(List<DateSummaryRow> rows) {
        final JFreeChart chart = PokerChartFactory.createDefaultBarChart();
        final CategoryPlot categoryPlot = chart.getCategoryPlot();
        final NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
        final CategoryItemRenderer renderer = categoryPlot.getRenderer();

        switch (chartType) {
            case HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltip());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.currencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipUnsigned());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.fixedDecimalFormat(2));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipAlt());
                break;
        }

        final DefaultCategoryDataset defaultCategoryDataset = new DefaultCategoryDataset();

        final List<String> weekdayLabels = weekdayLabels();

        // day of week as in Joda-Time: 1 = Monday ... 7 = Sunday
        for (int weekday = 1; weekday <= 7; weekday++) {
            // Weekday 1 (Monday) reads list position 0 and weekday 7 (Sunday) position 6.
            final String label = weekdayLabels.get(weekday - 1); // starting index is 1
            final DateSummaryRow row = findByDayOfWeek(rows, weekday);
            // A weekday with no row still gets a zero bar, so all seven categories appear in
            // order.
            if (row == null) {
                defaultCategoryDataset.addValue(0.0, chartType, label);
                continue;
            }
            switch (chartType) {
                case HANDS:
                    defaultCategoryDataset.addValue(row.getHands(), chartType, label);
                    break;
                case WINNINGS:
                    defaultCategoryDataset.addValue((double) row.getWinnings() / 100.0, chartType, label);
                    break;
                case WINNINGS_PER_100_HANDS:
                    defaultCategoryDataset.addValue((double) row.getWinningsPer100Hands() / 100.0, chartType, label);
                    break;
                case BIG_BLINDS_WON:
                    defaultCategoryDataset.addValue(row.getBigBlindsWon(), chartType, label);
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    defaultCategoryDataset.addValue(row.getBigBlindsWonPer100Hands(), chartType, label);
                    break;
            }
        }
        categoryPlot.setDataset(defaultCategoryDataset);
        return chart;
    }

    /**
     * Keys here are Integer hours rather than SimpleDate; rows are indexed by hour first, then 24
     * bars for hours 0 to 23 are emitted, with zero for any hour that has no row.
     */
    public JFreeChart createHourlyChart(List<DateSummaryRow> rows) {
        final JFreeChart chart = PokerChartFactory.createDefaultBarChart();

        final CategoryPlot categoryPlot = chart.getCategoryPlot();
        // Tilting the 24 range labels upward lets each take less horizontal room.
        categoryPlot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));      // 30 degrees
        final NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
        final CategoryItemRenderer renderer = categoryPlot.getRenderer();

        switch (chartType) {
            case HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltip());
                break;
            case WINNINGS:
            case WINNINGS_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.currencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipUnsigned());
                break;
            case BIG_BLINDS_WON:
            case BIG_BLINDS_WON_PER_100_HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.fixedDecimalFormat(2));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipAlt());
                break;
        }

        final DefaultCategoryDataset defaultCategoryDataset = new DefaultCategoryDataset();

        Map<Integer, DateSummaryRow> rowsByHour = new HashMap<>();
        for (DateSummaryRow row : rows) {
            // Unboxing cast: a key that is not an Integer throws ClassCastException and a null key
            // throws NullPointerException; a later row with the same hour replaces the earlier one
            // in the map.
            final int hour = (Integer) row.getKey();
            rowsByHour.put(hour, row);
        }

        for (int hour = 0; hour <= 23; hour++) {
            final DateSummaryRow row = rowsByHour.get(hour);
            // Each label spans to the next hour, so hour 23 reads 23:00 - 24:00.
            final String label = hour + ":00 - " + (hour + 1) + ":00";
            if (row == null) {
                defaultCategoryDataset.addValue(0.0, chartType, label);
                continue;
            }
            switch (chartType) {
                case HANDS:
                    defaultCategoryDataset.addValue(row.getHands(), chartType, label);
                    break;
                case WINNINGS:
                    defaultCategoryDataset.addValue((double) row.getWinnings() / 100.0, chartType, label);
                    break;
                case WINNINGS_PER_100_HANDS:
                    defaultCategoryDataset.addValue((double) row.getWinningsPer100Hands() / 100.0, chartType, label);
                    break;
                case BIG_BLINDS_WON:
                    defaultCategoryDataset.addValue(row.getBigBlindsWon(), chartType, label);
                    break;
                case BIG_BLINDS_WON_PER_100_HANDS:
                    defaultCategoryDataset.addValue(row.getBigBlindsWonPer100Hands(), chartType, label);
                    break;
            }
        }
        categoryPlot.setDataset(defaultCategoryDataset);
        return chart;
    }

    public void setFilter(FilterSet filter) {
        this.filter = filter;
    }

    /**
     * Takes effect on the next create call; charts already built keep the formats and data they
     * were given.
     */
    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    /**
     * Stored only; createTimeSeriesChart takes its period as an argument instead.
     */
    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }
}
