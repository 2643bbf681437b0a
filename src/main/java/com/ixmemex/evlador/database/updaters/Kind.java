/*
 * Pairs each kind of hand with its hero table and player table names. The repair concatenates
 * these names straight into its UPDATE text.
 */
package com.ixmemex.evlador.database.updaters;

/**
 * The two kinds of stored hands a repair walks: the hero table and the player table of each.
 */
enum Kind {
    CASH("RingGameHeroHand", "RingGamePlayerHand"),
    TOURNAMENT("TournamentHeroHand", "TournamentPlayerHand");

    final String heroTable;
    final String playerTable;

    Kind(String heroTable, String playerTable) {
        this.heroTable = heroTable;
        this.playerTable = playerTable;
    }
}
