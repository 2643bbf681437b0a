package com.evlador.db;

import com.evlador.database.ArgumentArraySetter;
import com.evlador.database.ResultSetExtractor;
import com.evlador.database.RowMapper;
import com.evlador.db.errors.ChartException;
import com.evlador.db.errors.DataAccessException;
import com.evlador.db.errors.EmptyResultException;
import com.evlador.db.errors.NonUniqueResultException;
import com.evlador.db.support.KeyHolder;
import com.evlador.parser.logger.Log;

import java.sql.PreparedStatement;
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

/**
 * Runs queries and updates against the database and logs the slow ones.
 * Work that needs several statements in one transaction goes through
 * {@link #getTransactionManager()}.
 * <p>
 * The checked variants log an error when they are not called on the database thread.
 */
public class JdbcTemplate {
    // Queries that take longer than this are logged.
    private static final int SLOW_QUERY_THRESHOLD_MILLIS = 500;

    /**
     * All calls share this one data source, so a transaction begun through getTransactionManager()
     * on a thread also carries the plain queries made through this template on that thread.
     */
    private final TransactionalDataSource transactions;
    /**
     * Compared by name with the current thread in checkThread(); a thread with another name only
     * causes an error to be logged, the query still runs.
     */
    private final String threadName;

    public JdbcTemplate(DataSource dataSource, String threadName) {
        this.threadName = threadName;
        this.transactions = new TransactionalDataSource(dataSource);
    }

    private static final int MAX_LOGGED_ARGS = 8;

    /**
     * Formats query arguments for the slow-query log. More than eight arguments are shown as the
     * first eight plus a count; for twelve arguments the text ends in ", … (12 args)]". A null
     * array gives "null".
     */
    static String formatArgs(Object... args) {
        // Long argument lists are cut to the first few so the log line stays short.
        if (args != null && args.length > MAX_LOGGED_ARGS) {
            String head = Arrays.toString(Arrays.copyOf(args, MAX_LOGGED_ARGS));
            // Drops the closing bracket from the Arrays.toString text so the count can go inside
            // the brackets.
            return head.substring(0, head.length() - 1) + ", … (" + args.length + " args)]";
        }
        return Arrays.toString(args);
    }

