/*
 * Creates two statistics tables, PlayerStatisticsCalc and PlayerDistributionsCalc, and then
 * records the schema version. apply gets a JdbcTemplate and its transaction manager from the
 * shared DatabaseServer under its monitor. createTables runs both CREATE TABLE IF NOT EXISTS
 * statements through that manager, with the statistics table first because the distributions
 * table's foreign key refers to it.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class PlayerStatsCalcTablesUpdater extends SchemaUpdate {

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public PlayerStatsCalcTablesUpdater() {
        super(49, 50, 2);
    }

    @Override
    public void apply() {
        long start = System.currentTimeMillis();

        // Both handles are read while holding the DatabaseServer instance's monitor, serializing
        // with other code that locks it.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            session = database.getTransactionManager();
        }
        createTables();
        // Recorded only after both tables are created, so a failure leaves the version unchanged.
        updateSchemaVersion(database);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000L + " seconds");
    }

    private void createTables() {
        // One row per named statistic; decimal(12,3) allows 9 digits before the point and 3 after,
        // e.g. 123456789.123.
        String createStatisticsTable =
                "CREATE TABLE IF NOT EXISTS PlayerStatisticsCalc (\n" +
                        "    Name varchar(30) not null,\n" +
                        "    Value decimal(12,3) not null,\n" +
                        "    Created timestamp default NOW(),\n" +
                        "    Modified timestamp default NOW(),\n" +
                        "    primary key (Name)\n" +
                        ");";

        // One row per distribution, step and statistic name; the foreign key means every Name here
        // must already exist in PlayerStatisticsCalc.
        String createDistributionsTable =
                "CREATE TABLE IF NOT EXISTS PlayerDistributionsCalc (\n" +
                        "    Distribution varchar(30) not null,\n" +
                        "    Step smallint not null,\n" +
                        "    Name varchar(30) not null,\n" +
                        "    Min decimal(12,3) not null,\n" +
                        "    Max decimal(12,3) not null,\n" +
                        "    Count int not null,\n" +
                        "    Modified timestamp default NOW(),\n" +
                        "    primary key (Distribution, Step, Name),\n" +
                        "    foreign key (Name) references PlayerStatisticsCalc(Name)\n" +
                        ");";

        logStep("Adding new table PlayerStatisticsCalc");
        // Runs first because the distributions table's foreign key needs PlayerStatisticsCalc to
        // exist; IF NOT EXISTS lets both statements run again without failing.
        session.execute(createStatisticsTable);
        logStep("Adding new table PlayerDistributionsCalc");
        session.execute(createDistributionsTable);
    }

}
