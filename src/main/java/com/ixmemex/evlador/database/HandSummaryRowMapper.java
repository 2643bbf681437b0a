/*
 * Turns one ResultSet row into a HandSummaryRow by reading fixed columns by name and then one
 * integer column per HandPlayerFact, with the column name supplied by each fact. mapRow is the
 * RowMapper entry point and delegates to toHandSummary.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.database.RowMapper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class HandSummaryRowMapper implements RowMapper {

    public HandSummaryRow toHandSummary(ResultSet rs, int i) throws SQLException {

        long nonShowdownTakeInCents = rs.getLong("NONSHOWDOWNTAKEINCENTS");
        Timestamp startTime = rs.getTimestamp("STARTTIME");
        long takeInCents = rs.getLong("TAKEINCENTS");
        long showdownTakeInCents = rs.getLong("SHOWDOWNTAKEINCENTS");
        double takeInBigBlinds = rs.getDouble("TAKEINBIGBLINDS");
        BigDecimal rakePaidAmount = rs.getBigDecimal("RAKEPAID");
        // RAKEPAID is read as a BigDecimal so that SQL NULL can be detected and turned into 0;
        // longValue drops any fraction, so 12.9 becomes 12.
        long rakePaid = 0;
        if (rakePaidAmount != null) {
            rakePaid = rakePaidAmount.longValue();
        }

        // Sized to the enum and filled by ordinal, matching HandSummaryRow.getFact; every fact's
        // column must be present in the result or getInt throws SQLException.
        int[] facts = new int[HandPlayerFact.values().length];
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            int factValue = rs.getInt(fact.getDatabaseColumnUpperCase());
            facts[fact.ordinal()] = factValue;
        }

        return new HandSummaryRow(nonShowdownTakeInCents, startTime, takeInCents, showdownTakeInCents, takeInBigBlinds, rakePaid, facts);
    }

    @Override
    public Object mapRow(ResultSet rs, int i) throws SQLException {
        return toHandSummary(rs, i);
    }
}
