/*
 * Wraps a JdbcTemplate built over the given DataSource with timed query helpers that log any
 * statement slower than 500 ms, together with its SQL and arguments. Most synchronous methods
 * first compare the current thread's name with the one given to the constructor, but a mismatch is
 * only logged. Each async method builds an unstarted FutureTask. Its callable prepares, binds and
 * runs the statement, storing it in a one-element array shared with the task so that cancelling
 * the task can also cancel the running JDBC statement. Several methods unwrap a single nested
 * argument array before binding.
 */
package com.evlador.database;

import com.evlador.db.ObjectRowMapper;
import com.evlador.db.StatementParameterSetter;
import com.evlador.db.errors.ChartException;
import com.evlador.db.errors.DataAccessException;
import com.evlador.db.errors.EmptyResultException;
import com.evlador.db.errors.NonUniqueResultException;
import com.evlador.db.support.KeyHolder;

import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;

public class DatabaseTemplate {
    /**
     * Strict limit: a query taking 500 ms is not logged, one taking 501 ms is.
     */
    private static final int SLOW_QUERY_THRESHOLD_MILLIS = 500;

    private final JdbcTemplate jdbcTemplate;
    /**
     * Name of the thread expected to run synchronous queries; checkThread compares it with the
     * current thread's name.
     */
    private final String threadName;

