/*
 * Chooses how a custom chart's x axis groups data: by day, week or month as JFreeChart time
 * series, or by hand as a plain XY series. chart() fetches data for the chart's first statistic.
 * It fetches the second only when ChartFactory2.isCompatible accepts the pair, then passes both to
 * CustomChart's time-series or XY factory, with the second possibly null. The date constants carry
 * a JFreeChart period class, a date pattern and a grouping field name, and turn stored period ids
 * back into periods. HANDS leaves those fields null and throws from fromIdToPeriod.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateMath;
import com.evlador.parser.model.TableType;

import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimePeriodAnchor;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.xy.DefaultXYDataset;
import org.joda.time.DateTime;

public enum ChartDomain {
    /**
     * The arguments are the label's translation key, the JFreeChart period class, the date pattern
     * and the grouping field name.
     */
    DAY("customchart.domain.day", Day.class, "dd-MMM", "dayId") {
        @Override
        public JFreeChart chart(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, TableType tableType, boolean forPrinting) {
            return createByDateUnit(customChart, tournamentHistogram, filterSet, forPrinting, this);
        }

        @Override
        public RegularTimePeriod fromIdToPeriod(Integer dayId) {
            // The id is turned into a date by DateMath, then only its day, month and year build
            // the Day, so the time of day is dropped.
            DateTime dateTime = DateMath.dateOfDay(dayId);
            return new Day(dateTime.getDayOfMonth(), dateTime.getMonthOfYear(), dateTime.getYear());
        }
    },
    WEEK("customchart.domain.week", Week.class, "dd-MMM", "weekId") {
        @Override
        public JFreeChart chart(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, TableType tableType, boolean forPrinting) {
            return createByDateUnit(customChart, tournamentHistogram, filterSet, forPrinting, this);
        }

        @Override
        public RegularTimePeriod fromIdToPeriod(Integer weekId) {
            // JFreeChart's Week(Date) places the date in a week using the default time zone and
            // locale.
            return new Week(DateMath.dateOfWeek(weekId).toDate());
        }
    },
    MONTH("customchart.domain.month", Month.class, "MMM", "monthId") {
        @Override
        public JFreeChart chart(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, TableType tableType, boolean forPrinting) {
            return createByDateUnit(customChart, tournamentHistogram, filterSet, forPrinting, this);
        }

        @Override
        public RegularTimePeriod fromIdToPeriod(Integer monthId) {
            return DateMath.monthPeriod(monthId);
        }
    },
    HANDS("customchart.domain.hands") {
        @Override
        public JFreeChart chart(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, TableType tableType, boolean forPrinting) {
            // The factory is used here only to check whether the two statistics can share the
            // chart.
            final ChartFactory2 chartFactory = new ChartFactory2(customChart, tournamentHistogram);
            final ChartStatistic stat1 = customChart.getStatistic1();
            final ChartStatistic stat2 = customChart.getStatistic2();
            final DefaultXYDataset xyDataset1 = createXYDataset(stat1, getXYData(filterSet, stat1, tableType));
            // When the statistics are not compatible, the second dataset is passed on as null.
            final DefaultXYDataset xyDataset2 = chartFactory.isCompatible(stat1, stat2) ? createXYDataset(stat2, getXYData(filterSet, stat2, tableType)) : null;
            // The tournament flag comes from the session's table type here, whereas the date
            // domains take their table type from tournamentHistogram.
            return customChart.createXYChart(forPrinting, xyDataset1, xyDataset2, tableType == TableType.TOURNAMENTS);
        }

        @Override
        public RegularTimePeriod fromIdToPeriod(Integer dayId) {
            // Hand-based charts have no period ids, so every call fails.
            throw new RuntimeException("Can't use this method with domain == hands");
        }
    };

    private final Class<? extends RegularTimePeriod> clazz;
    private final String datePattern;
    private final String groupingField;
    private final String resourceKey;

    /**
     * Used by HANDS only, so its period class, pattern and grouping field getters return null.
     */
    ChartDomain(String resourceKey) {
        this(resourceKey, null, null, null);
    }

    ChartDomain(String resourceKey, Class<? extends RegularTimePeriod> clazz, String datePattern, String groupingField) {
        this.resourceKey = resourceKey;
        this.clazz = clazz;
        this.datePattern = datePattern;
        this.groupingField = groupingField;
    }

    public Class<? extends RegularTimePeriod> getJFreeChartClass() {
        return clazz;
    }

    public String getDatePattern() {
        return datePattern;
    }

    public String getGroupingField() {
        return groupingField;
    }

    public abstract RegularTimePeriod fromIdToPeriod(Integer dayId);

    @Override
    public String toString() {
        // Shows the translated label instead of the constant name.
        return Translations.translate(resourceKey);
    }

    /**
     * @param tournamentHistogram is a histogram of tournaments or cash games?
     */
    public abstract JFreeChart chart(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, TableType sessionTableType, boolean forPrinting);

    public static TimeSeries getTimeSeries(FilterSet filterSet, ChartStatistic stat, ChartDomain chartDomain, TableType tableType) {
        return stat.prepareTimeSeries(filterSet, chartDomain, tableType);
    }

    private static double[][] getXYData(FilterSet filterSet, ChartStatistic stat, TableType tableType) {
        return stat.prepareXYDataset(filterSet, tableType);
    }

    /**
     * @return a {@link org.jfree.data.xy.DefaultXYDataset} with the provided {@code xyData}
     */
    public static DefaultXYDataset createXYDataset(ChartStatistic stat, double[][] xyData) {
        final DefaultXYDataset xyDataset = new DefaultXYDataset();
        xyDataset.addSeries(stat.getTitle(), xyData);
        return xyDataset;
    }

    /**
     * Both statistics are queried as tournaments when tournamentHistogram is true, and as ring
     * games otherwise.
     */
    private static JFreeChart createByDateUnit(CustomChart customChart, boolean tournamentHistogram, FilterSet filterSet, boolean forPrinting, ChartDomain chartDomain) {
        final ChartStatistic stat1 = customChart.getStatistic1();
        final ChartStatistic stat2 = customChart.getStatistic2();

        final TimeSeries timeSeries1 = getTimeSeries(filterSet, stat1, chartDomain, tournamentHistogram ? TableType.TOURNAMENTS : TableType.RING_GAMES);
        final TimeSeriesCollection tsc1 = new TimeSeriesCollection(timeSeries1);
        // The MIDDLE anchor places each point at the middle of its period, so a weekly value sits
        // mid-week instead of at the week's start.
        tsc1.setXPosition(TimePeriodAnchor.MIDDLE);

        final TimeSeriesCollection tsc2;
        final ChartFactory2 chartFactory = new ChartFactory2(customChart, tournamentHistogram);
        if (chartFactory.isCompatible(customChart.getStatistic1(), customChart.getStatistic2())) {
            final TimeSeries timeSeries2 = getTimeSeries(filterSet, stat2, chartDomain, tournamentHistogram ? TableType.TOURNAMENTS : TableType.RING_GAMES);
            final TimeSeriesCollection timeSeriesCollection2 = new TimeSeriesCollection(timeSeries2);
            timeSeriesCollection2.setXPosition(TimePeriodAnchor.MIDDLE);
            tsc2 = timeSeriesCollection2;
        } else {
            tsc2 = null;
        }
        // tsc2 is null when the statistics are not compatible.
        return customChart.createTimeSeriesChart(forPrinting, tsc1, tsc2, tournamentHistogram);
    }
}
