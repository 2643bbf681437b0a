/*
 * Reads and writes player statistics in two tables. PlayerStatisticsCalc holds named numeric
 * values, and PlayerDistributionsCalc holds distribution buckets. Writers upsert each name by
 * running a select first, updating when a row exists and inserting when the select throws
 * EmptyResultException. storeDistributions rewrites the whole bucket table and raises a per-name
 * counter once for each option name. Readers build a lookup key from the option's column, the
 * table type and the distribution, then query through the shared getConnection().
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.comparetoself.statisticsreader.ValuePair;
import com.ixmemex.evlador.database.PlayerDistribution2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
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

public class StatisticsCalc extends DatabaseSupport {

    private static final String GC_RELEASE_NAME = "GC_RELEASE";

    public static boolean hasEnoughStatistics() {
        // Counts rows of every name, so counters, averages and medians all add to the total.
        int count = getConnection().queryForInt("SELECT count(*) FROM PlayerStatisticsCalc");
        // True only from 11 rows upward.
        return count > 10;
    }

    public static FutureTask<List<PlayerDistribution2>> getChartDistribution(CompareToSelfOption option, CompareToSelfDistribution comparisonType, TableType tableType) {
        // Locale.ENGLISH keeps the upper-casing the same on every default locale. For example,
        // column "abc" becomes "ABC_RG" for ring games and "ABC_T" for any other table type.
        String databaseColumn = option.getDatabaseColumn().toUpperCase(Locale.ENGLISH) + ((tableType == TableType.RING_GAMES) ? "_RG" : "_T");
        Log.info("Getting chart distribution: " + databaseColumn + ", distribution: " + comparisonType.name());
        // The result list is not returned directly: it comes through the FutureTask, one
        // PlayerDistribution2 per matching row.
        return getConnection().queryListAsync("getCompareToSelfChartData",
                "SELECT * FROM PlayerDistributionsCalc WHERE Name = ? and Distribution = ?",
                new ChartRowMapper(option, comparisonType),
                databaseColumn,
                comparisonType.name());
    }

    public static Double[] getAverageAndMedian(CompareToSelfOption option, CompareToSelfDistribution comparisonType, TableType tableType) {
        String sql = "SELECT " + "Value" + " FROM PlayerStatisticsCalc WHERE Name = ?";
        // The key is the distribution name, then 1 for ring games or 2 otherwise, then AVERAGE and
        // the upper-cased column. For example, distribution X with ring games and column "abc"
        // gives "X_1_AVERAGE_ABC".
        String final_database_column_name_avg = comparisonType.name() + "_" + ((tableType == TableType.RING_GAMES) ? "1_" : "2_") + "AVERAGE_" + option.getDatabaseColumn().toUpperCase(Locale.ENGLISH);
        String final_database_column_name_med = comparisonType.name() + "_" + ((tableType == TableType.RING_GAMES) ? "1_" : "2_") + "MEDIAN_" + option.getDatabaseColumn().toUpperCase(Locale.ENGLISH);

        Double avg, med;
        // Slot 0 holds the average and slot 1 holds the median.
        Double[] ret = new Double[2];

        try {
            avg = getConnection().queryForDouble(sql, final_database_column_name_avg);
        } catch (EmptyResultException ere) {
            // A missing average becomes NaN rather than ending the method, so the median lookup
            // still runs.
            avg = Double.NaN;
            Log.warning("Cannot get average for '" + final_database_column_name_avg + "', error: " + ere.getMessage());
        }
        ret[0] = avg;

        try {
            med = getConnection().queryForDouble(sql, final_database_column_name_med);
        } catch (EmptyResultException ere) {
            // A missing median also becomes NaN, so callers must test each slot for NaN, not for
            // null.
            med = Double.NaN;
            Log.warning("Cannot get median for '" + final_database_column_name_med + "', error: " + ere.getMessage());
        }

        ret[1] = med;

        return ret;
    }

    private static class ChartRowMapper implements RowMapper {
        CompareToSelfOption option;
        CompareToSelfDistribution comparisonType;

        public ChartRowMapper(CompareToSelfOption option, CompareToSelfDistribution comparisonType) {
            this.option = option;
            this.comparisonType = comparisonType;
        }

        public PlayerDistribution2 toEntry(ResultSet rs, int rowNum) throws SQLException {
            // Each row becomes one bucket; the option comes from the mapper, and the other fields
            // come from the row's columns.
            return new PlayerDistribution2(rs.getString("Distribution"), option, rs.getInt("Step"), rs.getBigDecimal("Min"), rs.getBigDecimal("Max"), rs.getInt("Count"));
        }

        @Override
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            return toEntry(rs, rowNum);
        }
    }

    public static void incrementStatistic(String name) {
        String SELECT_SQL = "SELECT " + "Value" + " FROM PlayerStatisticsCalc WHERE Name = ?";
        String INSERT_SQL = "INSERT INTO PlayerStatisticsCalc (Name, " + "Value" + ") VALUES (?, ?)";
        String UPDATE_SQL = "UPDATE PlayerStatisticsCalc SET " + "Value" + " = ?, Modified = CURRENT_TIMESTAMP WHERE Name = ?";

        // The first call for a name inserts 1; later calls read the stored value and write it back
        // plus one, so 4 becomes 5.
        int value = 0;
        try {
            value = getConnection().queryForInt(SELECT_SQL, name);
            value++;
            getConnection().executeUpdate(UPDATE_SQL, value, name);
        } catch (EmptyResultException eee) {
            // no row yet for this name
            getConnection().executeUpdate(INSERT_SQL, name, 1);
        }
    }

    public static void storeStatistics(List<ValuePair> result) {
        for (ValuePair pair : result) {
            // Both a Java null and the text "null", in any case, are skipped. Any other text that
            // is not a number makes Double.valueOf throw NumberFormatException.
            if (pair.getValue() == null || pair.getValue().equalsIgnoreCase("null")) {
                Log.warning("Value is null for " + pair.getName());
            } else {
                saveStatistic(pair.getName(), Double.valueOf(pair.getValue()));
            }
            // This check runs even when the value was skipped above; in that case release ends up
            // false.
            if (pair.getName().equalsIgnoreCase(GC_RELEASE_NAME)) {
                // Only the exact text "1" gives true, so "1.0" or "true" store false.
                boolean release = "1".equalsIgnoreCase(pair.getValue());
                Preferences.setBoolean(UserDefaults.GC_RELEASE, release);
            }
        }
    }

    private static void saveStatistic(String name, Double value) {
        final String SELECT_SQL = "SELECT " + "Value" + " FROM PlayerStatisticsCalc WHERE Name = ?";
        final String INSERT_SQL = "INSERT INTO PlayerStatisticsCalc (Name, " + "Value" + ") VALUES (?, ?)";
        final String UPDATE_SQL = "UPDATE PlayerStatisticsCalc SET " + "Value" + " = ?, Modified = CURRENT_TIMESTAMP WHERE Name = ?";

        double temp = 0;
        try {
            // the select only checks that a row exists; it throws when there is none
            temp = getConnection().queryForInt(SELECT_SQL, name);
            temp = value;
            getConnection().executeUpdate(UPDATE_SQL, temp, name);
        } catch (EmptyResultException eee2) {
            // A name with no row yet is inserted with the given value.
            getConnection().executeUpdate(INSERT_SQL, name, value);
        }
    }

    public static void storeDistributions(List<PlayerDistribution2> data) {
        // The table is emptied first, so afterwards it holds only this batch.
        getConnection().executeUpdate("DELETE FROM PlayerDistributionsCalc");
        // Used as a set of the names seen in this call, so each option's counter rises once per
        // call, however many buckets it has. For example, 3 names with 10 steps each raise 3
        // counters by one.
        Map<String, Boolean> counts = new HashMap<String, Boolean>();
        for (PlayerDistribution2 distribution : data) {
            String name = distribution.getOptionName();
            if (!(counts.containsKey(name))) {
                incrementStatistic(name);
                counts.put(name, true);
            }
            Object[] params = new Object[]{
                    distribution.getDistribution(),
                    distribution.getStep(),
                    name,
                    distribution.getMin(),
                    distribution.getMax(),
                    distribution.getCount()};
            // Min and Max are double-quoted so SQL reads them as column names rather than as the
            // MIN and MAX functions.
            getConnection().executeUpdate("INSERT INTO PlayerDistributionsCalc (Distribution, Step, Name, \"Min\", \"Max\", Count) VALUES (?, ?, ?, ?, ?, ?)", params);
        }
    }


}
