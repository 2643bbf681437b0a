/*
 * Scans the Hand table in gameid batches for GGPoker hands of the requested kind whose text shows
 * a cashout, and supplies the parser, title and messages that the base repair class uses to
 * rebuild their results. fetchHeroRows collects the candidates, parseHands turns one text back
 * into Hand objects, and getTitle and describeKind label the progress output.
 */
package com.ixmemex.evlador.database.updaters;

import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.ggpoker.GGHandParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Finds the GGPoker hands whose hand history text records a cashout, so that
 * their stored results can be rebuilt from that text.
 */
final class GGPokerCashoutRepair extends StoredHandResultRepair {

    private static final int GG_POKER_NETWORK_ID = PokerNetwork.GGPOKER.getId();
    private static final int BATCH_SIZE = 500;

    /**
     * @param jdbcTemplate the connection to the database
     * @param progressListener receives progress messages
     */
    GGPokerCashoutRepair(JdbcTemplate jdbcTemplate, Consumer<String> progressListener) {
        super(jdbcTemplate, progressListener);
    }

    @Override
    List<HandRow> fetchHeroRows(JdbcTemplate jdbcTemplate, Kind kind) {
        List<HandRow> candidates = new ArrayList<>();
        // On an empty Hand table MIN returns null, so the method returns an empty list before the
        // loop unboxes highest.
        Integer lowest = jdbcTemplate.queryForObject("SELECT MIN(gameid) FROM Hand", Integer.class);
        Integer highest = jdbcTemplate.queryForObject("SELECT MAX(gameid) FROM Hand", Integer.class);
        if (lowest == null) {
            return candidates;
        }
        // Each pass covers the range (after, after + 500], capped at highest; with ids 1 to 1200
        // the passes are (0,500], (500,1000] and (1000,1200].
        for (long after = lowest - 1L; after < highest; after += BATCH_SIZE) {
            // The row mapper adds matching rows to candidates as a side effect, so the list that
            // queryForList returns is ignored.
            jdbcTemplate.queryForList(
                    "SELECT h.gameid, h.gamenumber, r.dayid, t.text" +
                    " FROM Hand h JOIN " + kind.heroTable + " r ON r.gameid = h.gameid" +
                    " JOIN HandHistoryText t ON t.gameid = h.gameid" +
                    " WHERE h.gameid > ? AND h.gameid <= ? AND h.casinoid = ?",
                    (rs, rowNum) -> {
                        String handText = rs.getString(4);
                        // Only hands whose text mentions a cashout are candidates.
                        if (handText != null && (handText.contains(": Receives Cashout (") ||
                                handText.contains(": Pays Cashout Risk ("))) {
                            candidates.add(new HandRow(rs.getInt(1), rs.getLong(2), rs.getInt(3)));
                        }
                        return null;
                    },
                    (int) after,
                    (int) Math.min(after + BATCH_SIZE, highest),
                    GG_POKER_NETWORK_ID);
        }
        // The query has no ORDER BY, so this sort by gameid, then dayid, gives callers a fixed
        // order.
        candidates.sort(Comparator.comparingInt(HandRow::getGameId)
                .thenComparingInt(HandRow::getDayId));
        return candidates;
    }

    @Override
    List<Hand> parseHands(String handHistoryText) {
        return new GGHandParser(new StringReader(handHistoryText), null).parse();
    }

    @Override
    String getTitle() {
        return "GGPoker";
    }

    @Override
    String describeKind(Kind kind) {
        // Any kind other than CASH gets the tournament message.
        return kind == Kind.CASH
                ? "Gave the GGPoker cash hands their cashouts"
                : "Gave the GGPoker tournament hands their cashouts";
    }

}
