/*
 * Turns filtered poker-hand data into the plottable statistics, one per enum constant, each in two
 * forms: a per-hand double[2][n+1] XY array and a JFreeChart TimeSeries bucketed by a ChartDomain.
 * XY arrays come from per-hand values returned by HandPlayerQueries, accumulated hand by hand
 * after an origin point at (0, 0). Time series come pre-aggregated from the StatisticsQueries
 * singleton and are copied point by point into a series titled with the constant's localized name.
 * Ratio statistics take their numerator and denominator columns from a HUDStatistic and share the
 * static percentage helpers and the five-argument prepareTimeSeries, so adding one means adding a
 * constant that wires those two columns.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.database.HandPlayerQueries;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.database.TimeValuePoint;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Pair;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jfree.data.time.TimeSeries;

/**
 * Each constant supplies both abstract chart builders in its own body, and the constructor
 * arguments give it a message key for its title and the ChartAxis returned by getChartAxis.
 */
public enum ChartStatistic {
    /**
     * Placeholder choice that yields no data: both builders return null, so callers must check for
     * null before building a chart from it.
     */
    NULL_STATISTIC("chartstatistic.none", ChartAxis.INTEGER) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return null;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return null;
        }
    },
    TOTAL_WINNINGS_CHART_STATISTIC("dashboard.totalwinnings.title", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // The column name is passed as a string, and the elements are unboxed as Long cents,
            // so the query must return whole numbers for this column and no null elements.
            List<Long> takeInCentsList = HandPlayerQueries.queryFactValues("takeInCents", filterSet, tableType);
            // Row 0 holds x (hand ordinal) and row 1 holds y (running total); the extra column
            // makes room for the origin point.
            double[][] data = new double[2][takeInCentsList.size() + 1];
            // Column 0 is fixed at (0, 0) so the line starts at zero before the first hand.
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0;
            int i = 0;
            // Each element counts as one hand in list order, so x is 1, 2, 3 and so on and y is
            // the running sum. For example, [150, -50, 200] gives y = 1.5, 1.0, 3.0.
            for (Long takeInCents : takeInCentsList) {
                i++;
                data[0][i] = i;
                total += takeInCents;
                // The sum is kept in cents and divided only when stored, so each point is the
                // exact running total converted to currency units.
                data[1][i] = total / 100.0;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            // The series key is the localized title, so a different UI language gives the series a
            // different key.
            TimeSeries timeSeries = new TimeSeries(getTitle());
            List<TimeValuePoint> values = StatisticsQueries.getInstance().queryAggregateSeries(domain, "takeincents", filterSet, tableType);
            for (TimeValuePoint point : values) {
                // addOrUpdate replaces the value if a period appears twice in the result, where
                // TimeSeries.add would throw. Cents are divided by 100 here to match the XY form.
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue() / 100.0);
            }
            return timeSeries;
        }
    },
    TOTAL_WINNINGS_BB_CHART_STATISTIC("dashboard.totalbigblindswon.title", ChartAxis.INTEGER) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // Same accumulation as the currency total, but the values are already in big blinds as
            // Double, so no /100 scaling is applied.
            List<Double> takeInBlindsList = HandPlayerQueries.queryFactValues("takeInBigBlinds", filterSet, tableType);
            double[][] data = new double[2][takeInBlindsList.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0;
            int i = 0;
            for (Double takeInBlinds : takeInBlindsList) {
                i++;
                data[0][i] = i;
                total += takeInBlinds;
                data[1][i] = total;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            // Each aggregated point is copied into the series in the order the query returns it.
            TimeSeries timeSeries = new TimeSeries(getTitle());
            List<TimeValuePoint> values = StatisticsQueries.getInstance().queryAggregateSeries(domain, "takeInBigBlinds", filterSet, tableType);
            for (TimeValuePoint point : values) {
                // The values are plotted without scaling, like the XY dataset above, since this
                // column holds big blinds rather than cents.
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue());
            }
            return timeSeries;
        }
    },
    RAKE_PAID_CHART_STATISTIC("dashboard.rakepaid.title", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // Rake is read as Long cents and plotted as a running currency total, in the same way
            // as total winnings.
            List<Long> rakePaidList = HandPlayerQueries.queryFactValues("rakePaid", filterSet, tableType);
            double[][] data = new double[2][rakePaidList.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0;
            int i = 0;
            for (Long rakePaid : rakePaidList) {
                i++;
                data[0][i] = i;
                total += rakePaid;
                data[1][i] = total / 100.0;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // The aggregate column differs from the XY column only in how the query expects it;
            // the values are cents and are divided by 100 below.
            for (TimeValuePoint point : StatisticsQueries.getInstance().queryAggregateSeries(domain, "rakePaid", filterSet, tableType)) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue() / 100.0);
            }
            return timeSeries;
        }
    },
    SHOWDOWN_WINNINGS_CHART_STATISTIC("chartstatistic.showdownwinnings", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // This list and the showdown flags below come from two separate queries that the loop
            // reads by the same index. Both must have the same length and the same hand order for
            // each flag to land on its own hand's result.
            List<Long> takeInCentsList = HandPlayerQueries.queryFactValues("takeInCents", filterSet, tableType);
            List<Boolean> wentToShowdownList = HandPlayerQueries.queryFactValues(HandPlayerFact.WENT_TO_SHOWDOWN.getDatabaseColumn(), filterSet, tableType);
            // The array is sized from the winnings list, so a shorter flag list throws
            // IndexOutOfBoundsException and a longer one is partly ignored.
            double[][] data = new double[2][takeInCentsList.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0.0;
            for (int i = 0; i < takeInCentsList.size(); i++) {
                long takeInCents = takeInCentsList.get(i);
                // Unboxing a null flag here throws NullPointerException.
                boolean wentToShowdown = wentToShowdownList.get(i);
                data[0][i + 1] = i + 1;
                // Only hands that reached showdown add to the total; other hands still get a point
                // that repeats the previous total. For example, takeIn [100, -40, 60] with flags
                // [true, false, true] gives y = 1.00, 1.00, 1.60.
                total += wentToShowdown ? takeInCents : 0L;
                data[1][i + 1] = total / 100.0;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // Showdown-only winnings are aggregated by the query itself, so the time series needs
            // no flags here.
            for (TimeValuePoint point : StatisticsQueries.getInstance().queryAggregateSeries(domain, "showdowntakeincents", filterSet, tableType)) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue() / 100.0);
            }
            return timeSeries;
        }
    },
    /**
     * Mirror of the showdown statistic: it counts only hands whose showdown flag is false.
     */
    NON_SHOWDOWN_WINNINGS_CHART_STATISTIC("chartstatistic.nonshowdownwinnings", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            List<Long> takeInCentsList = HandPlayerQueries.queryFactValues("takeInCents", filterSet, tableType);
            List<Boolean> wentToShowdownList = HandPlayerQueries.queryFactValues(HandPlayerFact.WENT_TO_SHOWDOWN.getDatabaseColumn(), filterSet, tableType);
            double[][] data = new double[2][takeInCentsList.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0.0;
            for (int i = 0; i < takeInCentsList.size(); i++) {
                long takeInCents = takeInCentsList.get(i);
                boolean wentToShowdown = wentToShowdownList.get(i);
                data[0][i + 1] = i + 1;
                // With takeIn [100, -40, 60] and flags [true, false, true], the total becomes 0,
                // -0.40, -0.40 in currency units.
                total += wentToShowdown ? 0L : takeInCents;
                data[1][i + 1] = total / 100.0;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            for (TimeValuePoint point : StatisticsQueries.getInstance().queryAggregateSeries(domain, "nonshowdowntakeincents", filterSet, tableType)) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue() / 100.0);
            }
            return timeSeries;
        }
    },
    BIG_BLINDS_PER_100_HANDS("hud.statistics.bigblindswon100hands", ChartAxis.DOUBLE) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // Big blinds per hand are averaged over every hand so far and then scaled to 100
            // hands.
            List<Double> values = HandPlayerQueries.queryFactValues("takeInBigBlinds", filterSet, tableType);
            double[][] data = new double[2][values.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0;
            // handsSeen always equals i, so the divisor is never zero inside the loop.
            long handsSeen = 0;
            int i = 0;
            for (Double value : values) {
                i++;
                data[0][i] = i;
                total += value;
                handsSeen++;
                // Running mean times 100. For example, [2.0, -1.0] gives 2*100/1 = 200, then
                // 1*100/2 = 50. The early points swing widely because they rest on few hands.
                data[1][i] = (total * 100) / (double) handsSeen;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // The per-100 rate is computed inside the query, so the values are copied without
            // further scaling.
            List<TimeValuePoint> values = StatisticsQueries.getInstance().queryBigBlindsPercentSeries(domain, filterSet, tableType);
            for (TimeValuePoint point : values) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue());
            }
            return timeSeries;
        }
    },
    WINNINGS_PER_100_HANDS("chartstatistic.dollarswonper100hands", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // The values stay in cents throughout this statistic: there is no /100 step here or in
            // its time series below.
            List<Long> takeInCentsList = HandPlayerQueries.queryFactValues("takeInCents", filterSet, tableType);
            double[][] data = new double[2][takeInCentsList.size() + 1];
            data[0][0] = 0.0;
            data[1][0] = 0.0;
            double total = 0;
            long handsSeen = 0;
            int i = 0;
            for (Long takeInCents : takeInCentsList) {
                i++;
                data[0][i] = i;
                total += takeInCents;
                handsSeen++;
                // The total is a double, so this is floating-point division. For example, [150,
                // -50] gives 150.0, then 100/2 = 50.0.
                data[1][i] = total / handsSeen;
            }
            return data;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // The values are added as the query returns them. Unlike the total-winnings series,
            // they are not divided by 100.
            List<TimeValuePoint> values = StatisticsQueries.getInstance().queryTakeInCentsPerHandSeries(domain, filterSet, tableType);
            for (TimeValuePoint point : values) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue());
            }
            return timeSeries;
        }

        // Overrides the shared toString so that the title message gets the user's currency symbol.
        // getTitle calls toString, so the time-series key uses this text too.
        @Override
        public String toString() {
            return Messages2.getMessage("chartstatistic.dollarswonper100hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        }
    },
    FLOPS_SEEN("hud.statistics.flopsseen", ChartAxis.PERCENTAGE) {
        // These fields live in this constant's own body and are set when the enum class
        // initializes. The getNumerator and getDenominator lookups therefore run once and must
        // succeed then, or enum initialization fails.
        final HUDStatistic statistic = HUDStatistic.FLOPS_SEEN_PERCENTAGE;
        // The numerator and denominator column names feed both the XY and the time-series path, so
        // the two chart forms measure the same ratio.
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // The function is built and applied at once, so each call queries with the current
            // filter and table type.
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            // Delegates to the shared ratio-series method on this constant, which titles the
            // series through this constant's getTitle.
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    /**
     * Like every ratio constant below, this one differs only in the HUDStatistic it reads its
     * columns from, plus its message key and axis.
     */
    VPIP("hud.statistics.voluntarilyputmoneyinpot", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    PRE_FLOP_RAISE("hud.statistics.preflopraised", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.PREFLOP_RAISED_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    CALLED_PRE_FLOP_RAISE("hud.statistics.calledpreflopraise", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.PREFLOP_CALLED_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    UNOPENED_PREFLOP_RAISE("hud.statistics.unopenedpreflopraised", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE("hud.statistics.foldedbigblindtostealattempt", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    CALLED_TO_THREE_BET("hud.statistics.calledthreebetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.CALLED_THREE_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    FOLDED_TO_THREE_BET("hud.statistics.foldedtothreebetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.FOLDED_TO_THREE_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    FOLDED_TO_FOUR_BET("hud.statistics.foldedtofourbetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.FOLDED_TO_FOUR_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    CONTINUATION_BET("hud.statistics.continuationbet", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.CONTINUATION_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    CONTINUATION_BET_THREEBET_POT("hud.statistics.continuationbeton3betpot", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.CBET_ON_3BET_POT;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    DONK_BET_FLOP("hud.statistics.donkbetflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.DONK_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    FOLDED_TO_CONTINUATION_BET("hud.statistics.foldedtocontinuationbet", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.FOLDED_TO_CONTINUATION_BET;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    /**
     * Same ratio path as the other percentage statistics. Only the axis kind differs,
     * ACCURATE_PERCENTAGE instead of PERCENTAGE.
     */
    CHECK_RAISED("hud.statistics.checkraised", ChartAxis.ACCURATE_PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.CHECK_RAISED_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    CHECK_FOLDED("hud.statistics.checkfolded", ChartAxis.ACCURATE_PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.CHECK_FOLDED_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    WENT_TO_SHOWDOWN("hud.statistics.wenttoshowdown", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.WENT_TO_SHOWDOWN;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    WON_AT_SHOWDOWN("hud.statistics.wonatshowdown", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.WON_AT_SHOWDOWN;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    WON_WITHOUT_SHOWDOWN("hud.statistics.wonwithoutshowdown", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.WON_WITHOUT_SHOWDOWN;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    THREE_BET("hud.statistics.threebetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.THREE_BET_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    FOUR_BET("hud.statistics.fourbetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.FOUR_BET_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    SQUEEZE_BET("hud.statistics.squeezebetpreflop", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.SQUEEZE_BET_PREFLOP;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    BLIND_STEAL_ATTEMPTS("hud.statistics.blindstealattempts", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.BLIND_STEAL_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },
    HANDS_PLAYED("hud.statistics.handsplayed", ChartAxis.INTEGER) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // The per-hand seen flags are turned into a running count of true values, so the y
            // value is the number of hands played up to each point.
            return prepareBooleanXYSeries(HandPlayerQueries.queryFactValues(HandPlayerFact.TIMES_SEEN.getDatabaseColumn(), filterSet, tableType));
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // This query takes the filter before the domain, unlike the other series queries in
            // this enum.
            List<TimeValuePoint> values = StatisticsQueries.getInstance().queryHandsSeenSeries(filterSet, domain, tableType);
            for (TimeValuePoint point : values) {
                timeSeries.addOrUpdate(point.getPeriod(), point.getValue());
            }
            return timeSeries;
        }
    },
    AGGRESSION_FREQUENCY("hud.statistics.aggressionfrequency", ChartAxis.PERCENTAGE) {
        final HUDStatistic statistic = HUDStatistic.AGGRESSION_FREQUENCY;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    };

    /**
     * Captures the two column names and the table type in a closure over FilterSet. Each call
     * queries again and does not cache results.
     */
    private static Function<FilterSet, double[][]> createPercentageFunction(String numeratorColumn, String denominatorColumn, TableType tableType) {
        return filterSet -> ChartStatistic.preparePercentageXYDataset(filterSet, numeratorColumn, denominatorColumn, tableType);
    }

    /**
     * Instance method rather than static because it needs this constant's getTitle for the series
     * key. It is package-private, so the constant bodies can call it through their own abstract
     * overload.
     */
    TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, String numeratorColumn, String denominatorColumn, TableType tableType) {
        TimeSeries timeSeries = new TimeSeries(getTitle());
        // The ratio per period is computed by the query, so the loop only copies points, with no
        // scaling or accumulation.
        List<TimeValuePoint> values = StatisticsQueries.getInstance().queryRatioSeries(domain, numeratorColumn, denominatorColumn, filterSet, tableType);
        for (TimeValuePoint point : values) {
            // addOrUpdate keeps the last value for a period that comes back more than once instead
            // of throwing.
            timeSeries.addOrUpdate(point.getPeriod(), point.getValue());
        }
        return timeSeries;
    }

    private static double[][] preparePercentageXYDataset(FilterSet filterSet, String numeratorColumn, String denominatorColumn, TableType tableType) {
        // Each pair holds a hand's numerator and denominator counts from the two columns, in the
        // order the query returns them.
        return createPercentageXYDataset(HandPlayerQueries.queryFactPairs(filterSet, numeratorColumn, denominatorColumn, tableType));
    }

    /**
     * Builds a cumulative percentage: the running numerator sum over the running denominator sum,
     * times 100, not an average of per-hand ratios.
     */
    private static double[][] createPercentageXYDataset(List<Pair<Integer, Integer>> data) {
        // As in the other builders, row 0 is x, row 1 is y, and column 0 is the origin.
        double[][] result = new double[2][data.size() + 1];
        result[0][0] = 0.0;
        result[1][0] = 0.0;
        double x = 0.0;
        double y = 0.0;
        // The loop runs from 1 so that the array index matches the hand ordinal, and it reads the
        // pair at i - 1.
        for (int i = 1; i <= data.size(); i++) {
            // x and y accumulate the first and second values of each pair; they are not chart
            // coordinates. Unboxing a null element throws NullPointerException.
            x += data.get(i - 1).first();
            y += data.get(i - 1).second();
            result[0][i] = i;
            // With pairs (1,1), (0,1), (1,2), the sums go 1/1, 1/2, 2/4, giving 100, 50, 50. While
            // the denominator sum is still zero, double division yields NaN for a zero numerator
            // and Infinity for a positive one.
            result[1][i] = (x * 100) / y;
        }
        return result;
    }

    /**
     * Message key resolved through Messages2 on each toString call, so the title follows the
     * current translations.
     */
    private final String resourceKey;
    /**
     * Axis kind handed to chart code through getChartAxis.
     */
    private final ChartAxis chartAxis;

    ChartStatistic(String resourceKey, ChartAxis chartAxis) {
        // A null key or axis throws NullPointerException while the enum class initializes, which
        // makes the whole enum unusable.
        this.resourceKey = Objects.requireNonNull(resourceKey);
        this.chartAxis = Objects.requireNonNull(chartAxis);
    }

    @Override
    public String toString() {
        // Looks up the message for the key each time it is called. WINNINGS_PER_100_HANDS replaces
        // this to pass the currency symbol.
        return Messages2.getMessage(resourceKey);
    }

    /**
     * Final, so no constant body can change its axis after construction.
     */
    public final ChartAxis getChartAxis() {
        return chartAxis;
    }

    /**
     * Goes through toString, so any constant that overrides toString also changes its chart and
     * series title.
     */
    public String getTitle() {
        return toString();
    }

    /**
     * Counts true values cumulatively: [true, false, true] gives y = 1, 1, 2 at x = 1, 2, 3 after
     * the (0, 0) origin.
     */
    private static double[][] prepareBooleanXYSeries(List<Boolean> booleanList) {
        double[][] data = new double[2][booleanList.size() + 1];
        data[0][0] = 0.0;
        data[1][0] = 0.0;
        double total = 0;
        int i = 0;
        for (Boolean item : booleanList) {
            i++;
            data[0][i] = i;
            // Unboxing a null element here throws NullPointerException.
            if (item) {
                total++;
            }
            // The count is written for every hand, including false ones, so the line stays flat
            // between true values.
            data[1][i] = total;
        }
        return data;
    }

    /**
     * Returns row 0 as hand ordinals and row 1 as the statistic after each hand, led by an origin
     * column. NULL_STATISTIC returns null instead.
     */
    public abstract double[][] prepareXYDataset(FilterSet filterSet, TableType tableType);

    /**
     * Returns one value per period of the given domain, titled with getTitle. NULL_STATISTIC
     * returns null instead.
     */
    public abstract TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType);
}
