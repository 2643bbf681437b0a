package com.evlador.db;

import com.evlador.database.ArgumentArraySetter;
import com.evlador.database.PreparedStatementSetter;
import com.evlador.database.ResultSetExtractor;
import com.evlador.database.RowMapper;
import com.evlador.db.errors.ConnectionFailureException;
import com.evlador.db.errors.ConnectionLimitException;
import com.evlador.db.errors.DataAccessException;
import com.evlador.db.errors.DatabaseConflictException;
import com.evlador.db.errors.DefaultSqlExceptionTranslator;
import com.evlador.db.errors.SqlExceptionTranslator;
import com.evlador.db.stats.QueryStatistics;
import com.evlador.db.stats.SqlNormalizer;
import com.evlador.db.support.DataAccessUtils;
import com.evlador.db.support.JdbcValueExtractor;
import com.evlador.db.support.KeyHolder;
import com.evlador.parser.logger.Log;
import com.ixmemex.databaseframework.SqlProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

/**
 * Used by JdbcTemplate to deal with transactions.
 * <p>
 * A transaction connection is opened with a call to
 * {@link #beginTransaction()}, and closed with either
 * {@link #commitTransaction()} or {@link #rollbackTransaction()}. As long as a
 * transaction is open on the current thread, {@link TransactionalDataSource}
 * will automatically use it, no matter what type of call is made.
 */
public class TransactionalDataSource {
    private final DataSource dataSource;
    /**
     * Holds the open transaction's connection for each thread; a thread with no entry gets fresh
     * pool connections.
     */
    private final ThreadLocal<Connection> currentConnection = new ThreadLocal<>();

    /**
     * The number of times preparing a statement is attempted when it runs into
     * lock contention.
     */
    static final int MAX_LOCK_ATTEMPTS = 3;

    /**
     * Pause between lock retries, grown linearly with the attempt number.
     */
    static final long LOCK_RETRY_BACKOFF_MILLIS = 150L;

    /**
     * Construct with a data source.
     *
     * @param dataSource the data source to draw connections from
     */
    public TransactionalDataSource(DataSource dataSource) {
        this.dataSource = Objects.requireNonNull(dataSource);
    }

    /**
     * Acquires a connection from the pool. If a transaction is open on the current
     * thread then the transaction's connection is returned rather than a new one;
     * the API user should not be aware of any difference. Any connection returned
     * should be closed as soon as possible.
     */
    public Connection getConnection() {
        // While a transaction is open, callers get a proxy whose close() does nothing. This lets
        // the usual try-with-resources pattern run inside a transaction without ending it.
        Connection transaction = currentConnection.get();

        if (transaction != null) {
            return wrapConnection(transaction);
        }

        try {
            return dataSource.getConnection();
        } catch (SQLException err) {
            // A database already open in another process gets its own exception type so that
            // callers can tell it apart from other connection failures: error code 90020 from H2,
            // SQL state XSDB6 somewhere in the chain from Derby.
            if (err.getErrorCode() == 90020 || isAlreadyBooted(err)) {
                throw new ConnectionLimitException(err);
            }

            throw new ConnectionFailureException(err);
        }
    }

    private static boolean isAlreadyBooted(SQLException err) {
        for (Throwable chained : err) {
            if (chained instanceof SQLException && "XSDB6".equals(((SQLException) chained).getSQLState())) {
                return true;
            }
        }
        return false;
    }

    /*
     * Transaction handling
     */

    /**
     * Begins a transaction on the current thread. Queries and updates made on this
     * thread will be directed to the transaction until it is committed or rolled
     * back.
     *
     * @throws IllegalStateException if a transaction is already open on this thread
     */
    public void beginTransaction() {
        // Nested transactions are rejected; savepoints are the way to mark inner points.
        if (currentConnection.get() != null) {
            throw new IllegalStateException("a transaction is already open on " + Thread.currentThread().getName());
        }

        // The current thread has no transaction at this point, so this is always a real pool
        // connection and not the proxy.
        Connection connection = getConnection();
        try {
            connection.setAutoCommit(false);
        } catch (SQLException err) {
            // The connection is closed on failure because the thread-local has not been set yet
            // and nothing else would release it.
            closeConnection(connection);
            throw getExceptionTranslator().translate("beginTransaction", null, err);
        }

        // The connection is stored only after auto-commit has been turned off, so a failed begin
        // leaves no transaction recorded for the thread.
        currentConnection.set(connection);
    }

