/*
 * Turns one query row into a HandRecord. Numeric ids in the row are looked up as network, game
 * type, position and street, packed card columns are decoded, and the live flag given at
 * construction is copied into every record. mapRow is the RowMapper entry point and simply
 * delegates to mapHand.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.codec.CardCodec;
import com.ixmemex.evlador.database.queries.GameKeys;
import com.ixmemex.evlador.model.HandRecord;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Street;

import java.math.BigDecimal;
import java.sql.ResultSet;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

/**
 * A mapper which turns a ResultSet row into a HandRecord.
 */
public class HandRowMapper implements RowMapper {

    /**
     * Fixed for the mapper's lifetime and applied to every row; it is never read from the result
     * set.
     */
    private final boolean isLive;

    public HandRowMapper(boolean isLive) {
        this.isLive = isLive;
    }

    /**
     * SneakyThrows lets a SQLException from the ResultSet escape without a throws clause, so
     * callers see it unchecked.
     */
    @SneakyThrows
    public HandRecord mapHand(ResultSet resultSet, int i) {
        PokerNetwork casino = PokerNetwork.findById(resultSet.getInt("casinoid"));
        int gameId = resultSet.getInt("gameId");
        int tournamentId = resultSet.getInt("tournamentId");
        boolean isPlayMoney = resultSet.getBoolean("isplaymoney");
        GameType gameType = GameType.findById(resultSet.getInt("gametypeid"));
        // Hole cards are read as a long, while the board on the next line is read as an int,
        // before each is decoded.
        Cards downCards = CardCodec.decode(resultSet.getLong("downcards"));
        Cards boardCards = CardCodec.decode(resultSet.getInt("board"));
        Position position = Position.findById(resultSet.getInt("positionid"));
        DateTime date = new DateTime(resultSet.getTimestamp("startTime").getTime());
        long takeInCents = resultSet.getLong("takeInCents");
        double takeInBigBlinds = resultSet.getDouble("takeInBigBlinds");
        // Only the value 1 counts as starred; 0 or any other number gives false.
        boolean isStar = resultSet.getInt("star") == 1;
        Street allInStreet = Street.findById(resultSet.getInt("allInStreetId"));
        double equityPercentage = resultSet.getDouble("equityPercentage");
        long equityValueDiffInCents = resultSet.getLong("equityValueDiffInCents");
        BigDecimal rakePaid = resultSet.getBigDecimal("rakePaid");
        // A SQL NULL rake becomes 0. longValue() drops any fraction, so for example 12.75 becomes
        // 12.
        long rakePaidCents = 0L;
        if (rakePaid != null) {
            rakePaidCents = rakePaid.longValue();
        }
        boolean isRunItTwice = false;
        // Only a negative tournament id reads the column; for 0 or above the flag stays false.
        if (tournamentId < 0) { // run it twice is only read for hands outside a tournament
            isRunItTwice = resultSet.getBoolean("isRunItTwice");
        }

        String gameKeyLocal = GameKeys.gameKey(casino, gameId);

        boolean isGameInvalid = resultSet.getBoolean("isInvalid");
        String invalidReason = resultSet.getString("invalidReason");
        // An empty reason becomes null, so "no reason" has a single form. A non-empty reason is
        // kept exactly as read, including any surrounding whitespace.
        String trimmedInvalidReason = invalidReason == null || invalidReason.isEmpty() ? null : invalidReason;

        HandRecord hand = new HandRecord(casino, gameId, isPlayMoney, gameType, date, takeInCents, takeInBigBlinds,
                downCards, boardCards, isStar, position, allInStreet, equityPercentage, equityValueDiffInCents,
                isLive, rakePaidCents, tournamentId, isRunItTwice, gameKeyLocal, isGameInvalid, trimmedInvalidReason);
        hand.setBrand(resultSet.getString("brand"));
        return hand;
    }

    @Override
    public Object mapRow(ResultSet resultSet, int i) {
        return mapHand(resultSet, i);
    }
}
