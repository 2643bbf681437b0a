/*
 * Recomputes stored cash-hand results in big blinds from takeInCents and each hand's stake level,
 * then records the new schema version. applyUpdate fetches a template and delegates to
 * repairCashBigBlinds, which runs the single UPDATE, logs the row count and bumps the version.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

public class CashBigBlindRepair extends SchemaUpdateStep {

    /**
     * Dividing as DOUBLE and then casting to REAL means 250 cents at a 50-cent big blind stores
     * 5.0.
     */
    private static final String bigBlindExpression =
            "CAST(CAST(f.takeInCents AS DOUBLE) / s.bigblindamount AS REAL)";

    static final String repairSql =
            // Recomputes takeInBigBlinds from takeInCents and the stake level's big blind wherever
            // the stored value matches neither the REAL nor the DOUBLE quotient.
            "UPDATE RingGamePlayerHand f " +
            "SET takeInBigBlinds = (SELECT " + bigBlindExpression + " " +
            "FROM StakeLevel s WHERE s.stakelevelid = f.stakelevelid) " +
            "WHERE f.takeInCents IS NOT NULL " +
            "AND EXISTS (SELECT 1 FROM StakeLevel s " +
            "WHERE s.stakelevelid = f.stakelevelid AND s.bigblindamount > 0 " +
            "AND f.takeInBigBlinds <> " + bigBlindExpression + " " +
            "AND f.takeInBigBlinds <> CAST(f.takeInCents AS DOUBLE) / s.bigblindamount)";

    public CashBigBlindRepair() {
        super(77, 78, 1);
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;

        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        logStep("Repairing cash hand results in big blinds");
        repairCashBigBlinds(jdbcTemplate);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    int repairCashBigBlinds(JdbcTemplate jdbcTemplate) {
        // The big blind > 0 test inside EXISTS keeps rows with a zero blind out, so the SET
        // subquery never divides by zero. Rows whose takeInCents is null are also left alone.
        int rowsUpdated = jdbcTemplate.executeUpdate(repairSql);
        Log.info("PCP-110: repaired " + rowsUpdated + " cash hand results in big blinds");
        updateSchemaVersion(jdbcTemplate);
        return rowsUpdated;
    }

}
