/*
 * Supplies the 888-specific parts of a stored-hand result repair: a query that picks out the 888
 * hands of one kind, a parser for their stored text, and the title and per-kind wording. The base
 * class and the status reporter are set up through the constructor.
 */
package com.ixmemex.evlador.database.updaters;

import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks._888poker._888PokerHandParser;

import java.io.StringReader;
import java.util.List;
import java.util.function.Consumer;

/**
 * Gives the 888 cash and tournament hands their results back.
 */
final class Hand888ResultRepair extends StoredHandResultRepair {

    /**
     * This is the only query parameter, so hands from other networks are never selected.
     */
    static final int CASINO_ID = PokerNetwork._888_POKER.getId();

    Hand888ResultRepair(JdbcTemplate database, Consumer<String> statusReporter) {
        super(database, statusReporter);
    }

    /**
     * NOT EXISTS also selects hands with no player rows at all. The table names come from the kind
     * and are joined into the SQL text, not bound.
     */
    @Override
    List<HandRow> fetchHeroRows(JdbcTemplate database, Kind kind) {
        // the 888 hands where no player took anything in
        return database.queryForList("SELECT h.gameid, h.gamenumber, r.dayid"
                        + " FROM Hand h"
                        + " JOIN " + kind.heroTable + " r ON r.gameid = h.gameid"
                        + " WHERE h.casinoid = ?"
                        + " AND NOT EXISTS (SELECT 1 FROM " + kind.playerTable + " p"
                        + " WHERE p.gameid = h.gameid AND p.takeInCents > 0)"
                        + " ORDER BY r.dayid, h.gameid",
                (resultSet, rowNumber) -> new HandRow(
                        resultSet.getInt(1), resultSet.getLong(2), resultSet.getInt(3)),
                CASINO_ID);
    }

    @Override
    List<Hand> parseHands(String handText) {
        // A new parser is built over the given text on each call.
        return new _888PokerHandParser(new StringReader(handText), null).parse();
    }

    @Override
    String getTitle() {
        return "888";
    }

    @Override
    String describeKind(Kind kind) {
        // Any kind other than CASH gets the tournament wording.
        return kind == Kind.CASH
                ? "Gave the 888 cash hands their results back"
                : "Gave the 888 tournament hands their results back";
    }
}
