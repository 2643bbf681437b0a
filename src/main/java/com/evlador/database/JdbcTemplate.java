/*
 * Runs SQL against a DataSource, taking a connection per call and closing connection, statement
 * and result set with try-with-resources before returning. Plain Statement methods handle SQL
 * without parameters. Most prepared-statement methods meet in the private execute, which builds
 * the statement through a PreparedStatementCreator and runs it through a
 * PreparedStatementCallback. Results are shaped by a RowMapper collected into a list, by a
 * ResultSetExtractor, or by a RowCallbackHandler wrapped in RowCallbackExtractor. SQLExceptions
 * are turned into the translator's exceptions, tagged with the SQL and the kind of call.
 */
package com.evlador.database;

import com.evlador.db.ObjectRowMapper;
import com.evlador.db.StatementParameterSetter;
import com.evlador.db.errors.ConnectionFailureException;
import com.evlador.db.errors.ConnectionLimitException;
import com.evlador.db.errors.DefaultSqlExceptionTranslator;
import com.evlador.db.errors.SqlExceptionTranslator;
import com.evlador.db.support.DataAccessUtils;
import com.evlador.db.support.JdbcValueExtractor;
import com.evlador.db.support.KeyHolder;
import com.ixmemex.databaseframework.SqlProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

public class JdbcTemplate {

    private final DataSource dataSource;

