package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Locale;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class DataSourceFactory {

    /**
     * Holds the last pool that was created; every call to createPooledDataSource replaces it, and
     * it is null until the first call.
     */
    private static DataSource activeDataSource;

    public static DataSource createDataSource() {
        return createPooledDataSource(null);
    }

    public static DataSource currentDataSource() {
        return activeDataSource;
    }

    public static DataSource createPooledDataSource(String databaseUrl) {
        var syntax = DialectRegistry.getDefault();
        // A null url falls back to the default database url; both boolean arguments are ignored.
        var derbyUrl = databaseUrl != null ? databaseUrl : databaseUrl(false, true);
        Log.info("database url: " + derbyUrl);
        var p = new PoolProperties();
        p.setUrl(derbyUrl);
        p.setDriverClassName(syntax.getDriverClassName());
        // Empty credentials are passed on every connection.
        p.setUsername("");
        p.setPassword("");
        p.setValidationQuery(syntax.getSyntax().ping());
        // Connections are validated on borrow and while idle, so stale connections are dropped
        // before use.
        p.setTestOnBorrow(true);
        p.setTestWhileIdle(true);
        // The eviction runner fires every 20 minutes: 20 * 60 * 1000 = 1,200,000 ms. Idle
        // connections become evictable after 20,800,000 ms, about 5.8 hours.
        p.setTimeBetweenEvictionRunsMillis(20 * 60 * 1000);
        p.setMinEvictableIdleTimeMillis(20800000);
        p.setRemoveAbandoned(true);
        // A connection held longer than 60 seconds is reclaimed as abandoned and its stack trace
        // is logged, so long-running work must not keep one borrowed.
        p.setRemoveAbandonedTimeout(60);
        p.setLogAbandoned(true);
        var datasource = new org.apache.tomcat.jdbc.pool.DataSource();
        datasource.setPoolProperties(p);
        activeDataSource = datasource;
        return datasource;
    }

    /** The Derby database URL. */
    public static String databaseUrl(boolean ignored, boolean ignored2) {
        // In memory-only mode the folder settings are ignored and nothing is written to disk.
        if (AppConstants.MEMORY_ONLY_DATABASE) {
            Log.warning("Using memory-only database");
            return DialectRegistry.getDefault().getMemoryDatabaseUrl();
        }
        return DialectRegistry.getDefault().newDatabaseUrl(AppConstants.databaseDir, derbyDatabaseName());
    }

    /**
     * Builds an H2 jdbc file database url pointing at the given directory, using the legacy page store
     * (MV_STORE=false) and a 64 MB cache (CACHE_SIZE is in kilobytes).
     */
    public static String buildH2Url(String databaseDir) {
        // Used as a path separator here, "/" works on Windows as well. The trailing semicolon is
        // part of the url.
        return "jdbc:h2:" + databaseDir + "/" + AppConstants.APP_NAME
                + ";MV_STORE=false;CACHE_SIZE=65536;";
    }

    /** The Derby jdbc url for the database in the given directory. */
    public static String derbyUrl(String databaseDir) {
        return DialectRegistry.getDefault().newDatabaseUrl(databaseDir, derbyDatabaseName());
    }

    /** The path (no scheme) of the Derby database dir. */
    public static String derbyPath() {
        return AppConstants.databaseDir + File.separator + derbyDatabaseName();
    }

    /** The Derby database dir name: the lowercased app name followed by "_derby". */
    public static String derbyDatabaseName() {
        // Locale.ENGLISH keeps the lowercasing independent of the user's locale; under a Turkish
        // locale, for example, an "I" would not become "i".
        return AppConstants.APP_NAME.toLowerCase(Locale.ENGLISH) + "_derby";
    }


}