    /**
     * @return true if a transaction is open on the calling thread
     */
    public boolean isTransactionActive() {
        return currentConnection.get() != null;
    }

    /**
     * Sets a savepoint within the open transaction.
     *
     * @return the savepoint, to be passed to {@link #rollbackToSavepoint(Savepoint)}
     * @throws IllegalStateException if no transaction is open on this thread
     */
    public Savepoint setSavepoint() {
        try {
            return requireTransactionConnection().setSavepoint();
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("setSavepoint", null, err);
        }
    }

    /**
     * Rolls back the open transaction to a savepoint. The transaction stays open.
     *
     * @throws IllegalStateException if no transaction is open on this thread
     */
    public void rollbackToSavepoint(Savepoint savepoint) {
        try {
            requireTransactionConnection().rollback(savepoint);
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("rollbackToSavepoint", null, err);
        }
    }

    /**
     * Commits the open transaction. The connection is returned to auto-commit mode
     * and the transaction connection is released, whatever the outcome; a commit
     * that fails is rolled back.
     *
     * @throws IllegalStateException if no transaction is open on this thread
     */
    public void commitTransaction() {
        // Throws before any work is done when no transaction is open, so the finally block never
        // runs without a connection.
        Connection connection = requireTransactionConnection();
        try {
            connection.commit();
        } catch (SQLException err) {
            // Roll back explicitly so the connection does not go back to the pool
            // inside a live transaction.
            rollbackQuietly(connection);
            throw getExceptionTranslator().translate("commit", null, err);
        } finally {
            releaseTransactionConnection(connection);
        }
    }

    /**
     * Rolls back the open transaction. The connection is returned to auto-commit
     * mode and the transaction connection is released, whatever the outcome.
     *
     * @throws IllegalStateException if no transaction is open on this thread
     */
    public void rollbackTransaction() {
        Connection connection = requireTransactionConnection();
        try {
            connection.rollback();
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("rollback", null, err);
        } finally {
            releaseTransactionConnection(connection);
        }
    }

    private Connection requireTransactionConnection() {
        Connection transaction = currentConnection.get();
        if (transaction == null) {
            throw new IllegalStateException("no transaction is open on " + Thread.currentThread().getName());
        }

        return transaction;
    }

