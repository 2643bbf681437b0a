/*
 * Turns one hand row into a HandRecord, reading every column by name and decoding the packed card
 * columns with LongCardCodec. Whether the record counts as a tournament hand comes from the
 * constructor, not from the row, so every row mapped by one instance gets the same tournament
 * flag.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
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

class HandRecordRowMapper implements RowMapper {
    private final boolean tournament;

    public HandRecordRowMapper(boolean isTournament) {
        this.tournament = isTournament;
    }

    /**
     * SneakyThrows lets SQLExceptions from the ResultSet escape without a throws clause, which
     * mapRow relies on since it declares none.
     */
    @SneakyThrows
    public HandRecord readHandRecord(ResultSet rs, int rowNum) {
        PokerNetwork network = PokerNetwork.findById(rs.getInt("casinoid"));
        int actualRowId = rs.getInt("gameId");
        int tournamentId = rs.getInt("tournamentId");
        boolean isPlayMoney = rs.getBoolean("isplaymoney");
        GameType gameType = GameType.findById(rs.getInt("gametypeid"));
        Cards playerCards = LongCardCodec.decodeCards(rs.getLong("downcards"));
        // The board is decoded as exactly five cards from an int column, matching the five-card
        // check in HandRecord.
        Cards boardCards = LongCardCodec.decodeFiveCards(rs.getInt("board"));
        Position position = Position.findById(rs.getInt("positionid"));
        DateTime startTime = new DateTime(rs.getTimestamp("startTime").getTime());
        long takeInCents = rs.getLong("takeInCents");
        double takeInBigBlinds = rs.getDouble("takeInBigBlinds");
        // Only the value 1 marks a starred hand; 0, 2 or any other number reads as not starred.
        boolean starred = rs.getInt("star") == 1;

        Street allInStreet = Street.findById(rs.getInt("allInStreetId"));
        double equityPercentage = rs.getDouble("equityPercentage");
        long equityValueDiffInCents = rs.getLong("equityValueDiffInCents");

        BigDecimal rakePaidDecimal = rs.getBigDecimal("rakePaid");
        long rakePaid = 0;
        // A SQL NULL rake becomes 0; longValue drops any fraction, so 12.9 becomes 12.
        if(rakePaidDecimal != null) {
            rakePaid = rakePaidDecimal.longValue();
        }

        boolean runItTwice = false;
        // A negative tournamentId marks a ring game row, and only then is isRunItTwice read; all
        // other rows get false.
        if (tournamentId < 0) {
            runItTwice = rs.getBoolean("isRunItTwice"); // ring game
        }

        return new HandRecord(network, actualRowId, isPlayMoney, gameType, startTime, takeInCents, takeInBigBlinds, playerCards, boardCards, starred, position, allInStreet, equityPercentage, equityValueDiffInCents, tournament, rakePaid, tournamentId, runItTwice);
    }


    @Override
    public Object mapRow(ResultSet resultSet, int i) {
        return readHandRecord(resultSet, i);
    }
}
