/*
 * Builds chart data for a fixed set of poker statistics, one enum constant per statistic. Each
 * constant answers two requests: prepareXYDataset returns a two-row array (row 0 the hand index,
 * row 1 a running value) built from per-hand facts loaded through FactQueries, and
 * prepareTimeSeries returns a JFreeChart TimeSeries filled with per-period aggregates from the
 * HandStatisticsQuery singleton for a ChartDomain. Ratio statistics take their numerator and
 * denominator column names from a HUDStatistic and share createPercentageXYDataset and the
 * five-argument prepareTimeSeries. Every constant carries a translation key, which supplies its
 * title through toString, a ChartAxis kind and a major version, which defaults to 8.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.customformulas.FactQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.PeriodValue;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.StatisticDefinition;
import com.ixmemex.evlador.statistics.StatisticDefinitions;
import com.ixmemex.evlador.statistics.VersionedStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Pair;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jfree.data.time.TimeSeries;

/**
 * Constants are used both as chart choices and, through sinceMajorVersion, as VersionedStatistic
 * entries; every constant body must implement the two abstract prepare methods declared at the end
 * of the enum.
 */
public enum ChartStatistic implements VersionedStatistic {

    /**
     * Placeholder choice whose two methods both return null, so callers that build a chart from
     * the selected constant have to handle a null dataset or series.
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
            // Facts are whole cents, one Long per hand, in the order FactQueries returns them;
            // that order becomes the x-axis order.
            List<Long> winnings = FactQueries.loadFacts("takeInCents", filterSet, tableType);
            // One extra column is allocated so index 0 can hold the origin point (0, 0); with no
            // hands the result is just that single origin point.
            double[][] series = new double[2][winnings.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            int x = 0;
            for (Long longValue : winnings) {
                // The index is pre-incremented before the right-hand x is read, so the first hand
                // lands in column 1 with x value 1, the second in column 2 with x value 2, and so
                // on.
                series[0][++x] = x;
                y += longValue.longValue();
                // The running total stays in cents and is divided by 100 only when stored, so the
                // sum itself never picks up rounding error; facts 150 then -50 give y values 1.5
                // then 1.0.
                series[1][x] = y / 100.0d;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries winningsTimeSeries = new TimeSeries(getTitle());
            // Each PeriodValue carries a period total in cents, converted to currency units here;
            // addOrUpdate replaces any earlier value for the same period, so if two entries shared
            // a period only the last would remain.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAggregateChart(domain, "takeincents", filterSet, tableType);
            for (PeriodValue value : list) {
                winningsTimeSeries.addOrUpdate(value.getPeriod(), value.getValue() / 100.0d);
            }
            return winningsTimeSeries;
        }
    },

    TOTAL_WINNINGS_BB_CHART_STATISTIC("dashboard.totalbigblindswon.title", ChartAxis.INTEGER) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // These facts are already expressed in big blinds, so the running sum is stored
            // without any scaling, unlike the cent-based series.
            List<Double> bigBlindsWon = FactQueries.loadFacts("takeInBigBlinds", filterSet, tableType);
            double[][] series = new double[2][bigBlindsWon.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            int x = 0;
            for (Double d : bigBlindsWon) {
                series[0][++x] = x;
                y += d.doubleValue();
                series[1][x] = y;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries winningsTimeSeries = new TimeSeries(getTitle());
            // Period totals are in big blinds and are added unscaled, matching the per-hand series
            // above.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAggregateChart(domain, "takeInBigBlinds", filterSet, tableType);
            for (PeriodValue value : list) {
                winningsTimeSeries.addOrUpdate(value.getPeriod(), value.getValue());
            }
            return winningsTimeSeries;
        }
    },

    RAKE_PAID_CHART_STATISTIC("dashboard.rakepaid.title", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // Same cumulative pattern as total winnings but over the rake column; rake facts are
            // in cents, so the divide by 100 below gives currency units.
            List<Long> rake = FactQueries.loadFacts("rakePaid", filterSet, tableType);
            double[][] series = new double[2][rake.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            int x = 0;
            for (Long longValue : rake) {
                series[0][++x] = x;
                y += longValue.longValue();
                series[1][x] = y / 100.0d;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // Period rake totals arrive in cents and are divided by 100 before being added.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAggregateChart(domain, "rakePaid", filterSet, tableType);
            for (PeriodValue value : list) {
                timeSeries.addOrUpdate(value.getPeriod(), value.getValue() / 100.0d);
            }
            return timeSeries;
        }
    },

    SHOWDOWN_WINNINGS_CHART_STATISTIC("chartstatistic.showdownwinnings", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            List<Long> winnings = FactQueries.loadFacts("takeInCents", filterSet, tableType);
            // The two lists are loaded by separate queries and read side by side by index, so
            // entry i of each must describe the same hand and wentToShowdown must have at least as
            // many entries as winnings.
            List<Integer> wentToShowdown = FactQueries.loadFacts(HandPlayerFact.WENT_TO_SHOWDOWN.getDatabaseColumn(), filterSet, tableType);
            double[][] series = new double[2][winnings.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            for (int i = 0; i < winnings.size(); i++) {
                long value = winnings.get(i);
                // Only a fact value of exactly 1 counts as a showdown; any other value is treated
                // as no showdown.
                boolean _wentToShowdown = wentToShowdown.get(i).intValue() == 1;
                series[0][i + 1] = i + 1;
                // Hands without a showdown add nothing but still get a point, so the x axis keeps
                // counting every hand; winnings 200, -100, 50 with showdown flags 1, 0, 1 give
                // 2.0, 2.0, 2.5.
                y += (_wentToShowdown ? value : 0l);
                series[1][i + 1] = y / 100.0d;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries winningsTimeSeries = new TimeSeries(getTitle());
            // Showdown filtering for the time series is done inside the aggregate query through
            // this column name rather than in Java.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAggregateChart(domain, "showdowntakeincents", filterSet, tableType);
            for (PeriodValue value : list) {
                winningsTimeSeries.addOrUpdate(value.getPeriod(), value.getValue() / 100.0d);
            }
            return winningsTimeSeries;
        }
    },

    NON_SHOWDOWN_WINNINGS_CHART_STATISTIC("chartstatistic.nonshowdownwinnings", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            List<Long> winnings = FactQueries.loadFacts("takeInCents", filterSet, tableType);
            List<Integer> wentToShowdown = FactQueries.loadFacts(HandPlayerFact.WENT_TO_SHOWDOWN.getDatabaseColumn(), filterSet, tableType);
            double[][] series = new double[2][winnings.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            for (int i = 0; i < winnings.size(); i++) {
                long value = winnings.get(i);
                boolean _wentToShowdown = wentToShowdown.get(i).intValue() == 1;
                series[0][i + 1] = i + 1;
                // This is the complement of the showdown series: at every x, the showdown and
                // non-showdown values add up to the total winnings value for the same filter.
                y += (_wentToShowdown ? 0l : value);
                series[1][i + 1] = y / 100.0d;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries winningsTimeSeries = new TimeSeries(getTitle());
            // As with showdown winnings, the split between showdown and non-showdown hands is done
            // by the aggregate query selected by this name.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAggregateChart(domain, "nonshowdowntakeincents", filterSet, tableType);
            for (PeriodValue value : list) {
                winningsTimeSeries.addOrUpdate(value.getPeriod(), value.getValue() / 100.0d);
            }
            return winningsTimeSeries;
        }
    },

    BIG_BLINDS_PER_100_HANDS("hud.statistics.bigblindswon100hands", ChartAxis.DOUBLE) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            List<Double> bigBlindsWon = FactQueries.loadFacts("takeInBigBlinds", filterSet, tableType);
            double[][] series = new double[2][bigBlindsWon.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            int x = 0;
            // Counts the hands seen so far, so the value stored is the running average rather than
            // the running total.
            long totalHandsPlayed = 0l;
            for (Double d : bigBlindsWon) {
                series[0][++x] = x;
                y += d.doubleValue();
                totalHandsPlayed++;
                // Cumulative big blinds divided by hands so far, scaled to 100 hands; big blinds
                // won of 2.0 then -1.0 give 2.0*100/1 = 200 and 1.0*100/2 = 50.
                series[1][x] = y * 100.0 / totalHandsPlayed;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // Uses a dedicated win-rate query rather than the generic aggregate, because a
            // per-100-hands rate needs the hand count of each period and not just a sum.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryBigBlindWinRateChart(domain, filterSet, tableType);
            for (PeriodValue value : list) {
                timeSeries.addOrUpdate(value.getPeriod(), value.getValue());
            }
            return timeSeries;
        }
    },

    WINNINGS_PER_100_HANDS("chartstatistic.dollarswonper100hands", ChartAxis.CURRENCY) {
        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            List<Long> winnings = FactQueries.loadFacts("takeInCents", filterSet, tableType);
            double[][] series = new double[2][winnings.size() + 1];

            double y = 0.0d;
            series[0][0] = 0;
            series[1][0] = 0;
            int x = 0;
            // totalHandsPlayed is at least 1 by the time it is used as a divisor, because it is
            // incremented before the division.
            long totalHandsPlayed = 0l;
            for (Long longValue : winnings) {
                series[0][++x] = x;
                y += longValue.longValue();
                totalHandsPlayed++;
                // Neither a divide by 100 nor a multiply by 100 is needed: cents per hand equals
                // currency units per 100 hands, so 300 cents over 2 hands gives 150, that is 1.50
                // per hand or 150 per 100 hands.
                series[1][x] = y / totalHandsPlayed;
            }
            return series;
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries timeSeries = new TimeSeries(getTitle());
            // The per-period average comes from its own query; its values are added as returned,
            // with no scaling applied here.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryAverageWinningsChart(domain, filterSet, tableType);
            for (PeriodValue value : list) {
                timeSeries.addOrUpdate(value.getPeriod(), value.getValue());
            }
            return timeSeries;
        }

        @Override
        public String toString() {
            // Overrides the shared toString so the translated title gets the configured currency
            // symbol as a format argument; getTitle delegates here, so time series names include
            // it as well.
            return Translations.translate("chartstatistic.dollarswonper100hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        }
    },

    FLOPS_SEEN("hud.statistics.flopsseen", ChartAxis.PERCENTAGE) {

        // Instance fields inside a constant body run when that constant is constructed, after the
        // enum constructor; the HUDStatistic supplies the numerator and denominator facts whose
        // database columns drive both chart kinds.
        final HUDStatistic statistic = HUDStatistic.FLOPS_SEEN_PERCENTAGE;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // The function is built and applied at once, so each call runs a fresh query through
            // FactQueries.loadFactPairs.
            return createPercentageFunction(numeratorColumn, denominatorColumn, tableType).apply(filterSet);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            // Delegates to the shared five-argument overload, which asks the database for a
            // per-period ratio of the two columns.
            return prepareTimeSeries(filterSet, domain, numeratorColumn, denominatorColumn, tableType);
        }
    },

    VPIP("hud.statistics.voluntarilyputmoneyinpot", ChartAxis.PERCENTAGE) {

        final HUDStatistic statistic = HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT;
        final String numeratorColumn = statistic.getNumerator().getDatabaseColumn();
        final String denominatorColumn = statistic.getDenominator().getDatabaseColumn();

        @Override
        public double[][] prepareXYDataset(FilterSet filterSet, TableType tableType) {
            // Same delegation as every other ratio constant; only the HUDStatistic chosen above
            // differs.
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
     * Computed exactly like the other ratio statistics; only the ACCURATE_PERCENTAGE axis kind
     * differs, which affects how the chart presents the value.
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

    /**
     * Also uses the ACCURATE_PERCENTAGE axis; the data path is the shared cumulative ratio.
     */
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
            // One TIMES_SEEN fact per hand row; rows whose value is not exactly 1 add no count but
            // still advance the x axis.
            List<Integer> timesSeen = FactQueries.loadFacts(HandPlayerFact.TIMES_SEEN.getDatabaseColumn(), filterSet, tableType);
            List<Boolean> chartData = new ArrayList<Boolean>();
            for (Integer seen : timesSeen) {
                // Reduces each fact to a flag so prepareBooleanXYSeries can count the flagged rows
                // cumulatively.
                chartData.add(seen.intValue() == 1);
            }
            return ChartStatistic.prepareBooleanXYSeries(chartData);
        }

        @Override
        public TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType) {
            TimeSeries handsPlayed = new TimeSeries(getTitle());
            // This query takes the filter set before the domain, unlike the other
            // HandStatisticsQuery calls in this enum, so argument order matters when editing it.
            List<PeriodValue> list = HandStatisticsQuery.getInstance().queryHandsSeenChart(filterSet, domain, tableType);
            for (PeriodValue value : list) {
                handsPlayed.addOrUpdate(value.getPeriod(), value.getValue());
            }
            return handsPlayed;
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
     * Returns a lambda capturing the two column names and the table type; nothing is queried until
     * apply is called with a FilterSet.
     */
    private static Function<FilterSet, double[][]> createPercentageFunction(final String numeratorColumn, final String denominatorColumn, final TableType tableType) {
        return v -> preparePercentageXYDataset(v, numeratorColumn, denominatorColumn, tableType);
    }

    /**
     * Package-private helper shared by every ratio constant; the per-period ratio is computed by
     * queryRatioChart, and the series name comes from getTitle, so a constant that overrides
     * toString also renames its series.
     */
    TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, String numeratorColumn, String denominatorColumn, TableType tableType) {
        TimeSeries handsPlayed = new TimeSeries(getTitle());
        List<PeriodValue> list = HandStatisticsQuery.getInstance().queryRatioChart(domain, numeratorColumn, denominatorColumn, filterSet, tableType);
        for (PeriodValue value : list) {
            handsPlayed.addOrUpdate(value.getPeriod(), value.getValue());
        }
        return handsPlayed;
    }

    /**
     * Public entry for callers that already hold per-hand numerator and denominator pairs; it
     * applies the same cumulative percentage math without running any query.
     */
    public static double[][] percentageSeries(List<Pair<Integer, Integer>> chartData) {
        return createPercentageXYDataset(chartData);
    }

    private static double[][] preparePercentageXYDataset(FilterSet filterSet, String numeratorColumn, String denominatorColumn, TableType tableType) {
        // Each pair holds one hand's numerator and denominator values for the two columns, in the
        // order the query returns them.
        List<Pair<Integer, Integer>> chartData = FactQueries.loadFactPairs(filterSet, numeratorColumn, denominatorColumn, tableType);
        return createPercentageXYDataset(chartData);
    }

    /**
     * The percentage is cumulative rather than per hand: running numerator over running
     * denominator times 100, so pairs (1,1), (0,1), (1,2) give 100, 50 and 50.
     */
    private static double[][] createPercentageXYDataset(List<Pair<Integer, Integer>> chartData) {
        double[][] dataset = new double[2][chartData.size() + 1];

        double numerator = 0.0;
        double denominator = 0.0;

        dataset[0][0] = 0;
        dataset[1][0] = 0;

        for (int x = 1; x <= chartData.size(); x++) {
            // getFirst is taken as the numerator and getSecond as the denominator; unboxing a null
            // element would throw a NullPointerException.
            int handNumerator = chartData.get(x - 1).getFirst().intValue();
            int handDenominator = chartData.get(x - 1).getSecond().intValue();

            numerator += handNumerator;
            denominator += handDenominator;

            dataset[0][x] = x;
            // Double division by a running denominator of zero does not throw: 0/0 yields NaN and
            // a positive numerator over 0 yields Infinity, so leading hands with no qualifying
            // opportunity produce those values.
            dataset[1][x] = numerator * 100d / denominator;
        }
        return dataset;
    }

    /**
     * Translation key used both for the title and, in WINNINGS_PER_100_HANDS, as a format pattern
     * with the currency symbol.
     */
    private final String resourceKey;
    private final ChartAxis chartAxis;
    /**
     * Reported through sinceMajorVersion for VersionedStatistic; every constant here uses the
     * two-argument constructor, so all of them get the default.
     */
    private final int sinceMajorVersion;

    ChartStatistic(final String resourceKey, final ChartAxis chartAxis) {
        // Two-argument form fixes the version at 8.
        this(8, resourceKey, chartAxis);
    }

    ChartStatistic(final int sinceMajorVersion, final String resourceKey, final ChartAxis chartAxis) {
        this.sinceMajorVersion = sinceMajorVersion;
        // Both checks run while the enum class initializes, so a null key or axis on any constant
        // would make every use of ChartStatistic fail with an initialization error.
        this.resourceKey = Objects.requireNonNull(resourceKey);
        this.chartAxis = Objects.requireNonNull(chartAxis);
    }

    /**
     * The lookup key is the constant's name(), so renaming a constant changes which definition is
     * found.
     */
    public StatisticDefinition definition() {
        return StatisticDefinitions.getChartStatisticDefinition(this.name());
    }
    
    @Override
    public int sinceMajorVersion() {
        return sinceMajorVersion;
    }

    public final ChartAxis getChartAxis() {
        return chartAxis;
    }

    /**
     * Delegates to toString rather than reading resourceKey, so constant overrides of toString
     * carry through to chart and series titles.
     */
    public String getTitle() {
        return toString();
    }

    @Override
    public String toString() {
        // Translated on every call rather than cached when the constant is built.
        return Translations.translate(resourceKey);
    }

    /**
     * Turns flags into a running count of true values, starting from the origin point; true,
     * false, true gives 1, 1, 2 at x values 1, 2, 3.
     */
    private static double[][] prepareBooleanXYSeries(List<Boolean> chartData) {
        double[][] dataset = new double[2][chartData.size() + 1];

        double y = 0.0;
        dataset[0][0] = 0;
        dataset[1][0] = 0;

        int x = 0;
        for (boolean datum : chartData) {
            // Same pre-increment trick as the cumulative series above: the x value stored always
            // equals the column index it is stored at.
            dataset[0][++x] = x;
            if (datum) {
                y++;
            }
            dataset[1][x] = y;
        }

        return dataset;
    }

    /**
     * Contract for the per-hand chart: row 0 holds x values 0..n and row 1 the matching y values,
     * with index 0 as the origin; NULL_STATISTIC returns null instead.
     */
    public abstract double[][] prepareXYDataset(FilterSet filterSet, TableType tableType);

    /**
     * Contract for the period chart: a TimeSeries named by getTitle with one value per period of
     * the domain; NULL_STATISTIC returns null instead.
     */
    public abstract TimeSeries prepareTimeSeries(FilterSet filterSet, ChartDomain domain, TableType tableType);
}