    public JdbcTemplate(DataSource dataSource) {
        // A null DataSource fails here with NullPointerException instead of on the first query.
        this.dataSource = Objects.requireNonNull(dataSource);
    }

    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            // Error 90020 is mapped to ConnectionLimitException and every other error to
            // ConnectionFailureException.
            if (e.getErrorCode() == 90020) {
                throw new ConnectionLimitException(e);
            } else {
                throw new ConnectionFailureException(e);
            }
        }
    }

    /**
     * Creates a new translator on each call; package-private so that DatabaseTemplate can
     * translate its own SQLExceptions.
     */
    SqlExceptionTranslator getExceptionTranslator() {
        return new DefaultSqlExceptionTranslator();
    }

    // =====================================================================================================================================
    // general queries
    // =====================================================================================================================================
    public void execute(String sql) {
        // Whatever result set or update count execute produces is discarded.
        try {
            try (Connection con = getConnection(); Statement stmt = con.createStatement()) {
                stmt.execute(sql);
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    /**
     * Uses a plain Statement, so no parameters can be bound; rows are mapped in order with row
     * numbers 0, 1, 2 and so on.
     */
    public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper) {
        ResultSetExtractor<List<T>> resultSetExtractor = rs -> {
            List<T> result = new ArrayList<>();
            int rowNum = 0;
            while (rs.next()) {
                result.add(rowMapper.mapRow(rs, rowNum++));
            }
            return result;
        };
        try {
            try (Connection con = getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                return resultSetExtractor.extractData(rs);
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    public <T> T queryForObject(String sql, RowMapper<T> rowMapper) {
        // The whole list is built before requiredSingleResult receives it.
        return DataAccessUtils.requiredSingleResult(queryForList(sql, rowMapper));
    }

    /**
     * Maps the first column through ObjectRowMapper without a target type.
     */
    public <T> T queryForObject(String sql) {
        return queryForObject(sql, new ObjectRowMapper<>());
    }

    /**
     * The cast hands the strings over as the argument array of queryForObject(String, RowMapper,
     * Object...), so each string binds one parameter.
     */
    public int queryForInt(String sql, String... args) {
        RowMapper<Integer> rowMapper = (rs, rownum) -> rs.getInt(1);
        return queryForObject(sql, rowMapper, (Object[]) args);
    }

    /**
     * Returns the driver's update count for the plain statement.
     */
    public int executeUpdate(String sql) {
        try {
            try (Connection con = getConnection(); Statement stmt = con.createStatement()) {
                return stmt.executeUpdate(sql);
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    // =====================================================================================================================================
    // =====================================================================================================================================
    // Methods dealing with prepared statements
    // =====================================================================================================================================
    // =====================================================================================================================================

    private <T> T execute(PreparedStatementCreator psc, PreparedStatementCallback<T> action) {
        try {
            // Statement closes before connection, and an SQLException thrown by the callback or by
            // either close reaches the catch.
            try (Connection con = getConnection(); PreparedStatement ps = psc.createPreparedStatement(con)) {
                return action.doInPreparedStatement(ps);
            }
        } catch (SQLException ex) {
            // The SQL text is known only when the creator is a SqlProvider; otherwise null goes to
            // the translator.
            String sql = null;
            if (psc instanceof SqlProvider) {
                SqlProvider sqlProvider = (SqlProvider) psc;
                sql = sqlProvider.getSql();
            }
            throw getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    /**
     * Binds parameters through pss before executing, then hands the whole result set to rse.
     */
    private <T> T query(PreparedStatementCreator psc, PreparedStatementSetter pss, ResultSetExtractor<T> rse) {
        return execute(psc, ps -> {
            pss.setValues(ps);
            try (ResultSet rs = ps.executeQuery()) {
                return rse.extractData(rs);
            }
        });
    }

    /**
     * There is no setter here: the creator must bind any parameters itself, as the creators in
     * DatabaseTemplate's async callables do.
     */
    public <T> T query(PreparedStatementCreator psc, ResultSetExtractor<T> rse) {
        return execute(psc, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return rse.extractData(rs);
            }
        });
    }

    public void query(PreparedStatementCreator psc, RowCallbackHandler rch) {
        // RowCallbackExtractor feeds rows to the handler and yields null, which is discarded.
        query(psc, new RowCallbackExtractor(rch));
    }

    private void query(String sql, PreparedStatementSetter pss, RowCallbackHandler rch) {
        // SqlStatementCreator makes translated errors carry the SQL text.
        execute(new SqlStatementCreator(sql), ps -> {
            pss.setValues(ps);
            try (ResultSet rs = ps.executeQuery()) {
                return new RowCallbackExtractor(rch).extractData(rs);
            }
        });
    }

    public void query(String sql, Object[] args, RowCallbackHandler rch) {
        query(sql, new ArgumentArraySetter(args), rch);
    }

    /**
     * Row numbers start at 0 and rise by one per row.
     */
    public <T> List<T> query(PreparedStatementCreator psc, RowMapper<T> rowMapper) {
        return query(psc, (ResultSetExtractor<List<T>>) rs -> {
            List<T> result = new ArrayList<>();
            int rowNum = 0;
            while (rs.next()) {
                result.add(rowMapper.mapRow(rs, rowNum++));
            }
            return result;
        });
    }

    public <T> List<T> queryForList(String sql, Object[] args, RowMapper<T> rowMapper) {
        ArgumentArraySetter pss = new ArgumentArraySetter(args);
        ResultSetExtractor<List<T>> rse = rs -> {
            List<T> result = new ArrayList<>();
            int rowNum = 0;
            while (rs.next()) {
                result.add(rowMapper.mapRow(rs, rowNum++));
            }
            return result;
        };
        return query(new SqlStatementCreator(sql), pss, rse);
    }

    public <T> T queryForObject(String sql, RowMapper<T> rowMapper, Object... args) {
        ResultSetExtractor<List<T>> rse = rs -> {
            List<T> result = new ArrayList<>();
            int rowNum = 0;
            while (rs.next()) {
                result.add(rowMapper.mapRow(rs, rowNum++));
            }
            return result;
        };
        ArgumentArraySetter pss = new ArgumentArraySetter(args);
        // requiredSingleResult receives the full list, so every row is mapped before one is
        // chosen.
        return DataAccessUtils.requiredSingleResult(execute(new SqlStatementCreator(sql), ps -> {
            pss.setValues(ps);
            try (ResultSet rs = ps.executeQuery()) {
                return rse.extractData(rs);
            }
        }));
    }

    /**
     * Maps rows the same way as queryForObject but hands the list to DataAccessUtils.singleResult
     * instead of requiredSingleResult, and manages its own connection instead of using execute.
     */
    public <T> T queryForSingleObject(String sql, RowMapper<T> rowMapper, Object... args) {
        try {
            try (Connection connection = getConnection(); PreparedStatement ps = connection.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    StatementParameterSetter.setParameter(ps, i + 1, args[i]);
                }
                try (ResultSet resultSet = ps.executeQuery()) {
                    List<T> result = new ArrayList<>();
                    int rowNum = 0;
                    while (resultSet.next()) {
                        result.add(rowMapper.mapRow(resultSet, rowNum++));
                    }
                    return DataAccessUtils.singleResult(result);
                }
            }
        } catch (SQLException ex) {
            // sql is passed to the translator directly, since no creator is involved.
            throw getExceptionTranslator().translate("PreparedStatementCallback", sql, ex);
        }
    }

    public <T> T queryForObject(String sql, Class<T> type, Object... args) {
        // ObjectRowMapper, built with the target type, converts each row.
        return queryForObject(sql, new ObjectRowMapper<T>(type), args);
    }

    /**
     * Runs the update, then reads each generated-key row as a label-to-value map; the creator must
     * prepare the statement so that the driver returns generated keys, for example with
     * Statement.RETURN_GENERATED_KEYS.
     */
    public KeyHolder updateAndGetKeys(PreparedStatementCreator psc) {
        return execute(psc, ps -> {
            ps.executeUpdate();
            List<Map<String, Object>> generatedKeys = new ArrayList<>();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                List<Map<String, Object>> rsList = new ArrayList<>();
                while (rs.next()) {
                    rsList.add(extractRowMap(rs));
                }
                generatedKeys.addAll(rsList);
            }
            return new KeyHolder(generatedKeys);
        });
    }

    /**
     * Columns are 1-based; LinkedHashMap keeps column order, and a repeated label keeps the later
     * column's value.
     */
    private Map<String, Object> extractRowMap(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            row.put(rsmd.getColumnLabel(i), JdbcValueExtractor.getResultSetValue(rs, i));
        }
        return row;
    }

    /**
     * Binds every arg to parameter i + 1 and returns the update count; errors are tagged
     * StatementCallback.
     */
    public int updateWithArgs(final String sql, Object[] args) {
        try {
            try (Connection connection = getConnection(); PreparedStatement ps = connection.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    StatementParameterSetter.setParameter(ps, i + 1, args[i]);
                }
                return ps.executeUpdate();
            }
        } catch (SQLException ex) {
            throw getExceptionTranslator().translate("StatementCallback", sql, ex);
        }
    }

    /**
     * Because it is a SqlProvider, execute can report the SQL text when a statement fails.
     */
    public static class SqlStatementCreator implements PreparedStatementCreator, SqlProvider {

        private final String sql;

        public SqlStatementCreator(String sql) {
            // A null SQL fails at construction, before any connection is taken.
            Objects.requireNonNull(sql, "SQL must not be null");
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

    private static class RowCallbackExtractor implements ResultSetExtractor<Object> {

        private final RowCallbackHandler rowCallback;

        public RowCallbackExtractor(RowCallbackHandler rch) {
            this.rowCallback = rch;
        }

        @Override
        public Object extractData(ResultSet rs) throws SQLException {
            // next() is evaluated first, so the handler only sees positioned rows; a false return
            // stops reading and leaves the later rows unread.
            while (rs.next() && rowCallback.processRow(rs)) {
                // intentional
            }
            // Always returns null; any results live in the handler.
            return null;
        }
    }

}
