package com.ixmemex.evlador.database;

/**
 * SQL used by the hand verification flow, built for a given table: clearing verification of invalid hands, marking a
 * hand verified, reading invalidity, and selecting a batch of unverified hands.
 */
public final class VerificationSql {

    private VerificationSql() {
    }

    public static String clearVerificationSql(String table) {
        // The table name is concatenated into the SQL, so callers must pass a known table name.
        // This resets only the hands that are flagged invalid.
        return "UPDATE " + table + " SET isVerified=FALSE WHERE isInvalid=TRUE";
    }

    public static String markVerifiedSql(String table) {
        return "UPDATE " + table + " SET isVerified=TRUE, isInvalid=?, invalidReason=? WHERE gameid=?";
    }

    public static String selectInvaliditySql(String table) {
        return "SELECT isInvalid, dayid FROM " + table + " WHERE gameid=?";
    }

    public static String selectUnverifiedIdsSql(String table, int batchSize) {
        // The batch size is concatenated into the SQL as a literal. No ORDER BY is given, so which
        // unverified rows come back is up to the database.
        return "SELECT gameid FROM " + table + " WHERE isVerified=FALSE FETCH FIRST " + batchSize + " ROWS ONLY";
    }
}
