/*
 * Wraps a JdbcTemplateCore built from the given DataSource with thread checking and slow-query
 * logging. Most synchronous methods first call checkThread, which only logs when the current
 * thread's name differs from the configured one, then time the core call and pass the elapsed
 * milliseconds to checkQueryDuration; update and queryForIntNoThreadCheck skip the thread check.
 * The createFuture methods instead return unstarted FutureTasks: each callable prepares its
 * statement inside the core call and stores it in a one-element array shared with the task, so
 * cancelling the task can also cancel the running statement.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.ObjectRowMapper;
import com.evlador.db.StatementParameterSetter;
import com.evlador.db.errors.DataAccessException;
import com.evlador.db.errors.EmptyResultException;
import com.evlador.db.errors.NonUniqueResultException;
import com.evlador.db.errors.ChartException;
import com.evlador.db.support.KeyHolder;
import com.evlador.parser.logger.Log;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;

public class JdbcTemplate {
    /**
     * Single core used by every method and returned by both getters.
     */
    private final JdbcTemplateCore templateCore;
    /**
     * Milliseconds; a query is logged only when it takes strictly longer, so 500 ms is silent and
     * 501 ms is logged.
     */
    private static final int SLOW_QUERY_LOGGING_THRESHOLD = 500;
    /**
     * Compared by exact name with the current thread in checkThread.
     */
    private final String databaseThreadName;

    public JdbcTemplate(final DataSource dataSource, final String databaseThreadName) {
        this.databaseThreadName = databaseThreadName;
        this.templateCore = new JdbcTemplateCore(dataSource);
    }

    /**
     * Renders args for the log, e.g. {7, "x"} becomes "[7, x]".
     */
    private static String toArgsString(Object... args) {
        return Arrays.toString(args);
    }

    /**
     * The array is the only link between task and callable: it stays null until the callable
     * prepares its statement, so cancel reaches the statement only after preparation. The
     * FutureTask is cancelled first and nothing else happens if that fails; a failing statement
     * cancel is logged while cancel still returns true.
     */
    private static <T> FutureTask<T> createCancellableFutureDatabaseTask(final PreparedStatement[] preparedStatement, final Callable<T> callable) {
        return new FutureTask<T>(callable) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                if (!super.cancel(mayInterruptIfRunning)) return false;
                try {
                    if (preparedStatement[0] == null) return false;
                    preparedStatement[0].cancel();
                } catch (SQLException e) {
                    Log.warning("SQL statement cancel failed", e);
                }
                return true;
            }
        };
    }

    /**
     * name appears only in the log messages. A ChartException is logged as a cancellation at info
     * level, any other DataAccessException as an error, and both are rethrown; the slow-query
     * check runs only after a successful query.
     */
    private <T> Callable<List<T>> createCallableForList(final String name, final String sql, final RowMapper<T> rowMapper, final ArgPreparedStatementSetter argPreparedStatementSetter, final PreparedStatement[] preparedStatement) {
        return () -> {
            long start = System.currentTimeMillis();
            final JdbcTemplateCore jdbcOperations = getJdbcOperations();
            // Storing the statement before binding arguments lets a cancel during binding or
            // execution find it.
            final PreparedStatementCreator preparedStatementCreator = (connection) -> {
                preparedStatement[0] = connection.prepareStatement(sql);
                argPreparedStatementSetter.setValues(preparedStatement[0]);
                return preparedStatement[0];
            };
            final List<T> results;
            try {
                results = jdbcOperations.query(preparedStatementCreator, rowMapper);
            } catch (DataAccessException e) {
                if (e instanceof ChartException) {
                    Log.info("Database statement named [" + name + "] cancelled.");
                } else {
                    Log.error("Error in database statement named [" + name + "] :" + e);
                }
                throw e;
            }
            checkQueryDuration(sql, start, argPreparedStatementSetter.getArgs());
            return results;
        };
    }

    /**
     * All rows are mapped, numbered from 0, and only the first is returned; extra rows are
     * ignored. With no rows, get(0) throws IndexOutOfBoundsException, which FutureTask.get reports
     * wrapped in an ExecutionException.
     */
    @SuppressWarnings("unchecked")
    private <T> Callable<T> createCallableForObject(final String sql, final RowMapper<T> rowMapper, final ArgPreparedStatementSetter argPreparedStatementSetter, final PreparedStatement[] preparedStatement) {
        return () -> {
            long start = System.currentTimeMillis();
            final JdbcTemplateCore jdbcOperations = getJdbcOperations();
            final ResultSetExtractor<List<T>> resultSetExtractor = (resultSet) -> {
                final List<T> results = Lists.newArrayList();
                int i = 0;
                while (resultSet.next()) {
                    results.add(rowMapper.mapRow(resultSet, i++));
                }
                return results;
            };

            final List<T> list = jdbcOperations.query(connection -> {
                preparedStatement[0] = connection.prepareStatement(sql);
                argPreparedStatementSetter.setValues(preparedStatement[0]);
                return preparedStatement[0];
            }, resultSetExtractor);
            List<T> objects = list;
            T object = objects.get(0);
            checkQueryDuration(sql, start, argPreparedStatementSetter.getArgs());
            return object;
        };
    }

    /**
     * Rows go to the handler rather than a result list, so the callable returns null to satisfy
     * Callable<Void>.
     */
    private Callable<Void> createCallableForCallback(final String sql, final RowCountCallbackHandler rowCountCallbackHandler, final ArgPreparedStatementSetter argPreparedStatementSetter, final PreparedStatement[] preparedStatement) {
        return () -> {
            long start = System.currentTimeMillis();
            getJdbcOperations().query(connection -> {
                preparedStatement[0] = connection.prepareStatement(sql);
                argPreparedStatementSetter.setValues(preparedStatement[0]);
                return preparedStatement[0];
            }, rowCountCallbackHandler);
            checkQueryDuration(sql, start, argPreparedStatementSetter.getArgs());
            return null;
        };
    }

    /**
     * Each call builds its own setter and statement holder, so separate tasks never share a
     * statement. The returned task does nothing until run, e.g. by an executor, and does not call
     * checkThread.
     */
    public <T> FutureTask<List<T>> createFutureQueryForList(final String name, final String sql, final RowMapper<T> rowMapper, final Object... args) {
        final ArgPreparedStatementSetter argPreparedStatementSetter = new ArgPreparedStatementSetter(args);
        PreparedStatement[] preparedStatement = new PreparedStatement[1];
        return createCancellableFutureDatabaseTask(preparedStatement, createCallableForList(name, sql, rowMapper, argPreparedStatementSetter, preparedStatement));
    }

    public <T> FutureTask<T> createFutureQueryForObject(final String sql, final RowMapper<T> rowMapper, final Object... args) {
        final ArgPreparedStatementSetter argPreparedStatementSetter = new ArgPreparedStatementSetter(args);
        PreparedStatement[] preparedStatement = new PreparedStatement[1];
        return createCancellableFutureDatabaseTask(preparedStatement, createCallableForObject(sql, rowMapper, argPreparedStatementSetter, preparedStatement));
    }

    public FutureTask<Void> createFutureQueryWithCallback(final String sql, final RowCountCallbackHandler rowCountCallbackHandler, final Object... args) {
        final ArgPreparedStatementSetter argPreparedStatementSetter = new ArgPreparedStatementSetter(args);
        PreparedStatement[] preparedStatement = new PreparedStatement[1];
        return createCancellableFutureDatabaseTask(preparedStatement, createCallableForCallback(sql, rowCountCallbackHandler, argPreparedStatementSetter, preparedStatement));
    }

    /**
     * Only logs and never throws, so the query still runs; logging a new Throwable records the
     * caller's stack trace.
     */
    private void checkThread() {
        if (!Thread.currentThread().getName().equals(databaseThreadName)) {
            Log.error("Database query not performed on database thread");
            Throwable throwable = new Throwable();
            Log.error(throwable);
        }
    }

    public int queryForInt(String query, Object... args) {
        checkThread();
        return queryForIntNoThreadCheck(query, args);
    }

    /**
     * Opens its own connection from the core and closes the connection, statement and result set
     * when done. Timing starts after binding, so connection setup and preparation are not counted.
     */
    public int queryForIntNoThreadCheck(String query, Object... args) {
        try (Connection connection = templateCore.getConnection(); PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            setParameters(preparedStatement, args);
            long start = System.currentTimeMillis();
            int value;
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                // Exactly one row is required: zero rows throws EmptyResultException and
                // a second row throws NonUniqueResultException.
                if (!resultSet.next()) throw new EmptyResultException();
                value = resultSet.getInt(1);
                if (resultSet.next()) throw new NonUniqueResultException();
            }
            checkQueryDuration(query, start, args);
            return value;
        } catch (SQLException e) {
            // SQLExceptions are converted through the core's translator, labelled
            // PreparedStatementCallback.
            throw templateCore.getExceptionTranslator().translate("PreparedStatementCallback", query, e);
        }
    }

    /**
     * args is varargs, so a call with none, as in updateAndReturnKey, logs args=[]. With Locale.UK
     * the duration is grouped, e.g. 1234 prints as 1,234.
     */
    private void checkQueryDuration(String query, long start, Object... args) {
        long duration = System.currentTimeMillis() - start;
        if (duration > SLOW_QUERY_LOGGING_THRESHOLD) {
            Log.warning(new MessageFormat("Query took {0} milliseconds: {1}; args={2}", Locale.UK).format(new Object[]{duration, query, toArgsString(args)}));
        }
    }

    /**
     * Same binding as ArgPreparedStatementSetter.setValues: element i goes to 1-based parameter i
     * + 1.
     */
    private void setParameters(PreparedStatement preparedStatement, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            StatementParameterSetter.setParameter(preparedStatement, i + 1, arg);
        }
    }

    /**
     * Unwraps a lone array argument: {new Object[]{1, 2}} becomes {1, 2}. Any single Object[]
     * subtype is unwrapped too, so {new String[]{"a", "b"}} becomes {"a", "b"}.
     */
    private Object[] getArguments(Object[] args) {
        if (args.length == 1 && args[0] instanceof Object[]) return (Object[]) args[0];
        return args;
    }

    /**
     * ArrayUtils.isEmpty is true for null as well as zero-length args. The slow-query log shows
     * args as passed, before unwrapping.
     */
    public <T> T queryForObject(String query, Class<T> requiredType, Object... args) throws DataAccessException {
        checkThread();
        long start = System.currentTimeMillis();
        final T result;
        // With no args the argument-free core overload is used, with a mapper for requiredType.
        if (ArrayUtils.isEmpty(args)) {
            result = templateCore.queryForObject(query, new ObjectRowMapper<>(requiredType));
        } else {
            result = templateCore.queryForObject(query, requiredType, getArguments(args));
        }
        checkQueryDuration(query, start, args);
        return result;
    }

    public <T> T queryForObject(String query, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        checkThread();
        long start = System.currentTimeMillis();
        final T result;
        if (ArrayUtils.isEmpty(args)) {
            result = templateCore.queryForObject(query, rowMapper);
        } else {
            result = templateCore.queryForObject(query, rowMapper, getArguments(args));
        }
        checkQueryDuration(query, start, args);
        return result;
    }

    /**
     * Unlike queryForObject, args always pass through getArguments with no empty-args branch; a
     * null row result becomes Optional.empty().
     */
    public <T> Optional<T> queryForOptionalObject(String query, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        checkThread();
        long start = System.currentTimeMillis();
        T result = templateCore.queryForOptionalObject(query, rowMapper, getArguments(args));
        checkQueryDuration(query, start, args);
        return Optional.ofNullable(result);
    }

    /**
     * args go to the core unchanged, without getArguments unwrapping, and ahead of the handler in
     * the core call.
     */
    public void query(String query, RowCallbackHandler rowCallbackHandler, Object... args) throws DataAccessException {
        checkThread();
        long start = System.currentTimeMillis();
        templateCore.query(query, args, rowCallbackHandler);
        checkQueryDuration(query, start, args);
    }

    /**
     * Same empty-args split as queryForObject, ending in the core's mapper-only or argument
     * overloads.
     */
    public <T> List<T> query(String query, RowMapper<T> rowMapper, Object... args) {
        checkThread();
        long start = System.currentTimeMillis();
        final List<T> result;
        if (ArrayUtils.isEmpty(args)) {
            result = templateCore.query(query, rowMapper);
        } else {
            result = templateCore.query(query, getArguments(args), rowMapper);
        }
        checkQueryDuration(query, start, args);
        return result;
    }

    /**
     * query is used only for the slow-query log; the statement itself comes from
     * preparedStatementCreator. The generated key is narrowed to int with intValue.
     */
    public int updateAndReturnKey(String query, PreparedStatementCreator preparedStatementCreator) {
        checkThread();
        long start = System.currentTimeMillis();
        KeyHolder generatedKeyHolder = templateCore.updateAndReturnGeneratedKeys(preparedStatementCreator);
        checkQueryDuration(query, start);
        return generatedKeyHolder.getKey().intValue();
    }

    /**
     * Unlike the query methods, update does not call checkThread.
     */
    public int update(final String query, final Object... args) throws DataAccessException {
        long start = System.currentTimeMillis();
        final int result;
        if (ArrayUtils.isEmpty(args)) {
            result = templateCore.update(query);
        } else {
            result = templateCore.update(query, getArguments(args));
        }
        checkQueryDuration(query, start, args);
        return result;
    }

    /**
     * Returns the same shared core that the future callables use.
     */
    public JdbcTemplateCore getJdbcOperations() {
        return templateCore;
    }

    /**
     * Does the same as getJdbcOperations.
     */
    public JdbcTemplateCore getTemplateCore() {
        return templateCore;
    }
}
