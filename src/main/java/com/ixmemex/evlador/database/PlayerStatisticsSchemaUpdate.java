/*
 * Creates two calculation tables and then records the new schema version: PlayerStatisticsCalc,
 * keyed by Name, and PlayerDistributionsCalc, keyed by distribution, step and name. applyUpgrade
 * fetches the query runner and JDBC template from the DatabaseServer singleton under its lock and
 * runs createCalcTables. It calls updateSchemaVersion only after both statements have run. Both
 * statements use CREATE TABLE IF NOT EXISTS, so running the step again leaves existing tables
 * untouched.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class PlayerStatisticsSchemaUpdate extends SchemaUpgradeStep {

    private JdbcTemplate jdbc;
    private DatabaseTemplate template;
    private Connection connection;

    public PlayerStatisticsSchemaUpdate() {
        super(49, 50, 2);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();
        final DatabaseServer databaseServer = DatabaseServer.getInstance();
        synchronized (databaseServer) {
            template = databaseServer.getQueryRunner();
            jdbc = template.getJdbcTemplate();
        }
        createCalcTables();
        updateSchemaVersion(template);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000L) + " seconds");
    }

    private void createCalcTables() {
        // Value, Min and Max hold up to 12 digits with 3 after the decimal point, and the
        // timestamps default to the time of insertion.
        String playerStatisticsTableSql = "" +
                "CREATE TABLE IF NOT EXISTS PlayerStatisticsCalc (\n" +
                "    Name varchar(30) not null,\n" +
                "    Value decimal(12,3) not null,\n" +
                "    Created timestamp default NOW(),\n" +
                "    Modified timestamp default NOW(),\n" +
                "    primary key (Name)\n" +
                ");";

        String playerDistributionsTableSql = "" +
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

        // This table has to be created first because PlayerDistributionsCalc declares a foreign
        // key on Name that refers to it.
        logStep("Adding new table PlayerStatisticsCalc");
        jdbc.execute(playerStatisticsTableSql);

        logStep("Adding new table PlayerDistributionsCalc");
        jdbc.execute(playerDistributionsTableSql);
    }

}
