/*
 * Runs SQL through a DataSource, asking it for a connection on every call and closing the
 * connection, statement and result set through nested try-with-resources before returning.
 * Plain-string methods use a Statement. Methods with arguments prepare a statement and bind the
 * arguments by position. Query variants turn rows into results through a RowMapper that builds a
 * list, a ResultSetExtractor, or a RowCallbackHandler that is given each row in turn. An
 * SQLException, including one thrown while closing, is converted into a DataAccessException with a
 * label and, where known, the SQL. Apart from the DataSource, no state is kept between calls.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.StatementParameterSetter;
import com.evlador.db.ObjectRowMapper;
import com.evlador.db.errors.ConnectionFailureException;
import com.evlador.db.errors.DataAccessException;
import com.evlador.db.errors.ConnectionLimitException;
import com.evlador.db.errors.DefaultSqlExceptionTranslator;
import com.evlador.db.errors.SqlExceptionTranslator;
import com.evlador.db.support.DataAccessUtils;
import com.evlador.db.support.KeyHolder;
import com.evlador.db.support.JdbcValueExtractor;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class JdbcTemplateCore {

    private final DataSource dataSource;

    public JdbcTemplateCore(DataSource dataSource) {
        this.dataSource = Preconditions.checkNotNull(dataSource);
    }

    /**
     * Driver error code 90020 becomes ConnectionLimitException, and every other SQLException
     * becomes ConnectionFailureException; the caller owns the connection returned and must close
     * it.
     */
    public Connection getConnection() throws ConnectionFailureException {
        Connection con = null;
        try {
            con = dataSource.getConnection();
        } catch (SQLException e) {
            final int errorCode = e.getErrorCode();
            if (errorCode == 90020) {
                throw new ConnectionLimitException(e);
            }
            throw new ConnectionFailureException(e);
        }
        return con;
    }

    /**
     * A new translator is built on each failure; the method is package-private, so a subclass in
     * this package can return a different one.
     */
    SqlExceptionTranslator getExceptionTranslator() {
        return new DefaultSqlExceptionTranslator();
    }

    public void execute(String sql) throws DataAccessException {
        class ExecuteStatementCallback implements StatementCallback {

            @Override
            public Object doInStatement(Statement stmt) throws SQLException {
                stmt.execute(sql);
                return null;
            }

        }

        // Errors from executing or from closing either resource are translated here under the
        // label "StatementCallback" with the SQL.
        try {
            try (Connection con = getConnection()) {
                try (Statement stmt = con.createStatement()) {
                    new ExecuteStatementCallback().doInStatement(stmt);
                }
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    public <T> List<T> query(final String sql, final RowMapper<T> rowMapper) throws DataAccessException {
        // Rows are numbered from 0, so the third row is mapped with rowNum 2; an empty result set
        // yields an empty list.
        final ResultSetExtractor<List<T>> rse = resultSet -> {
            List<T> results = Lists.newArrayList();
            int rowNum = 0;
            while (resultSet.next()) {
                T t = rowMapper.mapRow(resultSet, rowNum++);
                results.add(t);
            }
            return results;
        };

        class QueryStatementCallback implements StatementCallback {

            @Override
            public Object doInStatement(Statement stmt) throws SQLException {
                try (ResultSet rs = stmt.executeQuery(sql)) {
                    return rse.extractData(rs);
                }
            }

        }

        try {
            try (Connection con = getConnection()) {
                try (Statement stmt = con.createStatement()) {
                    // The cast holds because the callback returns the list built by rse.
                    return (List<T>) new QueryStatementCallback().doInStatement(stmt);
                }
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    /**
     * Every row is mapped before DataAccessUtils.requiredSingleResult checks the count of the
     * list.
     */
    public <T> T queryForObject(final String sql, final RowMapper<T> rowMapper) throws DataAccessException {
        final List<T> results = query(sql, rowMapper);
        return DataAccessUtils.requiredSingleResult(results);
    }

    /**
     * Uses an ObjectRowMapper without a required type, so the result type is inferred at the call
     * site and is not checked here.
     */
    public <T> T queryForObject(final String sql) throws DataAccessException {
        return queryForObject(sql, new ObjectRowMapper<>());
    }

    /**
     * The Integer returned is the update count from executeUpdate, unboxed on return.
     */
    public int update(final String sql) throws DataAccessException {
        class UpdateStatementCallback implements StatementCallback {

            @Override
            public Object doInStatement(Statement stmt) throws SQLException {
                return stmt.executeUpdate(sql);
            }

        }

        try {
            try (Connection con = getConnection()) {
                try (Statement stmt = con.createStatement()) {
                    return (Integer) (new UpdateStatementCallback()).doInStatement(stmt);
                }
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    /**
     * This is the shared core of the prepared-statement paths: the creator builds the statement
     * from the connection, the action runs it, and both resources are closed afterwards. The
     * failing SQL is reported only if the creator also implements SqlProvider; otherwise null is
     * passed to the translator.
     */
    private <T> T execute(PreparedStatementCreator psc, PreparedStatementCallback<T> action) throws DataAccessException {
        try {
            try (Connection con = getConnection()) {
                try (PreparedStatement ps = psc.createPreparedStatement(con)) {
                    return action.doInPreparedStatement(ps);
                }
            }
        } catch (SQLException ex) {
            String sql = null;
            if (psc instanceof SqlProvider) {
                sql = ((SqlProvider) psc).getSql();
            }
            throw getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    private <T> T query(PreparedStatementCreator psc, final PreparedStatementSetter pss, final ResultSetExtractor<T> rse) throws DataAccessException {
        class QueryPreparedStatementCallback implements PreparedStatementCallback<T> {

            @Override
            public T doInPreparedStatement(PreparedStatement ps) throws SQLException {
                // Parameters must be bound before executeQuery runs, so setValues comes first.
                pss.setValues(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    return rse.extractData(rs);
                }
            }

        }

        return execute(psc, new QueryPreparedStatementCallback());
    }

    /**
     * Nothing is bound here, so the creator must return a statement that is ready to run.
     */
    public <T> T query(PreparedStatementCreator psc, final ResultSetExtractor<T> rse) throws DataAccessException {
        class QueryPreparedStatementCallback implements PreparedStatementCallback<T> {

            @Override
            public T doInPreparedStatement(PreparedStatement ps) throws SQLException {
                try (ResultSet rs = ps.executeQuery()) {
                    return rse.extractData(rs);
                }
            }

        }

        return execute(psc, new QueryPreparedStatementCallback());
    }

    /**
     * The extractor returns null, so nothing comes back; the handler sees each row in turn.
     */
    public void query(PreparedStatementCreator psc, RowCallbackHandler rch) throws DataAccessException {
        query(psc, new RowCallbackHandlerResultSetExtractor(rch));
    }

    private void query(final String sql, final PreparedStatementSetter pss, final RowCallbackHandler rch) throws DataAccessException {
        query(new SimplePreparedStatementCreator(sql), pss, new RowCallbackHandlerResultSetExtractor(rch));
    }

    /**
     * The SQL is prepared as written and args are wrapped in ArgPreparedStatementSetter, then rows
     * go to rch.
     */
    public void query(final String sql, final Object[] args, RowCallbackHandler rch) throws DataAccessException {
        query(sql, new ArgPreparedStatementSetter(args), rch);
    }

    /**
     * Numbering and list building match the plain-SQL query: rowNum counts from 0.
     */
    public <T> List<T> query(PreparedStatementCreator psc, final RowMapper<T> rowMapper) throws DataAccessException {
        class RowMapperResultSetExtractor implements ResultSetExtractor<List<T>> {

            @Override
            public List<T> extractData(ResultSet rs) throws SQLException {
                List<T> results = Lists.newArrayList();
                int rowNum = 0;
                while (rs.next()) {
                    results.add(rowMapper.mapRow(rs, rowNum++));
                }
                return results;
            }
        }

        return query(psc, new RowMapperResultSetExtractor());
    }

    /**
     * Prepares sql, binds args through ArgPreparedStatementSetter and collects the mapped rows
     * into a list, which is empty when no rows match.
     */
    public <T> List<T> query(final String sql, final Object[] args, RowMapper<T> rm) throws DataAccessException {
        return query(new SimplePreparedStatementCreator(sql), new ArgPreparedStatementSetter(args), new ResultSetExtractor<List<T>>() {

            @Override
            public List<T> extractData(ResultSet rs) throws SQLException {
                List<T> results = Lists.newArrayList();
                int rowNum = 0;
                while (rs.next()) {
                    results.add(rm.mapRow(rs, rowNum++));
                }
                return results;
            }
        });
    }

    public <T> T queryForObject(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        // Going through execute with a SimplePreparedStatementCreator means errors carry the label
        // "PreparedStatementCallback" and the SQL.
        List<T> results = execute(new SimplePreparedStatementCreator(sql), new PreparedStatementCallback<List<T>>() {

            @Override
            public List<T> doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                new ArgPreparedStatementSetter(args).setValues(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    List<T> results = Lists.newArrayList();
                    int rowNum = 0;
                    while (rs.next()) {
                        results.add(rowMapper.mapRow(rs, rowNum++));
                    }
                    return results;
                }
            }
        });
        return DataAccessUtils.requiredSingleResult(results);
    }

    /**
     * Same as queryForObject with arguments, but the single-result check comes from
     * singleResult, so an empty result is treated differently.
     */
    public <T> T queryForOptionalObject(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        try {
            try (Connection con = getConnection()) {
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    // Arguments are bound directly here rather than through
                    // ArgPreparedStatementSetter.
                    setStatementParameters(ps, args);
                    try (ResultSet rs = ps.executeQuery()) {
                        final List<T> results = Lists.newArrayList();

                        int rowNum = 0;
                        while (rs.next()) {
                            results.add(rowMapper.mapRow(rs, rowNum++));
                        }
                        // The count check runs inside the try blocks, while the result set and
                        // connection are still open.
                        return DataAccessUtils.singleResult(results);
                    }
                }
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    /**
     * Unlike the one-argument overload, the ObjectRowMapper here is given the required type.
     */
    public <T> T queryForObject(String sql, Class<T> type, Object... args) throws DataAccessException {
        return queryForObject(sql, new ObjectRowMapper<>(type), args);
    }

    /**
     * The creator decides whether the statement was prepared to return generated keys; each key
     * row becomes a map from column label to value.
     */
    public KeyHolder updateAndReturnGeneratedKeys(PreparedStatementCreator psc) throws DataAccessException {

        return execute(psc, new PreparedStatementCallback<KeyHolder>() {
            public KeyHolder doInPreparedStatement(PreparedStatement ps) throws SQLException {
                // The update count is not used; only the generated keys are returned.
                ps.executeUpdate();

                List<Map<String, Object>> generatedKeys = Lists.newArrayList();

                try (ResultSet keys = ps.getGeneratedKeys()) {
                    List<Map<String, Object>> keyRs = Lists.newArrayList();
                    while (keys.next()) {
                        keyRs.add(mapRow(keys));
                    }
                    generatedKeys.addAll(keyRs);
                }
                return new KeyHolder(generatedKeys);
            }
        });
    }

    /**
     * Columns are numbered from 1. LinkedHashMap keeps their order, so labels ID and NAME give
     * {ID=…, NAME=…}. A repeated label keeps the value of its last column.
     */
    private Map<String, Object> mapRow(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        Map<String, Object> mapOfColValues = new LinkedHashMap(columnCount);
        for (int i = 1; i <= columnCount; i++) {
            String key = rsmd.getColumnLabel(i);
            Object obj = JdbcValueExtractor.getResultSetValue(rs, i);
            mapOfColValues.put(key, obj);
        }
        return mapOfColValues;
    }

    /**
     * args must not be null, because its length is read during binding. Errors are labelled
     * "StatementCallback" even though a prepared statement is used.
     */
    public int update(final String sql, Object[] args) {
        try {
            try (Connection con = getConnection()) {
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    setStatementParameters(ps, args);
                    return ps.executeUpdate();
                }
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    // Binds the arguments to the statement's parameters, which are numbered from 1.
    private static void setStatementParameters(PreparedStatement ps, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            // For args {"a", 5}, "a" is bound to parameter 1 and 5 to parameter 2; an empty array
            // binds nothing.
            StatementParameterSetter.setParameter(ps, i + 1, args[i]);
        }
    }

    /**
     * Prepares the SQL with no extra options; because it implements SqlProvider, execute can
     * report the SQL when a call fails.
     */
    public static class SimplePreparedStatementCreator implements PreparedStatementCreator, SqlProvider {

        private final String sql;

        /**
         * Create a new PreparedStatementCreator for the given SQL.
         *
         * @param sql the SQL statement to create
         */
        public SimplePreparedStatementCreator(String sql) {
            Preconditions.checkNotNull(sql, "SQL must not be null");
            this.sql = sql;
        }


        @Override
        public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
            return con.prepareStatement(this.sql);
        }

        @Override
        public String getSql() {
            return this.sql;
        }
    }

    /**
     * Adapts a RowCallbackHandler to the extractor contract: the loop advances the cursor before
     * each call, and the result is always null.
     */
    private static class RowCallbackHandlerResultSetExtractor implements ResultSetExtractor<Object> {

        private final RowCallbackHandler rch;

        public RowCallbackHandlerResultSetExtractor(RowCallbackHandler rch) {
            this.rch = rch;
        }

        public Object extractData(ResultSet rs) throws SQLException {
            while (rs.next()) {
                this.rch.processRow(rs);
            }
            return null;
        }

    }

}
