/*
 * Builds the database objects for the villain/hero HUD: one wide summary table whose rows are
 * keyed by a generated identity, plus two link tables that point from a summary row to hands in
 * ring games and in tournaments. applyUpdate first stores a JdbcTemplate and its transaction
 * manager in instance fields while holding the monitor of the DatabaseServer singleton. It then
 * calls createVillainHeroHudTables, which reads the executor field to run the three DDL
 * statements. Finally it hands the template to the inherited updateSchemaVersion. Because
 * createVillainHeroHudTables depends on fields that applyUpdate assigns, it is only usable after
 * that assignment, and each of its steps depends on the one before it.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

/**
 * Schema update that moves the database from version 53 to 54 by creating the villain/hero HUD
 * summary table and the two tables that link it to shared ring-game and tournament hands.
 */
public class CreateVillainHeroHudTables extends SchemaUpdateStep {

    /**
     * Transaction manager taken from holder. Every CREATE TABLE statement in
     * createVillainHeroHudTables runs through it. It stays null until applyUpdate assigns it, so
     * calling createVillainHeroHudTables before that point would throw a NullPointerException on
     * the first execute call.
     */
    private TransactionalDataSource executor;
    /**
     * Template from the DatabaseServer singleton. It is used twice: as the source of executor, and
     * as the argument to updateSchemaVersion. As a result, the tables and the version record are
     * written through the same template object.
     */
    private JdbcTemplate holder;
    private Connection connection;

    /**
     * The constructor only passes fixed numbers to the base class and does no database work. The
     * fields stay null until applyUpdate runs, so creating an instance touches nothing in the
     * database.
     */
    public CreateVillainHeroHudTables() {
        // The first two arguments are the schema version this update expects and the one it leaves
        // behind; the third is passed through to the base class as shown.
        super(53, 54, 3);
    }

    /**
     * Creates all three tables, then records the new schema version, so the version is only
     * advanced when every CREATE TABLE has run without throwing.
     */
    @Override
    public void applyUpdate() {
        // Elapsed time is logged in whole seconds; integer division turns 1999 ms into 1, and any
        // run under a second logs as 0.
        final long start = System.currentTimeMillis();
        // Read the template and its transaction manager under the server lock
        synchronized (DatabaseServer.getInstance()) {
            // The template is read inside the block that synchronizes on the singleton's monitor.
            // The transaction manager is then derived from this same template rather than fetched
            // separately, so executor and holder always belong together.
            holder = DatabaseServer.getInstance().getJdbcTemplate();
            // Taking the transaction manager from the template captured one line above ties the
            // DDL in createVillainHeroHudTables to the same template that later records the schema
            // version.
            executor = holder.getTransactionManager();
        }

        // Table creation must come before updateSchemaVersion; if a statement throws, the version
        // stays at 53 and the update can be attempted again.
        createVillainHeroHudTables();
        // This line is reached only if createVillainHeroHudTables returned normally. That method
        // declares no checked exceptions, so anything thrown by execute must be unchecked and
        // passes straight up through applyUpdate. Unlike the steps that probe with hasIndex, there
        // is no catch block here that wraps a failure. The version is written through holder, not
        // through executor.
        updateSchemaVersion(holder);
        // The measured span covers the wait for the singleton's monitor, all three CREATE
        // statements and the version update. For example, a start at 0 ms and an end at 2500 ms
        // log as 2 seconds.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start)/ 1000 + " seconds");
    }