    /**
     * Wraps a query task so it can be cancelled.
     * The closure holds the statement once it has been prepared.
     */
    private static <T> FutureTask<T> cancellableTask(final PreparedStatement[] closure, Callable<T> callable) {
        // The returned task reports a cancel as done only when FutureTask itself accepted the
        // cancel and a statement has already been prepared. The statement is never cancelled on
        // the database, so a running query goes on to its end.
        return new FutureTask<T>(callable) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                if (!super.cancel(mayInterruptIfRunning)) {
                    return false;
                }

                // Nothing has been prepared yet, so false is returned even though the FutureTask
                // is already marked cancelled.
                if (closure[0] == null) {
                    return false;
                }

                // Statements can't be cancelled with Apache Derby.
                Log.warning("Statement cannot be cancelled on Derby database.");

                return true;
            }
        };
    }

    /**
     * The callable records the prepared statement in closure[0] so the cancel of the wrapping task
     * can see that preparation has happened. It is timed from the moment it starts to run, not
     * from when it was queued.
     */
    private <T> Callable<List<T>> buildListCallable(final String name, final String sql, final RowMapper<T> rowMapper, final ArgumentArraySetter preparer, final PreparedStatement[] closure) {
        return () -> {
            final long start = System.currentTimeMillis();
            final TransactionalDataSource dataSource = getTransactionManager();
            final PreparedStatementCreator psCreator = con -> {
                try {
                    closure[0] = con.prepareStatement(sql);
                    preparer.setValues(closure[0]);
                    return closure[0];
                } catch (SQLException e) {
                    // prepareStatement and setValues throw SQLException, which the creator
                    // interface does not declare; it is rethrown unchanged and translated further
                    // down.
                    throw sneakyThrow(e);
                }
            };

            List<T> result;

            try {
                result = dataSource.queryList(psCreator, rowMapper);
            } catch (DataAccessException e) {
                // A ChartException is taken to mean a cancelled statement and is logged at info
                // level; every other failure is logged as an error. In both cases the exception
                // goes on to the caller.
                if (e instanceof ChartException) {
                    Log.info("Database statement named [" + name + "] cancelled.");
                } else {
                    Log.error("Error in database statement named [" + name + "] :" + e);
                }

                throw e;
            }

            logSlowQuery(sql, start, preparer.getArgs());
            return result;
        };
    }

    /**
     * Only the first mapped row is returned and any further rows are ignored. With no rows at all,
     * result.get(0) throws, which comes out as a RuntimeException wrapping the original.
     */
    private <T> Callable<T> buildSingleCallable(final String sql, final RowMapper<T> rowMapper, final ArgumentArraySetter preparer, final PreparedStatement[] closure) {
        return () -> {
            try {
                final long start = System.currentTimeMillis();

                final TransactionalDataSource dataSource = getTransactionManager();

                final ResultSetExtractor<List<T>> rsExtractor = rs -> {
                    List<T> result = new ArrayList<T>();
                    for (int i = 0; rs.next(); i++) {
                        result.add(rowMapper.mapRow(rs, i));
                    }

                    return result;
                };

                List<T> result = dataSource.query(con -> {
                    try {
                        closure[0] = con.prepareStatement(sql);
                        preparer.setValues(closure[0]);

                        return closure[0];
                    } catch (SQLException e) {
                        throw sneakyThrow(e);
                    }
                }, rsExtractor);
                logSlowQuery(sql, start, preparer.getArgs());
                return result.get(0);
            } catch (Exception e) {
                Log.error("JdbcTemplate error", e);
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * The callback sees each row and decides whether to go on; the task itself yields null.
     */
    private Callable<Void> buildVoidCallable(final String sql, final ColumnNamesRowHandler callback, final ArgumentArraySetter preparer, final PreparedStatement[] closure) {
        return () -> {
            final long start = System.currentTimeMillis();
            final TransactionalDataSource dataSource = getTransactionManager();

            dataSource.query(con -> {
                try {
                    closure[0] = con.prepareStatement(sql);
                    preparer.setValues(closure[0]);

                    return closure[0];
                } catch (SQLException e) {
                    throw sneakyThrow(e);
                }
            }, callback);
            logSlowQuery(sql, start, preparer.getArgs());

            return null;
        };
    }

    /**
     * Executes a query for a list of objects which will be mapped row by row.
     *
     * @param name a name for logging purposes
     */
    public <T> FutureTask<List<T>> queryListAsync(
            final String name,
            final String sql,
            final RowMapper<T> rowMapper,
            final Object... params) {
        final ArgumentArraySetter preparer = new ArgumentArraySetter(params);
        final PreparedStatement[] closure = new PreparedStatement[1];

        return cancellableTask(closure, buildListCallable(name, sql, rowMapper, preparer, closure));
    }

    public <T> FutureTask<T> queryAsync(
            final String sql, // query statement
            final RowMapper<T> rowMapper,
            final Object... params) {
        final ArgumentArraySetter preparer = new ArgumentArraySetter(params);
        final PreparedStatement[] closure = new PreparedStatement[1];

        return cancellableTask(closure, buildSingleCallable(sql, rowMapper, preparer, closure));
    }

    /**
     * Execute a query, dealing with each row in its callback.
     */
    public FutureTask<Void> queryCallbackAsync(
            final String sql, // query statement
            final ColumnNamesRowHandler callback,
            final Object... params) {
        final ArgumentArraySetter preparer = new ArgumentArraySetter(params);
        final PreparedStatement[] closure = new PreparedStatement[1];

        return cancellableTask(closure, buildVoidCallable(sql, callback, preparer, closure));
    }

    /**
     * The rows are handed to the callback first and followupCallable runs after that, on the same
     * thread. Its value becomes the task result, so it can read whatever the callback gathered.
     */
    public <T> FutureTask<T> callAsync(
            final String sql, // query statement
            final RowCallbackHandler callback,
            final Callable<T> followupCallable, // called after the rows have been handled
            final Object... params) {
        final ArgumentArraySetter preparer = new ArgumentArraySetter(params);
        final PreparedStatement[] closure = new PreparedStatement[1];

        return cancellableTask(closure, () -> {
            try {
                final long start = System.currentTimeMillis();

                final TransactionalDataSource dataSource = getTransactionManager();

                dataSource.query(con -> {
                    try {
                        closure[0] = con.prepareStatement(sql);
                        preparer.setValues(closure[0]);

                        return closure[0];
                    } catch (SQLException e) {
                        throw sneakyThrow(e);
                    }
                }, callback);
                logSlowQuery(sql, start, preparer.getArgs());

                // A failure in the follow-up is also logged and wrapped, in the same way as a
                // query failure.
                return followupCallable.call();
            } catch (Exception e) {
                Log.error("JdbcTemplate error", e);
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Logs an error when the caller is not on the database thread.
     * The unchecked variants skip this check.
     */
    private void checkThread() {
        // The thread is checked by name only. A mismatch is logged together with a stack trace and
        // the query still runs.
        if (!Thread.currentThread().getName().equals(threadName)) {
            Log.error("Database query not performed on database thread");
            Log.error(new Throwable());
        }
    }

    /**
     * Queries for an integer result, checking the current thread.
     * <p>
     * This variant logs an error when it is not running on the database thread.
     */
    public int queryForInt(final String query, final Object... params) {
        checkThread();
        return queryForIntUnchecked(query, params);
    }

    /**
     * Queries for an integer result without checking the thread.
     */
    public int queryForIntUnchecked(final String query, final Object... params) {
        final long start = System.currentTimeMillis();
        // Throws EmptyResultException when no row comes back and NonUniqueResultException when
        // there is more than one row. A SQL NULL reads as 0 through getInt.
        int result = requireSingleResult(transactions.queryList(query, params, (rs, i) -> rs.getInt(1)));
        logSlowQuery(query, start, params);
        return result;
    }

    /**
     * Queries for a double result without checking the thread.
     */
    public double queryForDouble(final String query, final Object... params) {
        final long start = System.currentTimeMillis();
        // Has the same single-row rule as queryForIntUnchecked; a SQL NULL reads as 0.0.
        double result = requireSingleResult(transactions.queryList(query, params, (rs, i) -> rs.getDouble(1)));
        logSlowQuery(query, start, params);
        return result;
    }

    private static <T> T requireSingleResult(List<T> result) {
        if (result.isEmpty()) {
            throw new EmptyResultException();
        }
        if (result.size() > 1) {
            throw new NonUniqueResultException();
        }
        return result.get(0);
    }

    /**
     * Only durations strictly above 500 ms are logged. Locale.UK fixes the number format of the
     * duration, so it does not depend on the default locale.
     */
    private void logSlowQuery(String query, long start, Object... params) {
        long duration = System.currentTimeMillis() - start;
        if (duration > SLOW_QUERY_THRESHOLD_MILLIS) {
            Log.warning(new MessageFormat("Query took {0} milliseconds: {1}; args={2}", Locale.UK).format(new Object[]{duration, query, formatArgs(params)}));
        }
    }

    private void setArguments(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            final int index = i + 1;
            StatementParameterSetter.setParameter(ps, index, params[i]);
        }
    }

    /**
     * Lets a caller pass an existing Object[] as the whole varargs list: a lone array argument is
     * unwrapped into the argument list itself. A caller that means to bind one array as a single
     * parameter cannot do so through this path.
     */
    private Object[] unwrapArguments(final Object[] args) {
        if (args.length == 1 && args[0] instanceof Object[]) {
            return (Object[]) args[0];
        }
        return args;
    }

    /**
     * A single result query executed in the calling thread.
     */
    public <T> T queryForObject(final String query, final Class<T> type, final Object... params) {
        checkThread();
        final long start = System.currentTimeMillis();
        // With no arguments the query runs through a plain Statement and maps the first column
        // without applying type. With arguments it is prepared, bound and mapped as type.
        T result = ArrayUtils.isEmpty(params) ? transactions.queryForSingleValue(query) : transactions.queryForObject(query, type, unwrapArguments(params));
        logSlowQuery(query, start, params);
        return result;
    }

    public <T> T queryForMappedObject(final String query, final RowMapper<T> rowMapper, final Object... params) {
        checkThread();
        final long start = System.currentTimeMillis();
        T result = ArrayUtils.isEmpty(params) ? transactions.queryForObject(query, rowMapper) : transactions.queryForObject(query, rowMapper, unwrapArguments(params));
        logSlowQuery(query, start, params);
        return result;
    }

    public <T> Optional<T> queryForOptional(final String query, final RowMapper<T> rowMapper, final Object... params) {
        checkThread();
        final long start = System.currentTimeMillis();
        // Unlike the other queries, there is no empty-parameter branch here; params is always
        // bound, unwrapped first.
        T result = transactions.queryForObjectWithArgs(query, rowMapper, unwrapArguments(params));
        logSlowQuery(query, start, params);
        return Optional.ofNullable(result);
    }

    public void query(final String query, final RowCallbackHandler extractor, final Object... params) {
        checkThread();
        final long start = System.currentTimeMillis();
        transactions.query(query, params, extractor);
        logSlowQuery(query, start, params);
    }

    public void queryUnchecked(final String query, final RowCallbackHandler extractor, final Object... params) {
        final long start = System.currentTimeMillis();
        transactions.query(query, params, extractor);
        logSlowQuery(query, start, params);
    }

    public <T> List<T> queryForList(final String query, final RowMapper<T> rowMapper, final Object... params) {
        checkThread();
        final long start = System.currentTimeMillis();
        // Unwrapping only affects the bound arguments; the slow-query log still receives the
        // params exactly as they were passed.
        List<T> result = ArrayUtils.isEmpty(params) ? transactions.query(query, rowMapper) : transactions.queryList(query, unwrapArguments(params), rowMapper);
        logSlowQuery(query, start, params);
        return result;
    }

    /**
     * Run an update statement and capture any generated id.
     */
    public int updateAndGetKey(String sql, PreparedStatementCreator psc) {
        checkThread();
        final long start = System.currentTimeMillis();
        // The sql argument is used only for the slow-query log; the statement that runs comes from
        // psc.
        KeyHolder keyHolder = transactions.updateWithKeys(psc);
        logSlowQuery(sql, start);
        // Assumes a generated key exists; the KeyHolder decides what happens when there is none or
        // when there are several.
        return keyHolder.getKey().intValue();
    }

    /**
     * Runs an "INSERT", "UPDATE" or "DELETE" statement, or a static
     * (non-prepared) statement when no arguments are given.
     *
     * @param query INSERT, UPDATE or DELETE statement
     * @param params arguments to bind to the query (pass none if you can't be
     *            bothered to write an empty new Object[0]);
     * @return the number of rows affected
     */
    public int executeUpdate(String query, Object... params) {
        // There is no thread check here, unlike most of the other update and query methods.
        final long start = System.currentTimeMillis();
        // With no arguments the statement is sent as static SQL, so any placeholder in it is left
        // unbound.
        int result = ArrayUtils.isEmpty(params) ? transactions.executeUpdate(query) : transactions.update(query, unwrapArguments(params));
        logSlowQuery(query, start, params);
        return result;
    }

    /**
     * Returns the transaction handle. Use to set larger transactions or sequences, or to
     * commit a transaction after updates.
     *
     * <p>It is easy to forget to close transactions and to leave locks over other transactions.
     * Therefore it is better to constrain the transaction to whatever block begins it, and
     * ensure it is properly committed or rolled back.
     */
    public TransactionalDataSource getTransactionManager() {
        // One shared instance serves all threads; the open transaction is tracked per thread
        // inside it.
        return transactions;
    }

    /**
     * Returns the transaction handle, the same one as {@link #getTransactionManager()}.
     */
    public TransactionalDataSource getTransactionHandle() {
        return transactions;
    }

    /**
     * Rethrows a checked exception through a callback interface that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
