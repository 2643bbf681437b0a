/*
 * Turns one row of a ring-game hand query into a HandRecord2. Cards are decoded from packed
 * numeric columns, ids are resolved to enums, and absent rake or an empty invalid reason becomes a
 * neutral value. Each mapped row also triggers a lookup of analysis tool results by network and
 * hand id. The record receives both the row's own play-money flag and the flag given to the
 * constructor.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.IntCardCodec;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.model.HandRecord2;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Street;
import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.sql.ResultSet;

import org.joda.time.DateTime;

public class RingGameHandRowMapper implements RowMapper {

    private final boolean playMoney;

    public RingGameHandRowMapper(boolean playMoney) {
        this.playMoney = playMoney;
    }

    @SneakyThrows
    public HandRecord2 mapHand(final ResultSet rs, final int rowNum) {
        final PokerNetwork pokerNetwork = PokerNetwork.findById(rs.getInt("casinoid"));
        final int handId = rs.getInt("gameId");
        final int tournamentId = rs.getInt("tournamentId");
        final boolean isPlayMoney = rs.getBoolean("isplaymoney");
        final GameType gameType = GameType.findById(rs.getInt("gametypeid"));
        final Cards holeCards = LongCardCodec.decodeCards(rs.getLong("downcards"));
        final Cards communityCards = IntCardCodec.decodeFiveCards(rs.getInt("board"));
        final Position heroPosition = Position.findById(rs.getInt("positionid"));
        // The timestamp becomes a DateTime through epoch milliseconds.
        final DateTime jodaStartTime = new DateTime(rs.getTimestamp("startTime").getTime());
        final long takeInCents = rs.getLong("takeInCents");
        final double takeInBB = rs.getDouble("takeInBigBlinds");
        // Only a star value of exactly 1 marks the hand as all-in.
        final boolean handWasAllIn = rs.getInt("star") == 1;
        final Street allInStreet = Street.findById(rs.getInt("allInStreetId"));
        final double equityPercentage = rs.getDouble("equityPercentage");
        final long equityValueDiffInCents = rs.getLong("equityValueDiffInCents");
        BigDecimal rakePaidBD = rs.getBigDecimal("rakePaid");
        // A null rake becomes 0, and any fraction is dropped.
        long rakePaid = rakePaidBD != null ? rakePaidBD.longValue() : 0L;

        // runItTwice is only read for cash hands
        boolean runItTwice = false;
        // A negative tournament id is treated as a cash hand; otherwise the flag stays false.
        if (tournamentId < 0) {
            runItTwice = rs.getBoolean("isRunItTwice");
        }

        // Runs a separate lookup for every mapped row.
        final String analysisToolResults = AnalysisRepository.getAnalysisToolResults(pokerNetwork, handId);
        final boolean isInvalid = rs.getBoolean("isInvalid");
        final String invalidReason = rs.getString("invalidReason");
        // An empty reason is normalized to null so that callers see a single "no reason" value.
        final String effectiveInvalidReason = (invalidReason == null || invalidReason.isEmpty()) ? null : invalidReason;

        return new HandRecord2(pokerNetwork, handId, isPlayMoney, gameType, jodaStartTime, takeInCents, takeInBB, holeCards, communityCards, handWasAllIn, heroPosition, allInStreet, equityPercentage, equityValueDiffInCents, playMoney, rakePaid, tournamentId, runItTwice, analysisToolResults,
                isInvalid, effectiveInvalidReason);
    }

    @Override
    public Object mapRow(final ResultSet rs, final int rowNum) {
        // Delegates to mapHand so that callers of the generic row-mapper interface get the same
        // record.
        return mapHand(rs, rowNum);
    }

}