    /**
     * Builds and runs the three CREATE TABLE statements. There is no existence check here, so
     * running this against a database that already has these tables makes the first CREATE fail.
     */
    private void createVillainHeroHudTables() {
        // One row per hero/villain pairing in a given game context; the UNIQUE constraint over
        // hero, villain, tournament flag, play-money flag, zoom flag, table size and game type
        // keeps a second row for the same context from being inserted. Only the identity, the key
        // columns, names, casino and lastSeen are NOT NULL; every statistic counter may be NULL
        // until it is first filled.
        final String createVillainHeroHudSummary = "CREATE TABLE VillainHeroHudViewSummary\n" +
                "(\n" +
                "    villainHeroHudId        INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),\n" +
                "    heroplayerid            INTEGER     NOT NULL,\n" +
                "    villainplayerid         INTEGER     NOT NULL,\n" +
                "    isTournament            BOOLEAN     NOT NULL,\n" +
                "    isplaymoney             BOOLEAN     NOT NULL,\n" +
                "    iszoompoker             BOOLEAN     NOT NULL,\n" +
                "    tableSize               INTEGER     NOT NULL,\n" +
                "    gametypeid              INTEGER     NOT NULL,\n" +
                "\n" +
                "    heroPlayerName          VARCHAR(32) NOT NULL,\n" +
                "    villainPlayerName       VARCHAR(32) NOT NULL,\n" +
                "    casinoid                INTEGER     NOT NULL,\n" +
                "    lastSeen                TIMESTAMP   NOT NULL,\n" +
                "    takeInCents             BIGINT,\n" +
                "    showdowntakeInCents     BIGINT,\n" +
                "    nonshowdowntakeInCents  BIGINT,\n" +
                "    takeInBigBlinds         DOUBLE,\n" +
                "    rakePaid                BIGINT,\n" +
                "\n" +
                "    times_seen                            INTEGER,\n" +
                "    sat_in                                INTEGER,\n" +
                "    flop_seen                             INTEGER,\n" +
                "    vpip                                  INTEGER,\n" +
                "    preflop_raise                         INTEGER,\n" +
                "    called_preflop_raise                  INTEGER,\n" +
                "    called_preflop_raise_op               INTEGER,\n" +
                "    unopened_preflop_raise                INTEGER,\n" +
                "    unopened_preflop_raise_op             INTEGER,\n" +
                "    threebet_op                           INTEGER,\n" +
                "    threebet                              INTEGER,\n" +
                "    folded_to_threebet_op                 INTEGER,\n" +
                "    folded_to_threebet                    INTEGER,\n" +
                "    fourbet_op                            INTEGER,\n" +
                "    fourbet                               INTEGER,\n" +
                "    folded_to_fourbet_op                  INTEGER,\n" +
                "    folded_to_fourbet                     INTEGER,\n" +
                "\n" +
                "    squeeze_bet_op                        INTEGER,\n" +
                "    squeeze_bet                           INTEGER,\n" +
                "    folded_to_squeeze_bet_when_raiser_op  INTEGER,\n" +
                "    folded_to_squeeze_bet_when_raiser     INTEGER,\n" +
                "    folded_to_squeeze_bet_when_caller_op  INTEGER,\n" +
                "    folded_to_squeeze_bet_when_caller     INTEGER,\n" +
                "    squeeze_bet_in_position_op            INTEGER,\n" +
                "    squeeze_bet_in_position               INTEGER,\n" +
                "    squeeze_bet_out_of_position_op        INTEGER,\n" +
                "    squeeze_bet_out_of_position           INTEGER,\n" +
                "\n" +
                "    folded_to_threebet_in_position_op     INTEGER,\n" +
                "    folded_to_threebet_in_position        INTEGER,\n" +
                "    folded_to_threebet_out_of_position_op INTEGER,\n" +
                "    folded_to_threebet_out_of_position    INTEGER,\n" +
                "\n" +
                "    threebet_bb                           INTEGER,\n" +
                "    threebet_sb                           INTEGER,\n" +
                "    threebet_btn                          INTEGER,\n" +
                "    threebet_co                           INTEGER,\n" +
                "    threebet_mp                           INTEGER,\n" +
                "    threebet_ep                           INTEGER,\n" +
                "    threebet_opportunity_bb               INTEGER,\n" +
                "    threebet_opportunity_sb               INTEGER,\n" +
                "    threebet_opportunity_btn              INTEGER,\n" +
                "    threebet_opportunity_co               INTEGER,\n" +
                "    threebet_opportunity_mp               INTEGER,\n" +
                "    threebet_opportunity_ep               INTEGER,\n" +
                "    fourbet_bb                            INTEGER,\n" +
                "    fourbet_sb                            INTEGER,\n" +
                "    fourbet_btn                           INTEGER,\n" +
                "    fourbet_co                            INTEGER,\n" +
                "    fourbet_mp                            INTEGER,\n" +
                "    fourbet_ep                            INTEGER,\n" +
                "    fourbet_opportunity_bb                INTEGER,\n" +
                "    fourbet_opportunity_sb                INTEGER,\n" +
                "    fourbet_opportunity_btn               INTEGER,\n" +
                "    fourbet_opportunity_co                INTEGER,\n" +
                "    fourbet_opportunity_mp                INTEGER,\n" +
                "    fourbet_opportunity_ep                INTEGER,\n" +
                "\n" +
                "    steal_attempt_sb_op                   INTEGER,\n" +
                "    steal_attempt_sb                      INTEGER,\n" +
                "    steal_attempt_btn_op                  INTEGER,\n" +
                "    steal_attempt_btn                     INTEGER,\n" +
                "    steal_attempt_op                      INTEGER,\n" +
                "    steal_attempt                         INTEGER,\n" +
                "    facing_steal_attempt_bb               INTEGER,\n" +
                "    facing_steal_attempt_sb               INTEGER,\n" +
                "    facing_steal_attempt                  INTEGER,\n" +
                "    folded_to_steal_attempt_bb            INTEGER,\n" +
                "    folded_to_steal_attempt_sb            INTEGER,\n" +
                "    folded_to_steal_attempt               INTEGER,\n" +
                "    called_steal_attempt_bb               INTEGER,\n" +
                "    called_steal_attempt_sb               INTEGER,\n" +
                "    called_steal_attempt                  INTEGER,\n" +
                "    raised_steal_attempt_bb               INTEGER,\n" +
                "    raised_steal_attempt_sb               INTEGER,\n" +
                "    raised_steal_attempt                  INTEGER,\n" +
                "    folded_vs_resteal_btn_op              INTEGER,\n" +
                "    folded_vs_resteal_btn                 INTEGER,\n" +
                "    folded_vs_resteal_sb_op               INTEGER,\n" +
                "    folded_vs_resteal_sb                  INTEGER,\n" +
                "    folded_vs_resteal_op                  INTEGER,\n" +
                "    folded_vs_resteal                     INTEGER,\n" +
                "\n" +
                "    postflop_bet                          INTEGER,\n" +
                "    postflop_raised                       INTEGER,\n" +
                "    postflop_called                       INTEGER,\n" +
                "    postflop_folded                       INTEGER,\n" +
                "    postflop_call_fold_bet_or_raise       INTEGER,\n" +
                "    postflop_bet_or_raised                INTEGER,\n" +
                "    went_to_showdown                      INTEGER,\n" +
                "    won_at_showdown                       INTEGER,\n" +
                "    won_without_showdown                  INTEGER,\n" +
                "\n" +
                "    cbet_on_flop_op                       INTEGER,\n" +
                "    cbet_on_flop                          INTEGER,\n" +
                "    cbet_on_turn_op                       INTEGER,\n" +
                "    cbet_on_turn                          INTEGER,\n" +
                "    cbet_on_river_op                      INTEGER,\n" +
                "    cbet_on_river                         INTEGER,\n" +
                "    cbet_op                               INTEGER,\n" +
                "    cbet                                  INTEGER,\n" +
                "\n" +
                "    facing_cbet_on_flop                   INTEGER,\n" +
                "    folded_to_cbet_on_flop                INTEGER,\n" +
                "    facing_cbet_on_turn                   INTEGER,\n" +
                "    folded_to_cbet_on_turn                INTEGER,\n" +
                "    facing_cbet_on_river                  INTEGER,\n" +
                "    folded_to_cbet_on_river               INTEGER,\n" +
                "    facing_cbet                           INTEGER,\n" +
                "    folded_to_cbet                        INTEGER,\n" +
                "\n" +
                "    cbet_flop_on_3bet_pot_op              INTEGER,\n" +
                "    cbet_flop_on_3bet_pot                 INTEGER,\n" +
                "    folded_to_cbet_flop_on_3bet_pot_op    INTEGER,\n" +
                "    folded_to_cbet_flop_on_3bet_pot       INTEGER,\n" +
                "\n" +
                "    raised_cbet                           INTEGER,\n" +
                "    folded_to_cbet_raise_op               INTEGER,\n" +
                "    folded_to_cbet_raise                  INTEGER,\n" +
                "\n" +
                "    cbet_in_position_op                   INTEGER,\n" +
                "    cbet_in_position                      INTEGER,\n" +
                "    cbet_out_of_position_op               INTEGER,\n" +
                "    cbet_out_of_position                  INTEGER,\n" +
                "\n" +
                "    facing_cbet_in_position               INTEGER,\n" +
                "    folded_to_cbet_in_position            INTEGER,\n" +
                "    facing_cbet_out_of_position           INTEGER,\n" +
                "    folded_to_cbet_out_of_position        INTEGER,\n" +
                "\n" +
                "    times_seen_bb                         INTEGER,\n" +
                "    times_seen_sb                         INTEGER,\n" +
                "    times_seen_btn                        INTEGER,\n" +
                "    times_seen_co                         INTEGER,\n" +
                "    times_seen_mp                         INTEGER,\n" +
                "    times_seen_ep                         INTEGER,\n" +
                "    vpip_bb                               INTEGER,\n" +
                "    vpip_sb                               INTEGER,\n" +
                "    vpip_btn                              INTEGER,\n" +
                "    vpip_co                               INTEGER,\n" +
                "    vpip_mp                               INTEGER,\n" +
                "    vpip_ep                               INTEGER,\n" +
                "    pfr_bb                                INTEGER,\n" +
                "    pfr_sb                                INTEGER,\n" +
                "    pfr_sb_btn                            INTEGER,\n" +
                "    pfr_co                                INTEGER,\n" +
                "    pfr_mp                                INTEGER,\n" +
                "    pfr_ep                                INTEGER,\n" +
                "    uopfr_bb                              INTEGER,\n" +
                "    uopfr_sb                              INTEGER,\n" +
                "    uopfr_btn                             INTEGER,\n" +
                "    uopfr_co                              INTEGER,\n" +
                "    uopfr_mp                              INTEGER,\n" +
                "    uopfr_ep                              INTEGER,\n" +
                "    uopfr_opportunity_bb                  INTEGER,\n" +
                "    uopfr_opportunity_sb                  INTEGER,\n" +
                "    uopfr_opportunity_btn                 INTEGER,\n" +
                "    uopfr_opportunity_co                  INTEGER,\n" +
                "    uopfr_opportunity_mp                  INTEGER,\n" +
                "    uopfr_opportunity_ep                  INTEGER,\n" +
                "    bet_or_raised_flop                    INTEGER,\n" +
                "    bet_or_raised_turn                    INTEGER,\n" +
                "    bet_or_raised_river                   INTEGER,\n" +
                "    call_fold_bet_or_raise_flop           INTEGER,\n" +
                "    call_fold_bet_or_raise_turn           INTEGER,\n" +
                "    call_fold_bet_or_raise_river          INTEGER,\n" +
                "\n" +
                "    donk_bet_flop_op                      INTEGER,\n" +
                "    donk_bet_flop                         INTEGER,\n" +
                "    donk_bet_turn_op                      INTEGER,\n" +
                "    donk_bet_turn                         INTEGER,\n" +
                "    donk_bet_river_op                     INTEGER,\n" +
                "    donk_bet_river                        INTEGER,\n" +
                "    donk_bet_op                           INTEGER,\n" +
                "    donk_bet                              INTEGER,\n" +
                "\n" +
                "    facing_donk_bet                       INTEGER,\n" +
                "    folded_to_donk_bet                    INTEGER,\n" +
                "    called_donk_bet                       INTEGER,\n" +
                "\n" +
                "    donk_bet_in_position_op               INTEGER,\n" +
                "    donk_bet_in_position                  INTEGER,\n" +
                "    donk_bet_out_of_position_op           INTEGER,\n" +
                "    donk_bet_out_of_position              INTEGER,\n" +
                "\n" +
                "    folded_to_donk_bet_in_position_op     INTEGER,\n" +
                "    folded_to_donk_bet_in_position        INTEGER,\n" +
                "    folded_to_donk_bet_out_of_position_op INTEGER,\n" +
                "    folded_to_donk_bet_out_of_position    INTEGER,\n" +
                "\n" +
                "    check_raise_flop_op                   INTEGER,\n" +
                "    check_raise_flop                      INTEGER,\n" +
                "    check_raise_turn_op                   INTEGER,\n" +
                "    check_raise_turn                      INTEGER,\n" +
                "    check_raise_river_op                  INTEGER,\n" +
                "    check_raise_river                     INTEGER,\n" +
                "    check_raise_op                        INTEGER,\n" +
                "    check_raise                           INTEGER,\n" +
                "\n" +
                "    folded_to_check_raise_op              INTEGER,\n" +
                "    folded_to_check_raise                 INTEGER,\n" +
                "    called_three_bet                      INTEGER,\n" +
                "    limped                                INTEGER,\n" +
                "    check_folded                          INTEGER,\n" +
                "    check_folded_op                       INTEGER,\n" +
                "    check_folded_flop_op                  INTEGER,\n" +
                "    check_folded_flop                     INTEGER,\n" +
                "    check_folded_turn_op                  INTEGER,\n" +
                "    check_folded_turn                     INTEGER,\n" +
                "    check_folded_river_op                 INTEGER,\n" +
                "    check_folded_river                    INTEGER,\n" +
                "    called_three_bet_in_position_op       INTEGER,\n" +
                "    called_three_bet_in_position          INTEGER,\n" +
                "    called_three_bet_out_of_position_op   INTEGER,\n" +
                "    called_three_bet_out_of_position      INTEGER,\n" +
                "    limped_op                             INTEGER,\n" +
                "    called_three_bet_op                   INTEGER,\n" +
                "    limp_folded                           INTEGER,\n" +
                "    folded_to_fourbet_in_position_op      INTEGER,\n" +
                "    folded_to_fourbet_in_position         INTEGER,\n" +
                "    folded_to_fourbet_out_of_position_op  INTEGER,\n" +
                "    folded_to_fourbet_out_of_position     INTEGER,\n" +
                "    won_when_saw_flop                     INTEGER,\n" +
                "    updated                               TIMESTAMP DEFAULT CURRENT_TIMESTAMP,\n" +
                "\n" +
                "    UNIQUE (heroplayerid, villainplayerid, isTournament, isplaymoney, iszoompoker, tableSize, gametypeid),\n" +
                "    PRIMARY KEY (villainHeroHudId)\n" +
                ")";



        // Each row ties a summary row to a hand the pair played in ring games. Both foreign keys
        // require the referenced summary row and the RingGameHeroHand row to exist before a link
        // row is inserted.
        final String createVillainRingCommonHands = "CREATE TABLE VillainRingGameCommonHands (" +
                "     villainHeroHudId         INTEGER NOT NULL,\n" +
                "    gameid                   INTEGER NOT NULL,\n" +
                "    playerid                 INTEGER NOT NULL,\n" +
                "    created                  TIMESTAMP DEFAULT CURRENT_TIMESTAMP,\n" +
                "    foreign key (villainHeroHudId) references VillainHeroHudViewSummary(villainHeroHudId),\n" +
                "    foreign key (gameid, playerid) references RingGameHeroHand(gameid, playerid)\n" +
                ")";

        // Tournament counterpart of the ring-game link table; its hand foreign key points at
        // TournamentPlayerHand instead of RingGameHeroHand.
        final String createVillainTournamentCommonHandsQuery = "CREATE TABLE VillainTournamentCommonHands (\n" +
                "    villainHeroHudId         INTEGER NOT NULL,\n" +
                "    gameid                   INTEGER NOT NULL,\n" +
                "    playerid                 INTEGER NOT NULL,\n" +
                "    created                  TIMESTAMP DEFAULT CURRENT_TIMESTAMP,\n" +
                "    foreign key (villainHeroHudId) references VillainHeroHudViewSummary(villainHeroHudId),\n" +
                "    foreign key (gameid, playerid) references TournamentPlayerHand(gameid, playerid)\n" +
                ")";

        // The summary table has to be created first, because both link tables declare foreign keys
        // to VillainHeroHudViewSummary(villainHeroHudId) and would fail to create without it.
        logStep("Creating VillainHeroHudViewSummary - table");
        // The summary table's villainHeroHudId is GENERATED ALWAYS AS IDENTITY, starting at 1 and
        // rising by 1. Because of that, rows in both link tables must carry a value the database
        // has already generated here, not one chosen by the caller. If this statement throws, the
        // exception leaves the method at once, so neither link table is attempted.
        executor.execute(createVillainHeroHudSummary);
        // Each logStep comes just before its execute. When a statement fails, the last logged step
        // therefore names the table whose creation failed.
        logStep("Creating VillainRingGameCommonHands - table");
        // This foreign key requires RingGameHeroHand to exist already, with a primary key or
        // unique constraint on (gameid, playerid), as SQL requires for any referenced columns. The
        // link table declares no primary or unique key of its own, so it does not reject a second
        // row with the same villainHeroHudId, gameid and playerid.
        executor.execute(createVillainRingCommonHands);
        // The tournament link table is created last, after the summary table it references. Its
        // order relative to the ring-game table does not matter for the foreign keys, because
        // neither link table refers to the other.
        logStep("Creating VillainTournamentCommonHands - table");
        // This foreign key requires TournamentPlayerHand to exist with (gameid, playerid) as a
        // primary or unique key. Like the ring-game table, it has no key of its own, so it does
        // not reject a repeated triple. This is the final statement, so reaching the end of the
        // method means all three tables were created.
        executor.execute(createVillainTournamentCommonHandsQuery);
    }
}