    /**
     * Ends the open transaction: the thread-local is cleared, the connection returns
     * to auto-commit mode and is closed, whether or not restoring auto-commit succeeds.
     */
    private void releaseTransactionConnection(Connection connection) {
        // The thread-local is cleared first, so even if the calls below fail the thread is no
        // longer in a transaction.
        currentConnection.remove();

        try {
            connection.setAutoCommit(true);
        } catch (SQLException err) {
            Log.warning("Could not restore autocommit after a transaction: " + err.getMessage());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * A failure to close is only logged and never thrown, so it cannot hide the exception that
     * caused the release.
     */
    private static void closeConnection(Connection connection) {
        try {
            connection.close();
        } catch (SQLException err) {
            Log.warning("Could not return a connection to the pool: " + err.getMessage());
        }
    }

    private static void rollbackQuietly(Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException err) {
            Log.warning("Rollback after a failed commit also failed: " + err.getMessage());
        }
    }

    /**
     * A transaction connection must not be closed by a caller of
     * {@link #getConnection()}, which would pull the transaction out from under
     * the code that opened it. Hand out a proxy that swallows close and lets
     * everything else through to the real connection.
     */
    private static Connection wrapConnection(Connection connection) {
        // Only the close() that takes no arguments is swallowed; every other call, isClosed
        // included, goes straight to the real connection.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            if ("close".equals(method.getName()) && method.getParameterCount() == 0) {
                return null;
            }

            try {
                return method.invoke(connection, args);
            } catch (InvocationTargetException err) {
                // Rethrow the original exception rather than its reflection wrapper.
                throw err.getCause();
            }
        });
    }

    /**
     * @return the {@link SqlExceptionTranslator} that converts Java's
     *         {@link SQLException} to a {@link DataAccessException}.
     *         Subclasses can override this.
     */
    SqlExceptionTranslator getExceptionTranslator() {
        // A new translator is created on every call.
        return new DefaultSqlExceptionTranslator();
    }

    /**
     * Issue a single SQL execute, typically a DDL statement.
     *
     * @param sql statement to execute
     * @throws DataAccessException if there is any problem
     */
    public void execute(String sql) {
        // Inside a transaction the connection is the proxy, so closing it here leaves the
        // transaction open.
        try (Connection connection = getConnection(); Statement stmt = connection.createStatement();) {
            stmt.execute(sql);
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    /**
     * Execute a query using a static Statement.
     *
     * @param sql SQL query to execute
     * @param rowMapper object that will map one object per row
     * @return the result List, containing mapped objects
     */
    public <T> List<T> query(String sql, final RowMapper<T> rowMapper) {
        // The RowMapper receives each row with its index counted from 0.
        final ResultSetExtractor<List<T>> rsExtractor = rs -> {
            List<T> result = new ArrayList<T>();
            for (int i = 0; rs.next(); i++) {
                result.add(rowMapper.mapRow(rs, i));
            }

            return result;
        };

        try (Connection connection = getConnection(); Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(sql);) {
            return rsExtractor.extractData(rs);
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("StatementCallback", sql, err);
        }
    }

    /**
     * Execute a single query and return a single object.
     * <p>
     * <p>If the query does not return exactly one row, an exception will be thrown.
     *
     * @param sql SQL query to execute
     * @param rowMapper object that will map one object per row
     * @return the single mapped object
     * @throws DataAccessException if there is any problem executing the query
     */
    public <T> T queryForObject(String sql, RowMapper<T> rowMapper) {
        // Requires exactly one row; what happens on zero rows or several rows is decided by
        // DataAccessUtils.requiredSingleResult.
        return DataAccessUtils.requiredSingleResult(query(sql, rowMapper));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T queryForSingleValue(String query) {
        return (T) queryForObject(query, new ObjectRowMapper());
    }

    public int queryForInt(String sql, String... params) {
        // The String varargs are passed on as Object[], so every parameter is bound as a string.
        return queryForObject(sql, (rs, i) -> rs.getInt(1), (Object[]) params);
    }

    /**
     * Execute an SQL statement and return the number of affected rows.
     * This might be an insert, update or DDL statement.
     */
    public int executeUpdate(String sql) {
        try (Connection connection = getConnection(); Statement stmt = connection.createStatement()) {
            final int affectedRows = stmt.executeUpdate(sql);
            return affectedRows;
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("StatementCallback", sql, err);
        }
    }

    /**
     * Execute the given preparedstatement.
     *
     * @param psc PreparedStatementCreator allowing a SQL statement to be
     *            recycled
     * @param action callback to produce a result after executing with the
     *            prepared statement
     * @return whatever the callback produces
     */
    private <T> T executeWithPreparedStatement(PreparedStatementCreator psc, final PreparedStatementCallback<T> action) {
        // Time the whole execution, preparation and retries included.
        long started = System.nanoTime();
        // Statistics are recorded only for creators that expose their SQL; anything else is
        // neither normalised nor counted.
        String sql = psc instanceof SqlProvider ? ((SqlProvider) psc).getSql() : null;
        String key = sql != null ? SqlNormalizer.normalize(sql) : null;

        try {
            // Each attempt takes a connection and closes it again. Within a transaction that is
            // the same connection every time, and the proxy ignores the close.
            for (int attempt = 1; ; attempt++) {
                try (Connection connection = getConnection()) {
                    PreparedStatement prepared;
                    try {
                        prepared = psc.createPreparedStatement(connection);
                    } catch (Exception err) {
                        // Creators may also rethrow SQLException without declaring it.
                        if (!(err instanceof SQLException)) {
                            // Non-SQL exceptions are rethrown as they are and are never retried.
                            throw err;
                        }

                        // Only lock contention during statement preparation is retried here.
                        DataAccessException translated = getExceptionTranslator().translate("PreparedStatementCallback", sql, (SQLException) err);
                        // At most three attempts are made, waiting 150 ms and then 300 ms between
                        // them. An interrupt during a wait does not stop the next attempt.
                        if (translated instanceof DatabaseConflictException && attempt < MAX_LOCK_ATTEMPTS) {
                            Log.warning("Statement preparation lost a lock fight (attempt " + attempt + " of " + MAX_LOCK_ATTEMPTS + "), retrying: " + err.getMessage());
                            sleepQuietly(LOCK_RETRY_BACKOFF_MILLIS * attempt);
                            continue;
                        }

                        throw translated;
                    }

                    try (PreparedStatement pstmt = prepared) {
                        // The callback runs only once. Failures while executing, as opposed to
                        // preparing, are never retried.
                        return action.doInPreparedStatement(pstmt);
                    } catch (SQLException err) {
                        throw getExceptionTranslator().translate("PreparedStatementCallback", sql, err);
                    }
                } catch (SQLException err) {
                    throw getExceptionTranslator().translate("PreparedStatementCallback", sql, err);
                }
            }
        } finally {
            if (key != null) {
                // The time is recorded on success and on failure alike, retry waits included.
                QueryStatistics.getInstance().record(key, System.nanoTime() - started);
            }
        }
    }

    /**
     * Sleeps between retries without swallowing an interrupt: the flag is restored.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException err) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Query using a prepared statement, allowing for a PreparedStatementCreator and a
     * PreparedStatementSetter.
     *
     * @param psc Callback handler that can create a PreparedStatement given a
     *            Connection
     * @param pss object that knows how to set values on the prepared statement.
     * @param rse object that will extract results.
     * @return an arbitrary result object, as returned by the ResultSetExtractor
     */
    private <T> T queryWithSetter(PreparedStatementCreator psc, final PreparedStatementSetter pss, final ResultSetExtractor<T> rse) {
        return executeWithPreparedStatement(psc, ps -> {
            try {
                // The values are bound after the statement is prepared and before it is executed,
                // on every call.
                pss.setValues(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    return rse.extractData(rs);
                }
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        });
    }


    /**
     * Execute a query using a supplied PreparedStatementCreator.
     *
     * @param psc Callback handler that can create a PreparedStatement given a
     *            Connection.
     * @param rse object that will extract results.
     * @return an arbitrary result object, as returned by the ResultSetExtractor
     * @throws DataAccessException if there is any problem
     */
    public <T> T query(PreparedStatementCreator psc, final ResultSetExtractor<T> rse) {
        return executeWithPreparedStatement(psc, ps -> {
            try {
                try (ResultSet rs = ps.executeQuery()) {
                    return rse.extractData(rs);
                }
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        });
    }

    /**
     * Execute a query, dealing with each row in the passed-in callback interface.
     */
    public void query(PreparedStatementCreator sc, RowCallbackHandler rch) {
        // The handler can stop the scan early by returning false.
        query(sc, new RowCallbackExtractor(rch));
    }

    private void queryWithSetterAndCallback(String query, PreparedStatementSetter pss, RowCallbackHandler callback) {
        executeWithPreparedStatement(new SimplePreparedStatementCreator(query), ps -> {
            try {
                pss.setValues(ps);

                try (ResultSet rs = ps.executeQuery()) {
                    return (new RowCallbackExtractor(callback)).extractData(rs);
                }
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        });
    }

    /**
     * Prepare a statement from the given SQL query, binding each element of the
     * Object[] as an argument.
     *
     * @param sql SQL to execute
     * @param args arguments to bind to the query.
     * @param rch process the query passing each row found to the callback.
     * @throws DataAccessException if there is any problem
     */
    public void query(String sql, Object[] args, RowCallbackHandler rch) {
        queryWithSetterAndCallback(sql, new ArgumentArraySetter(args), rch);
    }

    /**
     * Query using a prepared statement, mapping each row to a Java object via a RowMapper.
     *
     * @param psc PreparedStatementCreator to create the PreparedStatement
     * @param rowMapper object that will map one object per row
     * @return the result object
     */
    public <T> List<T> queryList(PreparedStatementCreator psc, final RowMapper<T> rowMapper) {
        final ResultSetExtractor<List<T>> rsExtractor = rs -> {
            List<T> result = new ArrayList<T>();
            for (int i = 0; rs.next(); i++) {
                result.add(rowMapper.mapRow(rs, i));
            }

            return result;
        };

        return query(psc, rsExtractor);
    }

    /**
     * Prepare statement using the given SQL. Query using an array of
     * arguments to bind to the placeholders in the SQL statement. <p>Row mapping is performed as in the RowMapper method.
     *
     * @param sql SQL statement to execute.
     * @param args array of arguments to bind to the query
     * @param rowMapper object that will map one object per row
     * @return the result List, containing mapped objects
     */
    public <T> List<T> queryList(String sql, Object[] args, final RowMapper<T> rowMapper) {
        ArgumentArraySetter pss = new ArgumentArraySetter(args);

        final ResultSetExtractor<List<T>> rsExtractor = rs -> {
            List<T> result = new ArrayList<T>();
            for (int i = 0; rs.next(); i++) {
                result.add(rowMapper.mapRow(rs, i));
            }

            return result;
        };

        return queryWithSetter(new SimplePreparedStatementCreator(sql), pss, rsExtractor);
    }


    /**
     * Query given SQL to create a prepared statement from the given SQL
     * query and new arguments, mapping a single result row to an object via the RowMapper.
     *
     * @param sql SQL query to execute
     * @param rowMapper object that will map one object per row
     * @param args arguments to bind to the query
     * @return the single mapped object
     */
    public <T> T queryForObject(String sql, final RowMapper<T> rowMapper, Object... args) {
        final ResultSetExtractor<List<T>> rsExtractor = rs -> {
            List<T> result = new ArrayList<T>();
            for (int i = 0; rs.next(); i++) {
                result.add(rowMapper.mapRow(rs, i));
            }

            return result;
        };

        ArgumentArraySetter pss = new ArgumentArraySetter(args);
        List<T> result = executeWithPreparedStatement(new SimplePreparedStatementCreator(sql), ps -> {
            try {
                pss.setValues(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    return rsExtractor.extractData(rs);
                }
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        });

        return DataAccessUtils.requiredSingleResult(result);
    }

    /**
     * Runs a prepared query directly on a connection and reduces the mapped rows
     * with {@link DataAccessUtils#singleResult}.
     */
    public <T> T queryForObjectWithArgs(String sql, final RowMapper<T> rowMapper, Object... args) {
        try (Connection connection = getConnection();) {
            List<T> result;

            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // Each argument is bound through StatementParameterSetter at its JDBC position,
                // which is its array index plus one.
                for (int i = 0; i < args.length; i++) {
                    final int index = i + 1; // JDBC parameters are 1-based
                    StatementParameterSetter.setParameter(ps, index, args[i]);
                }

                try (ResultSet rs = ps.executeQuery()) {
                    result = new ArrayList<T>();
                    for (int i = 0; rs.next(); i++) {
                        result.add(rowMapper.mapRow(rs, i));
                    }
                }
            }

            // The rows are reduced with singleResult rather than requiredSingleResult, so the
            // outcome on no row or several rows follows DataAccessUtils.singleResult.
            return DataAccessUtils.singleResult(result);
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    /**
     * Delegates to {@link #queryForObject(String, RowMapper, Object...)}.
     */
    public <T> T queryForObject(String sql, Class<T> requiredType, Object... args) {
        // Maps the single result column to requiredType; this still requires exactly one row.
        return queryForObject(sql, new ObjectRowMapper<>(requiredType), args);
    }

    /**
     * executeUpdate using a PreparedStatementCreator to provide SQL and any required parameters.
     * Returns generated id values. Provides a KeyHolder return value.
     *
     * @param psc allows creation of a prepared statement in connection
     * @return the generated keys as a KeyHolder
     */
    public KeyHolder updateWithKeys(final PreparedStatementCreator psc) {
        return executeWithPreparedStatement(psc, ps -> {
            try {
                // The generated keys are read only after executeUpdate. Whether there are any
                // depends on how psc prepared the statement.
                ps.executeUpdate();
                List<Map<String, Object>> keyList;

                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keyList = new ArrayList<>();
                    while (keys.next()) {
                        keyList.add(mapRow(keys));
                    }
                }

                return new KeyHolder(keyList);
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        });
    }

    private Map<String, Object> mapRow(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        // A LinkedHashMap keeps the columns in result order, keyed by label. A repeated label
        // keeps only its last value.
        Map<String, Object> mapOfColValues = new LinkedHashMap<String, Object>();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String key = rsmd.getColumnLabel(i);
            Object obj = JdbcValueExtractor.getResultSetValue(rs, i);
            mapOfColValues.put(key, obj);
        }
        return mapOfColValues;
    }

    /**
     * Execute an update with an array of arguments.
     *
     * @param sql SQL UPDATE, INSERT or DELETE statement
     * @param args arguments to bind to the query
     * @return the number of rows affected
     */
    public int update(String sql, Object[] args) {
        try (Connection connection = getConnection(); PreparedStatement pstmt = connection.prepareStatement(sql);) {
            PreparedStatement psToUse = pstmt.unwrap(PreparedStatement.class);

            // Don't strictly need to do the following...
            // In general, prepareStatement returns a PreparedStatement, but when a particular specific
            // prepareStatement function is called, the returned object can be assumed of that specific type

            for (int i = 0; i < args.length; i++) {
                final int index = i + 1; // JDBC parameters are 1-based
                StatementParameterSetter.setParameter(psToUse, index, args[i]);
            }

            // The parameters were bound on psToUse, but the update runs on pstmt.
            return pstmt.executeUpdate();
        } catch (SQLException err) {
            throw getExceptionTranslator().translate("StatementCallback", sql, err);
        }
    }

    /**
     * Rethrows a checked exception through a callback interface that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Simple adapter for PreparedStatementCreator, allowing to use a plain SQL statement.
     */
    public static class SimplePreparedStatementCreator implements PreparedStatementCreator, SqlProvider {

        private final String sql;

        /**
         * Create a new SimplePreparedStatementCreator.
         *
         * @param sql the SQL statement to create
         */
        public SimplePreparedStatementCreator(String sql) {
            Objects.requireNonNull(sql, "SQL must not be null");
            this.sql = sql;
        }

        @Override
        public PreparedStatement createPreparedStatement(Connection con) {
            try {
                return con.prepareStatement(this.sql);
            } catch (SQLException err) {
                throw sneakyThrow(err);
            }
        }

        @Override
        public String getSql() {
            return sql;
        }
    }

    private static class RowCallbackExtractor implements ResultSetExtractor<Object> {

        private final RowCallbackHandler rowCallback;

        public RowCallbackExtractor(RowCallbackHandler rowCallback) {
            this.rowCallback = rowCallback;
        }

        @Override
        public Object extractData(ResultSet rs) throws SQLException {
            while (rs.next()) {
                // Returning false stops the scan; the rest of the result set is not read.
                if (!rowCallback.processRow(rs)) {
                    break;
                }
            }

            return null;
        }

    }

}
