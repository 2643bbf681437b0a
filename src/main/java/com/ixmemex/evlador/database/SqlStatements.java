package com.ixmemex.evlador.database;

/**
 * Builders for the SQL statements used to verify games in a hand table.
 */
public final class SqlStatements {

    private SqlStatements() {
    }

    /** Clears the verified flag for every game marked invalid. */
    public static String unverifyInvalidGames(String tableName) {
        // Only the verified flag changes; invalidReason is left as it is.
        return "UPDATE " + tableName + " SET isVerified=FALSE WHERE isInvalid=TRUE";
    }

    /** Records a game's verification result (valid, or invalid with a reason). */
    public static String updateVerification(String tableName) {
        // Parameters in order: 1 isInvalid, 2 invalidReason, 3 gameid.
        return "UPDATE " + tableName + " SET isVerified=TRUE, isInvalid=?, invalidReason=? WHERE gameid=?";
    }

    /** Fetches a game's invalidity flag and its dayid. */
    public static String selectInvalidity(String tableName) {
        // Columns come back in order: 1 isInvalid, 2 dayid.
        return "SELECT isInvalid, dayid FROM " + tableName + " WHERE gameid=?";
    }

    /** Fetches up to {@code limit} ids of games not yet verified. */
    public static String selectUnverifiedGameIds(String tableName, int limit) {
        // The limit is written into the SQL text rather than bound as a parameter.
        return "SELECT gameid FROM " + tableName + " WHERE isVerified=FALSE FETCH FIRST " + limit + " ROWS ONLY";
    }
}
