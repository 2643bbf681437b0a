package com.ixmemex.evlador.database.updaters;

/**
 * Decides whether a statement from a database dump can be replayed
 * into the current database.
 */
public final class SqlStatementFilter {

    private SqlStatementFilter() {
    }

    /**
     * @param sql a statement from the dump
     * @return {@code true} if the statement should be executed
     */
    public static boolean shouldExecute(final String sql) {
        // Statements to skip are matched on exact text or on a prefix, so small changes in spacing
        // or case get past the filter.
        return !sql.equals("ROLLBACK")
                && !sql.equals("CALL DATABASE()")
                && !sql.startsWith("SELECT COUNT(*) FROM ")
                && !sql.startsWith("ALTER TABLE ")
                && !sql.equals("SELECT ENTRIES FROM TOURNAMENT B WHERE A.TOURNAMENTID = B.TOURNAMENTID")
                && !sql.contains("INFORMATION_SCHEMA.LOB");
    }

}
