/*
 * Creates the two calculation tables, PlayerStatisticsCalc and PlayerDistributionsCalc, then
 * records the schema version through the base step. applyUpdate copies the JdbcTemplate and its
 * transaction manager from the DatabaseServer singleton into fields. It runs both CREATE
 * statements through that manager in a fixed order and logs how long the whole step took.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class CreateCalcTablesUpdater
        extends SchemaUpdateStep {
    private JdbcTemplate database;
    private TransactionalDataSource statement;
    private Connection connection;

    public CreateCalcTablesUpdater() {
        super(49, 50, 2);
    }

    @Override
    public void applyUpdate() {
        long time = System.currentTimeMillis();
        // Both fields are set while holding the server singleton's monitor, and createCalcTables
        // relies on statement having been set here first.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplate();
            statement = database.getTransactionManager();
        }
        createCalcTables();
        updateSchemaVersion(database);
        // Integer division truncates to whole seconds, so a run of 1999 ms logs 1.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - time) / 1000 + " seconds");
    }

    private void createCalcTables() {
        String createPlayerStatisticsCalc =
                "CREATE TABLE IF NOT EXISTS PlayerStatisticsCalc (\n" +
                "    Name varchar(30) not null,\n" +
                "    Value decimal(12,3) not null,\n" +
                "    Created timestamp default NOW(),\n" +
                "    Modified timestamp default NOW(),\n" +
                "    primary key (Name)\n" +
                ");";

        String createPlayerDistributionsCalc =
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

        // The statistics table has to exist first because PlayerDistributionsCalc declares a
        // foreign key on its Name column. IF NOT EXISTS lets either statement run again without
        // failing on a table that is already there.
        logStep("Adding new table PlayerStatisticsCalc");
        statement.execute(createPlayerStatisticsCalc);

        logStep("Adding new table PlayerDistributionsCalc");
        statement.execute(createPlayerDistributionsCalc);
    }
}
