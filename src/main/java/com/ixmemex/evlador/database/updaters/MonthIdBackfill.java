package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.util.List;

/**
 * Recomputes the {@code monthid} column of each table from its start time, as
 * the number of months since January 1970, wherever the stored value differs.
 */
public class MonthIdBackfill extends SchemaUpdateStep {

    public MonthIdBackfill() {
        // The step count is the number of tables, one logged step per table.
        super(72, 73, tablesWithStartTimeColumns().size());
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;
        TransactionalDataSource transactionManager;
        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            transactionManager = jdbcTemplate.getTransactionManager();
        }

        // Each table gets its own statement, so a failure leaves the earlier tables already
        // re-filed.
        for (String[] tuple : tablesWithStartTimeColumns()) {
            logStep("Filing each month's last day under its own month in " + tuple[0]);
            transactionManager.execute(monthIdUpdateSql(tuple[0], tuple[1]));
        }

        // The version is bumped only after every table is updated, so an exception here leaves the
        // update to run again.
        updateSchemaVersion(jdbcTemplate);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    /**
     * The tables to fix, each paired with its start time column. In
     * {@code Tournament} the column is spelled {@code starttime} rather than
     * {@code startTime}.
     *
     * @return the table and time column pair of each table to fix
     */
    static List<String[]> tablesWithStartTimeColumns() {
        return List.of(
                new String[]{"RingGameHeroHand", "startTime"},
                new String[]{"RingGamePlayerHand", "startTime"},
                new String[]{"TournamentHeroHand", "startTime"},
                new String[]{"TournamentPlayerHand", "startTime"},
                new String[]{"Tournament", "starttime"},
                new String[]{"RingGameHeroSummary", "startTime"},
                new String[]{"TournamentHeroSummary", "startTime"});
    }

    /**
     * The statement that re-files every row. It only touches rows that have a
     * start time and whose monthid differs from the computed one.
     *
     * @param table the table to re-file
     * @param startTimeColumn the column that belongs to the monthid column
     * @return the UPDATE statement
     */
    static String monthIdUpdateSql(String table, String startTimeColumn) {
        // Months since January 1970, counted from zero: March 2021 gives (2021 - 1970) * 12 + 3 -
        // 1 = 614.
        String monthId = "(YEAR(" + startTimeColumn + ") - 1970) * 12 + MONTH(" + startTimeColumn + ") - 1";
        // The WHERE repeats the expression so rows already correct are not rewritten, which makes
        // a rerun cheap.
        return "UPDATE " + table + " SET monthid = " + monthId
                + " WHERE " + startTimeColumn + " IS NOT NULL AND monthid <> " + monthId;
    }
}
