/*
 * Process-wide key/value cache of Serializable objects stored in a local H2 database under the
 * cache directory. The private constructor deletes any earlier database file and recreates the
 * SimpleCache table, so nothing survives a restart. After that, get, put and clear each borrow a
 * pooled connection and run one statement. Every SQLException is logged and rethrown as a
 * RuntimeException.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import com.ixmemex.evlador.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

public class ObjectCache {

    private static final ObjectCache INSTANCE = new ObjectCache();

    private final DataSource dataSource;

    public static ObjectCache getInstance() {
        return INSTANCE;
    }

    private ObjectCache() {
        final String dbName = AppSettings.CACHE_DIR + "/" + "objectCache";
        // The .h2.db file is the storage file of H2's page store, which MV_STORE=false selects
        // below.
        final File dbFile = new File(dbName + ".h2.db");
        if (dbFile.exists()) {
            try {
                Files.deleteIfExists(dbFile.toPath());
            } catch (IOException e) {
                Log.error("Failed to delete cache", e);
            }
        }

        // JdbcConnectionPool hands out connections to the same embedded database, so concurrent
        // callers share one table.
        dataSource = JdbcConnectionPool.create("jdbc:h2:" + dbName + ";MV_STORE=false", "sa", "sa");

        createTable();
    }

    private void createTable() {
        // Dropping the table first leaves it empty even if the file deletion above failed.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("" +
                     "DROP TABLE IF EXISTS SimpleCache; " +
                     "CREATE TABLE SimpleCache (\n" +
                     "  CacheKey   VARCHAR PRIMARY KEY,\n" +
                     "  CacheValue OTHER    NOT NULL,\n" +
                     "  CreateTime DATETIME NOT NULL\n" +
                     ")")) {
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.error("Error creating cache", e);
            throw new RuntimeException(e);
        }
    }

    public Serializable get(String cacheKey, long maxAgeMillis) {
        // Despite its name, now holds the oldest accepted creation time. For example, maxAgeMillis
        // 60000 returns only entries put within the last minute, and the comparison is strictly
        // newer.
        Timestamp now = new Timestamp(System.currentTimeMillis() - maxAgeMillis);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT CacheValue FROM SimpleCache WHERE CacheKey=? AND CreateTime > ?")) {
            statement.setString(1, cacheKey);
            statement.setTimestamp(2, now);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return (Serializable) resultSet.getObject(1);
                }
                // null means the entry is missing or too old. Expired rows stay in the table until
                // put replaces them or clear runs.
                return null;
            }
        } catch (SQLException e) {
            Log.error("Error when getting value from cache with key = " + cacheKey, e);
            throw new RuntimeException(e);
        }
    }

    public void put(String cacheKey, Serializable cacheValue) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "MERGE INTO SimpleCache (CacheKey, CacheValue, CreateTime) KEY(CacheKey) VALUES (?, ?, ?)")) {
            statement.setString(1, cacheKey);
            // Types.OTHER binds the object to the OTHER column, which H2 keeps in serialized form.
            statement.setObject(2, cacheValue, Types.OTHER);
            statement.setTimestamp(3, now);
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.error("Error when putting value into cache with key = " + cacheKey, e);
            throw new RuntimeException(e);
        }
    }

    public void clear() {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("TRUNCATE TABLE SimpleCache")) {
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.error("Error clearing cache", e);
            throw new RuntimeException(e);
        }
    }

}
