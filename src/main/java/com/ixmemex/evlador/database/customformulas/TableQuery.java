/*
 * Answers whether the hero has any play money ring game hands, counting the matching
 * RingGameHeroHand rows on the caller's thread.
 */
package com.ixmemex.evlador.database.customformulas;

/**
 * Queries on the stored ring game tables.
 */
public final class TableQuery extends DatabaseSupport {

    private TableQuery() {
    }

    /** Whether any ring game hand of the hero was played for play money. */
    public static boolean hasPlayMoneyTables() {
        // Any count above zero gives true, so a single play money hand is enough.
        return getConnection().queryForInt("SELECT COUNT(*) FROM RingGameHeroHand WHERE isplaymoney = ?", true) > 0;
    }
}