    public DatabaseTemplate(DataSource dataSource, String threadName) {
        this.threadName = threadName;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    private static String describeArgs(Object... args) {
        return Arrays.toString(args);
    }

    /**
     * psA is the holder that the matching callable fills with its statement; the returned task
     * links cancellation of the future to that statement.
     */
    private static <T> FutureTask<T> newCancellableTask(PreparedStatement[] psA, Callable<T> callable) {
        return new FutureTask<T>(callable) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // If the task has already completed or been cancelled, the statement is left alone
                // and false is returned.
                if (!super.cancel(mayInterruptIfRunning)) {
                    return false;
                }
                try {
                    // psA[0] stays null until the callable has prepared its statement, so a task
                    // cancelled before that point has no statement to cancel.
                    if (psA[0] == null) {
                        return false;
                    } else {
                        // Statement.cancel is called from the cancelling thread while the worker
                        // thread may still be inside executeQuery.
                        psA[0].cancel();
                    }
                } catch (SQLException e) {
                    // A failed statement cancel is only logged; the task stays cancelled and true
                    // is returned.
                    Log.warning("SQL statement cancel failed", e);
                }
                return true;
            }
        };
    }

    /**
     * Callable for queryListAsync: it prepares the statement inside the template's connection
     * handling, records it in psA[0], binds the arguments and maps every row into a list; name
     * appears only in log messages.
     */
    private <T> Callable<List<T>> queryListCallable(String name, String sql, RowMapper<T> rowMapper, ArgumentArraySetter argumentArraySetter, PreparedStatement[] psA) {
        return () -> {
            long t0 = System.currentTimeMillis();
            JdbcTemplate template = getJdbcTemplate();

            List<T> result;
            // The statement is stored before binding, so a cancel that arrives while parameters
            // are bound or the query runs can reach it.
            PreparedStatementCreator preparedStatementCreator = connection -> {
                psA[0] = connection.prepareStatement(sql);
                argumentArraySetter.setValues(psA[0]);
                return psA[0];
            };
            try {
                result = template.query(preparedStatementCreator, rowMapper);
            } catch (DataAccessException e) {
                // A ChartException is logged as a cancellation and any other access error as an
                // error; both are rethrown so the future fails.
                if (e instanceof ChartException) {
                    Log.info("Database statement named [" + name + "] cancelled.");
                } else {
                    Log.error("Error in database statement named [" + name + "] :" + e);
                }
                throw e;
            }
            // Reached only when the query succeeds, since failures are rethrown above.
            logSlowQuery(sql, t0, argumentArraySetter.getArgs());
            return result;
        };
    }

    /**
     * Callable for queryObjectAsync: it reads all rows into a list and returns the first, so any
     * extra rows are ignored.
     */
    private <T> Callable<T> queryObjectCallable(String sql, RowMapper<T> rowMapper, ArgumentArraySetter argumentArraySetter, PreparedStatement[] psA) {
        return () -> {
            try {
                long t0 = System.currentTimeMillis();
                JdbcTemplate template = getJdbcTemplate();

                ResultSetExtractor<List<T>> resultSetExtractor = rs -> {
                    List<T> result = new ArrayList<>();
                    int rowNum = 0;
                    while (rs.next()) {
                        result.add(rowMapper.mapRow(rs, rowNum++));
                    }
                    return result;
                };

                T result = template.query(connection -> {
                    psA[0] = connection.prepareStatement(sql);
                    argumentArraySetter.setValues(psA[0]);
                    return psA[0];
                }, resultSetExtractor).get(0);
                logSlowQuery(sql, t0, argumentArraySetter.getArgs());
                return result;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Callable for queryHandlerAsync: rows go to the handler through JdbcTemplate's row-callback
     * path, which stops early when the handler returns false; the Void result is null.
     */
    private Callable<Void> queryHandlerCallable(String sql, ColumnLabelRowHandler handler, ArgumentArraySetter argumentArraySetter, PreparedStatement[] psA) {
        return () -> {
            long t0 = System.currentTimeMillis();
            JdbcTemplate template = getJdbcTemplate();
            template.query(connection -> {
                psA[0] = connection.prepareStatement(sql);
                argumentArraySetter.setValues(psA[0]);
                return psA[0];
            }, handler);
            logSlowQuery(sql, t0, argumentArraySetter.getArgs());
            return null;
        };
    }

    /**
     * Each call gets its own argument setter and statement holder, so separate tasks never share a
     * statement. The task is not started: the caller must run it or hand it to an executor.
     */
    public <T> FutureTask<List<T>> queryListAsync(String name, String sql, RowMapper<T> rowMapper, Object... args) {
        ArgumentArraySetter argumentArraySetter = new ArgumentArraySetter(args);
        PreparedStatement[] psA = new PreparedStatement[1];
        Callable<List<T>> callable = queryListCallable(name, sql, rowMapper, argumentArraySetter, psA);
        return newCancellableTask(psA, callable);
    }

    /**
     * Resolves to the first row mapped by rowMapper; see queryObjectCallable for the empty-result
     * case.
     */
    public <T> FutureTask<T> queryObjectAsync(String sql, RowMapper<T> rowMapper, Object... args) {
        ArgumentArraySetter argumentArraySetter = new ArgumentArraySetter(args);
        PreparedStatement[] psA = new PreparedStatement[1];
        Callable<T> callable = queryObjectCallable(sql, rowMapper, argumentArraySetter, psA);
        return newCancellableTask(psA, callable);
    }

    /**
     * Labels collected by the handler can be read through getColumnLabels once the future has
     * completed.
     */
    public FutureTask<Void> queryHandlerAsync(String sql, ColumnLabelRowHandler handler, Object... args) {
        ArgumentArraySetter argumentArraySetter = new ArgumentArraySetter(args);
        PreparedStatement[] psA = new PreparedStatement[1];
        Callable<Void> callable = queryHandlerCallable(sql, handler, argumentArraySetter, psA);
        return newCancellableTask(psA, callable);
    }

    /**
     * Only logs: the query still runs on a wrong thread. The new Throwable puts the current stack
     * trace in the log so that the calling code can be found.
     */
    private void checkThread() {
        if (!Thread.currentThread().getName().equals(threadName)) {
            Log.error("Database query not performed on database thread");
            Log.error(new Throwable());
        }
    }

    public int queryForInt(String sql, Object... args) {
        checkThread();
        return queryForIntRow(sql, args);
    }

    /**
     * Expects exactly one row: no row throws EmptyResultException and a second row throws
     * NonUniqueResultException. A SQL NULL reads as 0. No thread check is done here, unlike
     * queryForInt.
     */
    public int queryForIntRow(final String sql, final Object... args) {
        try {
            try (Connection con = jdbcTemplate.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
                bindArgs(ps, args);

                // Timing starts after binding, so it covers execution and reading the rows only.
                long t0 = System.currentTimeMillis();
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final int value = rs.getInt(1);
                        if (rs.next()) {
                            throw new NonUniqueResultException();
                        }
                        // Logged only on the single-row path, because the no-row and two-row cases
                        // throw first.
                        logSlowQuery(sql, t0, args);
                        return value;
                    } else {
                        throw new EmptyResultException();
                    }
                }
            }
        } catch (SQLException ex) {
            // SQLExceptions from preparing, binding, executing or closing become the translator's
            // unchecked exception, with the SQL text attached.
            throw jdbcTemplate.getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    /**
     * Same single-row rules as queryForIntRow, but reads column 1 as a double, so SQL NULL gives
     * 0.0; there is no thread check.
     */
    public double queryForDouble(String sql, Object... args) {
        try {
            try (Connection con = jdbcTemplate.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
                bindArgs(ps, args);

                long t0 = System.currentTimeMillis();
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final double value = rs.getDouble(1);
                        if (rs.next()) {
                            throw new NonUniqueResultException();
                        }
                        logSlowQuery(sql, t0, args);
                        return value;
                    } else {
                        throw new EmptyResultException();
                    }
                }
            }
        } catch (SQLException ex) {
            throw jdbcTemplate.getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    /**
     * t0 is the caller's start time, so elapsed covers everything the caller did since taking it.
     */
    private void logSlowQuery(String sql, long t0, Object... args) {
        long elapsed = System.currentTimeMillis() - t0;
        if (elapsed > SLOW_QUERY_THRESHOLD_MILLIS) {
            // Locale.UK fixes number formatting, so 1234 ms prints as 1,234 whatever the default
            // locale is.
            MessageFormat format = new MessageFormat("Query took {0} milliseconds: {1}; args={2}", Locale.UK);
            Log.warning(format.format(new Object[]{elapsed, sql, describeArgs(args)}));
        }
    }

    /**
     * Same binding as ArgumentArraySetter.setValues: args[i] goes to JDBC parameter i + 1.
     */
    private void bindArgs(PreparedStatement ps, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            StatementParameterSetter.setParameter(ps, i + 1, args[i]);
        }
    }

    /**
     * Handles a caller passing an existing Object[] as the only vararg: args of length 1 holding
     * {5, "a"} becomes {5, "a"}. Any other shape, including one nested array followed by more
     * values, is returned unchanged.
     */
    private Object[] unwrapArgs(Object[] args) {
        if (args.length == 1 && args[0] instanceof Object[]) {
            return (Object[]) args[0];
        }
        return args;
    }

    public <T> T queryForObject(String sql, Class<T> clazz, Object... args) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        final T qr;
        // ArrayUtils.isEmpty is true for both null and zero-length args; those run as a plain
        // Statement through ObjectRowMapper, otherwise the arguments are bound on a prepared
        // statement.
        if (ArrayUtils.isEmpty(args)) {
            qr = jdbcTemplate.queryForObject(sql, new ObjectRowMapper<>(clazz));
        } else {
            qr = jdbcTemplate.queryForObject(sql, clazz, unwrapArgs(args));
        }
        logSlowQuery(sql, t0, args);
        return qr;
    }

    public <T> T queryForMappedObject(String sql, RowMapper<T> rowMapper, Object... args) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        final T qr;
        // Same split as queryForObject: without arguments the SQL runs as a plain Statement,
        // otherwise as a prepared statement with bound arguments.
        if (ArrayUtils.isEmpty(args)) {
            qr = jdbcTemplate.queryForObject(sql, rowMapper);
        } else {
            qr = jdbcTemplate.queryForObject(sql, rowMapper, unwrapArgs(args));
        }
        logSlowQuery(sql, t0, args);
        return qr;
    }

    /**
     * Unlike the neighbouring helpers, args always go through queryForSingleObject; a null result
     * becomes Optional.empty().
     */
    public <T> Optional<T> queryForOptional(String sql, RowMapper<T> rowMapper, Object... args) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        T qr = jdbcTemplate.queryForSingleObject(sql, rowMapper, unwrapArgs(args));
        logSlowQuery(sql, t0, args);
        return Optional.ofNullable(qr);
    }

    /**
     * Args are passed on without unwrapping and bound in order by ArgumentArraySetter.
     */
    public void query(String sql, RowCallbackHandler rowCallbackHandler, Object... args) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        jdbcTemplate.query(sql, args, rowCallbackHandler);
        logSlowQuery(sql, t0, args);
    }

    /**
     * Without arguments a plain Statement runs; otherwise the unwrapped arguments are bound. Rows
     * keep result order, with zero-based row numbers.
     */
    public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper, Object... args) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        final List<T> qr;
        if (ArrayUtils.isEmpty(args)) {
            qr = jdbcTemplate.queryForList(sql, rowMapper);
        } else {
            qr = jdbcTemplate.queryForList(sql, unwrapArgs(args), rowMapper);
        }
        logSlowQuery(sql, t0, args);
        return qr;
    }

    /**
     * sql is used only in the slow-query log; the statement that runs comes from creator, which
     * must be prepared so that the driver returns generated keys.
     */
    public int insertAndGetKey(String sql, PreparedStatementCreator creator) {
        checkThread();
        final long t0 = System.currentTimeMillis();
        final KeyHolder keyHolder = jdbcTemplate.updateAndGetKeys(creator);
        // No arguments are passed, so the slow-query log shows args=[].
        logSlowQuery(sql, t0);
        return keyHolder.getKey().intValue();

    }

    /**
     * Runs without a thread check; empty args use a plain Statement, otherwise a prepared one with
     * unwrapped arguments. Returns the driver's update count.
     */
    @SuppressWarnings("UnusedReturnValue")
    public int executeUpdate(String sql, Object... args) {
        final long t0 = System.currentTimeMillis();
        final int qr;
        if (ArrayUtils.isEmpty(args)) {
            qr = jdbcTemplate.executeUpdate(sql);
        } else {
            qr = jdbcTemplate.updateWithArgs(sql, unwrapArgs(args));
        }
        logSlowQuery(sql, t0, args);
        return qr;
    }

    /**
     * getJdbcTemplate and getTemplate return the same instance.
     */
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public JdbcTemplate getTemplate() {
        return jdbcTemplate;
    }

}
