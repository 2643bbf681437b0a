/*
 * Builds the Tomcat JDBC connection pool for the main H2 database, in memory when
 * AppSettings.MEMDB is set and otherwise in a file under the user data path. Both URLs register
 * DatabaseListener as H2's database event listener and use the same compression, store and cache
 * options.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class DataSourceFactory {
    public static DataSource createDataSource() {
        String jdbcUrl;
        String driverClassName;
        // H2 receives the listener's class name in the URL and creates the instance itself.
        String datasource = DatabaseListener.class.getCanonicalName();
        if (AppSettings.MEMDB) {
            Log.warning("Using memory-only database");
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
            // closes, until the JVM exits.
            jdbcUrl = ("jdbc:h2:mem:evlador;DB_CLOSE_DELAY=-1") +
                    ";DATABASE_EVENT_LISTENER='" + datasource +
                    "';COMPRESS_LOB=DEFLATE;MV_STORE=false;CACHE_SIZE=65536"; // Use 64MB cache
            driverClassName = "org.h2.Driver";
        } else if (AppSettings.deferredStartup) {
            String prefix = "";
            String suffix = "";
            throw new RuntimeException("Derby not yet implemented");
        } else {
            String prefix = "jdbc:";
            driverClassName = "org.h2.Driver";
            String suffix = "h2:" + AppSettings.userDataPath + "/" + AppSettings.PRODUCT_CODE;
            jdbcUrl = prefix + suffix + (";DATABASE_EVENT_LISTENER='" + datasource +
                    "';COMPRESS_LOB=DEFLATE;MV_STORE=false;CACHE_SIZE=65536"); // Use 64MB cache
        }
        Log.info("database url: " + jdbcUrl);
        String dbUser = AppSettings.deferredStartup ? "" : "sa";
        PoolProperties p = new PoolProperties();
        p.setUrl(jdbcUrl);
        p.setDriverClassName(driverClassName);
        p.setUsername(dbUser);
        p.setPassword("");
        // StatementCache keeps up to 100 prepared statements per pooled connection for reuse.
        p.setJdbcInterceptors("org.apache.tomcat.jdbc.pool.interceptor.StatementCache(max=100)");
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
        dataSource.setPoolProperties(p);
        return dataSource;
    }
}
