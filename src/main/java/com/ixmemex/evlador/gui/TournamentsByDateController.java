/*
 * Builds JFreeChart charts of tournament summary records, either as a time series or as bar charts
 * grouped by year, weekday or hour. The caller sets the chart type, time period and filter first.
 * The chart type picks both the plotted value and the axis and tooltip format for every chart, and
 * the filter's play-money flag chooses the currency format. Each chart starts from a factory-made
 * chart, gets its range axis formatted, then receives a fresh dataset filled from the records.
 * Money sums are divided by 100, and the percentage types are derived by integer arithmetic.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.PokerChartFactory;
import com.ixmemex.evlador.chart.TooltipGenerators;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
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
import org.jfree.chart.axis.CategoryAxis;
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

public class TournamentsByDateController {

    /**
     * Selects which figure is plotted; each constant carries its localized title, used as the
     * series name and returned by toString.
     */
    public enum ChartType {
        TOURNAMENTS(Messages2.getMessage("summary.tournamentbyday.tournamentsplayed")),
        HANDS(Messages2.getMessage("summary.tournamentbyday.handsplayed")),
        BUYIN(Messages2.getMessage("summary.tournamentbyday.totalbuyin")),
        WINNINGS(Messages2.getMessage("summary.tournamentbyday.totalwinnings")),
        NET(Messages2.getMessage("summary.tournamentbyday.netwinnings")),
        NET_PER_TOURNAMENT(Messages2.getMessage("summary.tournamentbyday.wonpertournament")),
        RETURN_ON_INVESTMENT(Messages2.getMessage("summary.tournamentbyday.roi")),
        IN_THE_MONEY(Messages2.getMessage("summary.tournamentbyday.itm")),
        ;

        private final String title;

        private ChartType(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * The defaults give a tournaments-per-day chart. filter has no default and must be set before
     * any currency chart type is built, since its play-money flag is read then.
     */
    private ChartType chartType = ChartType.TOURNAMENTS;
    /**
     * createTimeSeriesChart uses its own timePeriod parameter rather than this field; the field is
     * only stored for getTimePeriod.
     */
    private TimePeriod timePeriod = TimePeriod.DAY;
    private FilterSet filter;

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
     * One point per statistics entry, placed in the period given by timePeriod. Each entry's
     * period must be a GameDate, otherwise the cast throws.
     */
    public JFreeChart createTimeSeriesChart(List<SummaryRecord> statistics, TimePeriod timePeriod) {
        // Antialiasing is turned off only above 50 records, e.g. 51 records turn it off while 50
        // keep it on.
        boolean turnOffAntialias = statistics.size() > 50;
        JFreeChart timeseriesChart = PokerChartFactory.createXYChart(turnOffAntialias);
        XYPlot xyPlot = timeseriesChart.getXYPlot();
        NumberAxis valueAxis = (NumberAxis) xyPlot.getRangeAxis();
        XYItemRenderer renderer = xyPlot.getRenderer();
        NumberFormat numberFormat = getNumberFormat();
        valueAxis.setNumberFormatOverride(numberFormat);
        // In the tooltip, {0} is the series name, {1} the x value formatted as a date for the
        // period, and {2} the y value in the chart's number format.
        StandardXYToolTipGenerator tooltipGenerator = new StandardXYToolTipGenerator("<html>&nbsp;<font color=\"blue\">{1}</font>&nbsp;<br>&nbsp;{0}: <b>{2}</b>&nbsp;", timePeriod.createDateFormatter(), numberFormat);
        renderer.setSeriesToolTipGenerator(0, tooltipGenerator);
        TimeSeries timeseries = new TimeSeries(chartType.toString());
        for (SummaryRecord entry : statistics) {
            // Each record's date is mapped to the period containing it, so records must fall in
            // distinct periods, since TimeSeries.add throws on a duplicate period.
            RegularTimePeriod period = timePeriod.toRegularTimePeriod(((GameDate) entry.getPeriod()).getDate());
            switch (chartType) {
                case TOURNAMENTS:
                    timeseries.add(new TimeSeriesDataItem(period, entry.getTournamentCount()));
                    break;
                case HANDS:
                    timeseries.add(new TimeSeriesDataItem(period, entry.getHandCount()));
                    break;
                case BUYIN:
                    // Sums are divided by 100 for display, e.g. a total buy-in of 1250 plots as
                    // 12.5.
                    timeseries.add(new TimeSeriesDataItem(period, entry.getTotalBuyIn() / 100.0));
                    break;
                case WINNINGS:
                    timeseries.add(new TimeSeriesDataItem(period, entry.getTotalWinnings() / 100.0));
                    break;
                case NET:
                    timeseries.add(new TimeSeriesDataItem(period, (entry.getTotalWinnings() - entry.getTotalBuyIn()) / 100.0));
                    break;
                case NET_PER_TOURNAMENT:
                    // An entry with zero tournaments is plotted as 0 instead of dividing by zero.
                    // The division happens before the conversion to double, so it is truncated.
                    timeseries.add(new TimeSeriesDataItem(period, (entry.getTournamentCount() == 0) ? 0 : (entry.getTotalWinnings() - entry.getTotalBuyIn()) / entry.getTournamentCount() / 100.0));
                    break;
                case RETURN_ON_INVESTMENT:
                    long buyIn = entry.getTotalBuyIn();
                    long won = entry.getTotalWinnings();
                    // The arithmetic is on longs and converted to double only afterwards, so the
                    // percentage is truncated. For example, a buy-in of 300 and winnings of 400
                    // give 100*100/300 = 33, and winnings of 200 give -33. A zero buy-in plots 0.
                    double percent = (buyIn == 0) ? 0 : 100 * (won - buyIn) / buyIn;
                    timeseries.add(new TimeSeriesDataItem(period, percent));
                    break;
                case IN_THE_MONEY:
                    long tournaments = entry.getTournamentCount();
                    long cashes = entry.getInTheMoneyCount();
                    // Same truncation: 1 cash in 3 tournaments gives 33, and no tournaments gives
                    // 0.
                    double cashPercent = (tournaments == 0) ? 0 : 100 * cashes / tournaments;
                    timeseries.add(new TimeSeriesDataItem(period, cashPercent));
                    break;
            }
        }
        // The single series becomes series 0, the index the tooltip generator was attached to.
        TimeSeriesCollection dataset = new TimeSeriesCollection(timeseries);
        xyPlot.setDataset(dataset);
        return timeseriesChart;
    }

    /**
     * Groups the chart types the same way applyAxisFormat does: counts as integers, money in the
     * currency format chosen by the play-money flag, and ROI and ITM as percentages.
     */
    private NumberFormat getNumberFormat() {
        switch (chartType) {
            case TOURNAMENTS:
            case HANDS:
                return NumberFormats.dashIntegerFormat();
            case BUYIN:
            case WINNINGS:
            case NET:
            case NET_PER_TOURNAMENT:
                return NumberFormats.currencyFormat(filter.isPlayMoney());
            case RETURN_ON_INVESTMENT:
            case IN_THE_MONEY:
                return NumberFormats.optionalPercentFormat(true);
        }
        // Reached only if a ChartType constant has no case in the switch.
        throw new IllegalStateException();
    }

    /**
     * Adds one bar per record, using the year of its date, as a string, for the category. A record
     * whose year repeats replaces the earlier value for that category, since
     * DefaultCategoryDataset.addValue overwrites.
     */
    public JFreeChart createYearlyChart(List<SummaryRecord> statistics) {
        JFreeChart jfreechart = PokerChartFactory.createBarChart();
        CategoryPlot plot = jfreechart.getCategoryPlot();
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer categoryitemrenderer = plot.getRenderer();
        applyAxisFormat(rangeAxis, categoryitemrenderer);
        DefaultCategoryDataset categorydataset = new DefaultCategoryDataset();
        for (SummaryRecord aStatistics : statistics) {
            addDataItem(categorydataset, aStatistics, "" + ((GameDate) aStatistics.getPeriod()).getDate().getYear());
        }
        plot.setDataset(categorydataset);
        return jfreechart;
    }

    public JFreeChart createWeekdayChart(List<SummaryRecord> statistics) {
        JFreeChart jfreechart = PokerChartFactory.createBarChart();

        CategoryPlot plot = jfreechart.getCategoryPlot();
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer categoryitemrenderer = plot.getRenderer();
        applyAxisFormat(rangeAxis, categoryitemrenderer);
        DefaultCategoryDataset categorydataset = new DefaultCategoryDataset();
        List<String> weekdayLabels = getWeekdayLabels();
        // There are always seven categories, in Monday-to-Sunday label order. Position i is
        // matched against the date's getDayOfWeek value, and a day without a record gets a 0 bar.
        for (int i = 1; i <= 7; i++) {
            String weekdayName = weekdayLabels.get(i - 1);
            SummaryRecord timesByWeekday = findByDayOfWeek(statistics, i);
            if (timesByWeekday == null) {
                categorydataset.addValue(0, chartType, weekdayName);
            } else {
                addDataItem(categorydataset, timesByWeekday, weekdayName);
            }
        }
        plot.setDataset(categorydataset);
        return jfreechart;
    }

    /**
     * Each record's period must be an Integer hour and is used as the map key, so the last record
     * for an hour wins; hours 0 to 23 without a record plot 0.
     */
    public JFreeChart createHourlyChart(List<SummaryRecord> statistics) {
        JFreeChart jfreechart = PokerChartFactory.createBarChart();
        final CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        final CategoryAxis domainAxis = plot.getDomainAxis();
        // Category labels are drawn rotated upward by π/6, i.e. 30 degrees.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        CategoryItemRenderer categoryitemrenderer = plot.getRenderer();
        applyAxisFormat(rangeAxis, categoryitemrenderer);

        DefaultCategoryDataset categorydataset = new DefaultCategoryDataset();
        Map<Integer, SummaryRecord> timesByHour = new HashMap<Integer, SummaryRecord>();
        for (SummaryRecord stat : statistics) {
            timesByHour.put((Integer) stat.getPeriod(), stat);
        }
        for (int i = 0; i <= 23; i++) {
            SummaryRecord timesByHour_ = timesByHour.get(i);
            // Labels run from 0:00 - 1:00 to 23:00 - 24:00.
            String weekdayName = i + ":00 - " + (i + 1) + ":00";
            if (timesByHour_ == null) {
                categorydataset.addValue(0, chartType, weekdayName);
            } else {
                addDataItem(categorydataset, timesByHour_, weekdayName);
            }
        }
        plot.setDataset(categorydataset);
        return jfreechart;
    }

    /**
     * Sets the range axis format and the series-0 tooltip for bar charts: counts get the plain
     * category tooltip, money the unsigned one, and percentages the signed one.
     */
    private void applyAxisFormat(NumberAxis rangeAxis, CategoryItemRenderer renderer) {
        switch (chartType) {
            case TOURNAMENTS:
            case HANDS:
                rangeAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltip());
                break;
            case BUYIN:
            case WINNINGS:
            case NET:
            case NET_PER_TOURNAMENT:
                rangeAxis.setNumberFormatOverride(NumberFormats.currencyFormat(filter.isPlayMoney()));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipUnsigned());
                break;
            case RETURN_ON_INVESTMENT:
            case IN_THE_MONEY:
                rangeAxis.setNumberFormatOverride(NumberFormats.optionalPercentFormat(true));
                renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createCategoryTooltipSigned());
                break;
        }
    }

    /**
     * Uses the chart type as the row key, so all bars form a single series. Values match the time
     * series computation, except that ROI and ITM are kept as longs.
     */
    private void addDataItem(DefaultCategoryDataset dataset, SummaryRecord data, String category) {
        switch (chartType) {
            case TOURNAMENTS:
                dataset.addValue(data.getTournamentCount(), chartType, category);
                break;
            case HANDS:
                dataset.addValue(data.getHandCount(), chartType, category);
                break;
            case BUYIN:
                dataset.addValue(data.getTotalBuyIn() / 100.0, chartType, category);
                break;
            case WINNINGS:
                dataset.addValue(data.getTotalWinnings() / 100.0, chartType, category);
                break;
            case NET:
                dataset.addValue((data.getTotalWinnings() - data.getTotalBuyIn()) / 100.0, chartType, category);
                break;
            case NET_PER_TOURNAMENT:
                dataset.addValue((data.getTournamentCount() == 0) ? 0 : (data.getTotalWinnings() - data.getTotalBuyIn()) / data.getTournamentCount() / 100.0, chartType, category);
                break;
            case RETURN_ON_INVESTMENT:
                long buyIn = data.getTotalBuyIn();
                long won = data.getTotalWinnings();
                // Truncated integer percentage, e.g. a buy-in of 300 and winnings of 400 give 33;
                // a zero buy-in gives 0.
                long percent = (buyIn == 0) ? 0 : 100 * (won - buyIn) / buyIn;
                dataset.addValue(percent, chartType, category);
                break;
            case IN_THE_MONEY:
                long tournaments = data.getTournamentCount();
                long cashes = data.getInTheMoneyCount();
                long cashPercent = (tournaments == 0) ? 0 : 100 * cashes / tournaments;
                dataset.addValue(cashPercent, chartType, category);
                break;
        }
    }

    /**
     * DateFormatSymbols.getWeekdays() is indexed by the Calendar constants, SUNDAY = 1 to SATURDAY
     * = 7, with an empty entry at 0. The names are therefore picked by constant and reordered to
     * start at Monday, using the default locale.
     */
    private List<String> getWeekdayLabels() {
        DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance();
        String[] weekdays = dateFormatSymbols.getWeekdays();
        List<String> weekdayList = Lists.newArrayList(weekdays);
        // Monday first, Sunday last
        List<String> weekdayLabels = new ArrayList<String>();
        weekdayLabels.add(weekdayList.get(Calendar.MONDAY));
        weekdayLabels.add(weekdayList.get(Calendar.TUESDAY));
        weekdayLabels.add(weekdayList.get(Calendar.WEDNESDAY));
        weekdayLabels.add(weekdayList.get(Calendar.THURSDAY));
        weekdayLabels.add(weekdayList.get(Calendar.FRIDAY));
        weekdayLabels.add(weekdayList.get(Calendar.SATURDAY));
        weekdayLabels.add(weekdayList.get(Calendar.SUNDAY));
        return weekdayLabels;
    }

    /**
     * Linear scan that returns the first record whose date falls on dayOfWeek, or null; every
     * record's period must be a GameDate.
     */
    private SummaryRecord findByDayOfWeek(List<SummaryRecord> timesByWeekdays, int dayOfWeek) {
        for (SummaryRecord weekday : timesByWeekdays) {
            GameDate date = (GameDate) weekday.getPeriod();
            if (date.getDate().getDayOfWeek() == dayOfWeek) {
                return weekday;
            }
        }
        return null;
    }

    public void setFilter(FilterSet filter) {
        this.filter = filter;
    }

}
