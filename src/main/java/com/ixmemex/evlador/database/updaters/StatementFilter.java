/*
 * Tells which SQL statements get copied. It rejects exact matches, two prefixes and any text
 * containing INFORMATION_SCHEMA.LOB, all compared case-sensitively.
 */
package com.ixmemex.evlador.database.updaters;

public final class StatementFilter {

    private StatementFilter() {
    }

    /**
     * A null statement throws NullPointerException from equals.
     */
    public static boolean isCopyableStatement(String statement) {
        return !(
                statement.equals("ROLLBACK") ||
                        statement.equals("CALL DATABASE()") ||
                        statement.startsWith("SELECT COUNT(*) FROM ") ||
                        statement.startsWith("ALTER TABLE ") ||
                        statement.equals("SELECT ENTRIES FROM TOURNAMENT B WHERE A.TOURNAMENTID = B.TOURNAMENTID") ||
                        statement.contains("INFORMATION_SCHEMA.LOB")
        );
    }

}
