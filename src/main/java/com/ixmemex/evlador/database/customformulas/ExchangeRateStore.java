/*
 * Stores each currency's rate for each day, plus the date range the rates cover, in two tables
 * created on first use. Both public methods call ensureTables first; reset only clears the flag,
 * so the next call checks the tables again. loadRates reads the rate rows into a day-ordered map,
 * folds each day into an ExchangeRates value and then applies the stored coverage range. saveRates
 * rewrites only the days present in its argument and replaces the coverage row, in one transaction
 * unless the caller already holds one.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.currency.ExchangeRates;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Persistence for the cached exchange rates: the rate of each currency on each day, plus the
 * date range the rates cover.
 */
public final class ExchangeRateStore extends DatabaseSupport {

    static final String RATE_TABLE = "FxRate";
    static final String COVERAGE_TABLE = "FxRateCoverage";

    private static volatile boolean initialized;

    private ExchangeRateStore() {
    }

    /**
     * Synchronized with the volatile flag, so concurrent first calls do not both check and create;
     * each table is created only when the dialect's count reports it missing, so existing tables
     * and rows are kept.
     */
    static synchronized void ensureTables() {
        if (initialized) {
            return;
        }
        JdbcTemplate conn = getConnection();
        if (!tableExists(conn, RATE_TABLE)) {
            conn.getTransactionManager().execute("CREATE TABLE " + RATE_TABLE
                    + " (rateday DATE NOT NULL, currency CHAR(3) NOT NULL, rate DOUBLE NOT NULL,"
                    + " PRIMARY KEY (rateday, currency))");
        }
        if (!tableExists(conn, COVERAGE_TABLE)) {
            conn.getTransactionManager().execute("CREATE TABLE " + COVERAGE_TABLE
                    + " (coveredfrom DATE NOT NULL, coveredto DATE NOT NULL)");
        }
        initialized = true;
    }

    static void reset() {
        initialized = false;
    }

    private static boolean tableExists(JdbcTemplate conn,  String table) {
        return conn.queryForIntUnchecked(DialectRegistry.getSyntax().countTablesQuery(), table.toUpperCase(Locale.ROOT)) > 0;
    }

    /** Loads the stored rates and the range they cover. */
    public static ExchangeRates loadRates() {
        ensureTables();
        JdbcTemplate conn = getConnection();
        // A TreeMap keeps the days ascending, so withDay below is applied from the earliest day to
        // the latest.
        final Map<LocalDate, Map<String, Double>> rates = new TreeMap<>();
        conn.queryForList("SELECT rateday, currency, rate FROM " + RATE_TABLE, (rs, rowNum) -> {
            LocalDate day = rs.getDate(1).toLocalDate();
            // The currency is trimmed because a CHAR(3) value can come back blank-padded.
            rates.computeIfAbsent(day, d -> new HashMap<>()).put(rs.getString(2).trim(), rs.getDouble(3));
            return null;
        });
        ExchangeRates result = ExchangeRates.EMPTY;
        for (Map.Entry<LocalDate, Map<String, Double>> entry : rates.entrySet()) {
            result = result.withDay(entry.getKey(), entry.getValue());
        }
        // Each coverage row overwrites the array, so the last row read wins; with no row, range[0]
        // stays null and the rates are returned without extendRange.
        final LocalDate[] range = new LocalDate[2];
        conn.queryForList("SELECT coveredfrom, coveredto FROM " + COVERAGE_TABLE, (rs, rowNum) -> {
            range[0] = rs.getDate(1).toLocalDate();
            range[1] = rs.getDate(2).toLocalDate();
            return null;
        });
        return range[0] == null ? result : result.extendRange(range[0], range[1]);
    }

    /**
     * Replaces the stored rates of every day in {@code rates} and records the range of
     * {@code covered}. Runs in its own transaction unless one is already active, which is rolled
     * back on failure.
     */
    public static void saveRates(ExchangeRates rates, ExchangeRates covered) {
        ensureTables();
        TransactionalDataSource txManager = getConnection().getTransactionManager();
        // Only a transaction begun here is committed or rolled back here; an already active one is
        // left for its owner to end.
        boolean ownTransaction = !txManager.isTransactionActive();
        if (ownTransaction) {
            txManager.beginTransaction();
        }
        try {
            Connection conn = txManager.getConnection();
            try (PreparedStatement deleteDay =
                    conn.prepareStatement("DELETE FROM " + RATE_TABLE + " WHERE rateday = ?");
                 PreparedStatement insert =
                    conn.prepareStatement("INSERT INTO " + RATE_TABLE + " (rateday, currency, rate) VALUES (?, ?, ?)")) {
                // Each day adds one delete of that day's rows and one insert per currency to the
                // batches; days absent from rates keep their stored rows.
                for (Map.Entry<LocalDate, Map<String, Double>> dayEntry : rates.getRates().entrySet()) {
                    java.sql.Date day = java.sql.Date.valueOf(dayEntry.getKey());
                    deleteDay.setDate(1, day);
                    deleteDay.addBatch();
                    for (Map.Entry<String, Double> e : dayEntry.getValue().entrySet()) {
                        insert.setDate(1, day);
                        insert.setString(2, e.getKey());
                        insert.setDouble(3, e.getValue());
                        insert.addBatch();
                    }
                }
                // Deletes run before inserts so a day's old rows are gone before the new ones meet
                // the (rateday, currency) primary key.
                deleteDay.executeBatch();
                insert.executeBatch();
            }
            try (PreparedStatement deleteCoverage =
                    conn.prepareStatement("DELETE FROM " + COVERAGE_TABLE)) {
                // The coverage table is always emptied; a row is written back only when covered
                // has a start, so a null start leaves no stored range.
                deleteCoverage.executeUpdate();
            }
            if (covered.getStart() != null) {
                try (PreparedStatement insertCoverage = conn.prepareStatement(
                        "INSERT INTO " + COVERAGE_TABLE + " (coveredfrom, coveredto) VALUES (?, ?)")) {
                    insertCoverage.setDate(1, java.sql.Date.valueOf(covered.getStart()));
                    insertCoverage.setDate(2, java.sql.Date.valueOf(covered.getEnd()));
                    insertCoverage.executeUpdate();
                }
            }
            if (ownTransaction) {
                txManager.commitTransaction();
            }
        } catch (SQLException | RuntimeException e) {
            if (ownTransaction) {
                txManager.rollbackTransaction();
            }
            // Runtime exceptions are rethrown unchanged; SQL failures are wrapped in
            // IllegalStateException.
            if (e instanceof RuntimeException rte) {
                throw rte;
            }
            throw new IllegalStateException("exchange rates not saved", e);
        }
    }
}
