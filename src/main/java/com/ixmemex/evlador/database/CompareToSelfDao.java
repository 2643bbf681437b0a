/*
 * Reads and writes precomputed comparison data kept in two tables: PlayerDistributionsCalc holds
 * bucketed distributions and PlayerStatisticsCalc holds named numeric values. saveDistributions
 * replaces the whole distribution table and bumps a per-option counter through incrementStatistic,
 * while saveStatistics upserts each value. The readers look rows up again by names built from the
 * option's database column, the distribution and the table type. Whether Min and Max are written
 * and read as quoted identifiers depends on AppSettings.deferredStartup, so the writer and
 * CompareToSelfRowMapper must make the same choice.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.comparetoself.statisticsreader.ValuePair;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.database.RowMapper;
import com.evlador.db.errors.EmptyResultException;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class CompareToSelfDao extends BaseQueries {

    private static final String GC_RELEASE_NAME = "GC_RELEASE";

    public static FutureTask<List<PlayerDistribution2>> getChartDistribution(CompareToSelfOption option, CompareToSelfDistribution dist, TableType tableType) {
        // The key is the upper-cased column name plus a table-type suffix; for example, column abc
        // gives ABC_RG for ring games and ABC_T for any other table type.
        String name = option.getDatabaseColumn().toUpperCase(Locale.ENGLISH) + (tableType == TableType.RING_GAMES ? "_RG" : "_T");
        Log.info("Getting chart distribution: " + name + ", distribution: " + dist.name());

        // Returns the FutureTask from queryListAsync, and the caller reads the mapped rows from
        // it.
        return getQueryRunner().queryListAsync("getCompareToSelfChartData",
                "SELECT * FROM PlayerDistributionsCalc WHERE Name = ? and Distribution = ?", new CompareToSelfRowMapper(option, dist),
                name, dist.name());
    }

    public static Double[] getAverageAndMedian(CompareToSelfOption option, CompareToSelfDistribution dist, TableType tableType) {

        // Names are built as distribution, then 1 for ring games or 2 otherwise, then the kind,
        // then the column; for example, distribution X, ring games and column abc give
        // X_1_AVERAGE_ABC and X_1_MEDIAN_ABC.
        String averageName = dist.name() + "_" + (tableType == TableType.RING_GAMES ? "1_" : "2_") + "AVERAGE_" + option.getDatabaseColumn().toUpperCase(Locale.ENGLISH);
        String medianName = dist.name() + "_" + (tableType == TableType.RING_GAMES ? "1_" : "2_") + "MEDIAN_" + option.getDatabaseColumn().toUpperCase(Locale.ENGLISH);

        String sql = "SELECT Value FROM PlayerStatisticsCalc WHERE Name = ?";

        // The result is always a two-element array: average, then median. Either value is NaN when
        // the lookup throws EmptyResultException.
        Object value = null;
        Double[] ret = new Double[2];
        try {
            // Only EmptyResultException is caught here, so any other failure from the query runner
            // leaves the method without a result.
            value = getQueryRunner().queryForDouble(sql, averageName);
        } catch (EmptyResultException e) {
            Log.warning("Cannot get average for '" + averageName + "', error: " + e.getMessage());
            value = Double.NaN;
        }
        ret[0] = (Double) value;

        try {
            value = getQueryRunner().queryForDouble(sql, medianName);
        } catch (EmptyResultException e) {
            Log.warning("Cannot get median for '" + medianName + "', error: " + e.getMessage());
            value = Double.NaN;
        }
        ret[1] = (Double) value;
        return ret;

    }

    private static class CompareToSelfRowMapper implements RowMapper {
        CompareToSelfOption option;
        CompareToSelfDistribution distribution;

        public CompareToSelfRowMapper(CompareToSelfOption option, CompareToSelfDistribution distribution) {
            this.option = option;
            this.distribution = distribution;
        }

        /**
         * The index argument is not used. Each row becomes one PlayerDistribution2 built from the
         * Distribution, Step, Min, Max and Count columns, with the option held by this mapper.
         */
        public PlayerDistribution2 toDistribution(ResultSet rs, int i) throws SQLException {
            PlayerDistribution2 playerDistribution = null;
            // The quoted labels match the quoted Min and Max columns that saveDistributions writes
            // under the same setting.
            if (AppSettings.deferredStartup) {
                playerDistribution = new PlayerDistribution2(rs.getString("Distribution"), option, rs.getInt("Step"),
                        rs.getBigDecimal("\"Min\""), rs.getBigDecimal("\"Max\""), rs.getInt("Count"));
            } else {
                playerDistribution = new PlayerDistribution2(rs.getString("Distribution"), option, rs.getInt("Step"),
                        rs.getBigDecimal("Min"), rs.getBigDecimal("Max"), rs.getInt("Count"));
            }
            return playerDistribution;
        }

        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            return toDistribution(rs, i);
        }
    }

    /**
     * Adds one to the named counter. If the read throws EmptyResultException, the counter is
     * created with the value 1. The read and the write are separate statements, so this is not
     * atomic.
     */
    public static void incrementStatistic(String name) {
        String sql = "INSERT INTO PlayerStatisticsCalc (Name, Value) VALUES (?, ?)";
        String sqlUpdate = "UPDATE PlayerStatisticsCalc SET Value = ?, Modified = NOW() WHERE Name = ?";
        int value = 0;

        try {
            // The first call for a name inserts 1, and later calls read n and write n + 1, so 3
            // becomes 4. Only the update path refreshes Modified.
            value = getQueryRunner().queryForIntRow("SELECT Value FROM PlayerStatisticsCalc WHERE Name = ?", name);
            ++value;
            getQueryRunner().executeUpdate(sqlUpdate, value, name);
        } catch (EmptyResultException e) {
            getQueryRunner().executeUpdate(sql, name, 1);
        }
    }

    /**
     * Pairs whose value is null or the text null are skipped with a warning. Any other value must
     * parse as a Double, and a NumberFormatException stops the loop, so later pairs are not saved.
     */
    public static void saveStatistics(List<ValuePair> valuePairs) {

        for (ValuePair current : valuePairs) {
            if (current.getValue() == null || current.getValue().equalsIgnoreCase("null")) {
                Log.warning("Value is null for " + current.getName());
            } else {
                upsertStatistic(current.getName(), Double.valueOf(current.getValue()));
            }

            // This check runs even when the value was skipped, so a GC_RELEASE pair with a null
            // value sets the preference to false; only the value 1 sets it true.
            if (current.getName().equalsIgnoreCase(GC_RELEASE_NAME)) {
                boolean gcRelease = "1".equalsIgnoreCase(current.getValue());
                Preferences.setBoolean(UserDefaults.GC_RELEASE, gcRelease);
            }
        }
    }

    /**
     * Updates the row if the lookup succeeds, and inserts a new row if it throws
     * EmptyResultException.
     */
    private static void upsertStatistic(String name, Double value) {

        String sql = "INSERT INTO PlayerStatisticsCalc (Name, Value) VALUES (?, ?)";
        String sqlUpdate = "UPDATE PlayerStatisticsCalc SET Value = ?, Modified = NOW() WHERE Name = ?";

        try {
            // The read only tests whether the name exists, and its result is discarded.
            getQueryRunner().queryForIntRow("SELECT Value FROM PlayerStatisticsCalc WHERE Name = ?", name);
            getQueryRunner().executeUpdate(sqlUpdate, value, name);
        } catch (EmptyResultException e) {
            getQueryRunner().executeUpdate(sql, name, value);
        }
    }

    public static void saveDistributions(List<PlayerDistribution2> playerDistributions) {

        String sql = AppSettings.deferredStartup ?
                "INSERT INTO PlayerDistributionsCalc (Distribution, Step, Name, \"Min\", \"Max\", Count) VALUES (?, ?, ?, ?, ?, ?)" :
                "INSERT INTO PlayerDistributionsCalc (Distribution, Step, Name, Min, Max, Count) VALUES (?, ?, ?, ?, ?, ?)";

        // Every existing distribution row is deleted first, so the list passed in becomes the
        // table's whole content.
        getQueryRunner().executeUpdate("DELETE FROM PlayerDistributionsCalc");
        Map<String, Boolean> nameMap = new HashMap<>();

        for (PlayerDistribution2 playerDistribution : playerDistributions) {
            final String playerDistributionName = playerDistribution.getOptionName();
            // nameMap makes the counter for each option name go up once per call, however many
            // rows share that name.
            if (!nameMap.containsKey(playerDistributionName)) {
                incrementStatistic(playerDistributionName);
                nameMap.put(playerDistributionName, true);
            }
            Object[] values = { playerDistribution.getDistribution(), playerDistribution.getStep(),
                    playerDistributionName, playerDistribution.getMin(), playerDistribution.getMax(),
                    playerDistribution.getCount() };

            getQueryRunner().executeUpdate(sql, values);
        }
    }
}
