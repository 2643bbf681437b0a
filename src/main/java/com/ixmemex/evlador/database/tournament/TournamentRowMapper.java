/*
 * Turns one row of a tournament query into a Tournament model. It reads the scalar columns and
 * maps the network and game type ids through their findById lookups. It then attaches a prize pool
 * and a kind from TournamentKindClassifier, both read through helpers that catch SQLException and
 * fall back to -1 or UNKNOWN. A failure reading any other column escapes from buildTournament
 * unchecked, through @SneakyThrows.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentKindClassifier;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

public class TournamentRowMapper implements RowMapper {

    @SneakyThrows
    public Tournament buildTournament(final ResultSet resultSet, int rowNum) {
        long id = resultSet.getLong("tournamentId");

        // getInt returns 0 for SQL NULL, so wasNull is checked to keep an unknown buy-in as null
        // rather than a zero buy-in.
        Integer buyIn = resultSet.getInt("buyIn");
        if (resultSet.wasNull()) {
            buyIn = null;
        }

        PokerNetwork pokerNetwork = PokerNetwork.findById(resultSet.getInt("casinoid"));
        DateTime startTime = new DateTime(resultSet.getTimestamp("startTime").getTime());

        Timestamp endTimeFromDatabase = resultSet.getTimestamp("endTime");
        // A NULL endTime falls back to the start time, which gives the tournament a zero duration
        // instead of a missing end.
        DateTime endTime = (endTimeFromDatabase == null) ? startTime : new DateTime(endTimeFromDatabase.getTime());

        String description = resultSet.getString("description");
        int numPlayers = resultSet.getInt("entries");
        int heroRanking = resultSet.getInt("heroRanking");
        int heroWinnings = resultSet.getInt("heroWinnings");
        int heroBountiesWon = resultSet.getInt("herobountieswon");
        // The total is summed here rather than read from the row, for example 500 winnings plus
        // 200 bounties gives 700.
        int heroTotalWon = heroWinnings + heroBountiesWon;
        String tournamentNumber = resultSet.getString("tournamentNumber");
        GameType variant = GameType.findById(resultSet.getInt("gameTypeId"));
        boolean isPlayMoney = resultSet.getBoolean("isplayMoney");
        boolean isZoomPoker = resultSet.getBoolean("iszoomPoker");
        boolean isFpp = resultSet.getBoolean("fpp");
        int playerId = resultSet.getInt("playerId");
        String playerName = resultSet.getString("playerName");
        int numDatabase = resultSet.getInt("hands");

        // The kind is classified from the same row and attached with withKind; entries is passed
        // in so the classifier sees the same player count as the model.
        return new Tournament(id, buyIn, pokerNetwork, description, numPlayers, variant, heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, tournamentNumber, isPlayMoney, isZoomPoker, isFpp, playerId, playerName, numDatabase, getPrizePool(resultSet)).withKind(buildTournamentKind(resultSet, numPlayers));
    }

    private static TournamentKind buildTournamentKind(final ResultSet resultSet, final int numPlayers) {
        try {
            // A missing or unreadable column among kindOverride, sharkscopeformatflagspacked,
            // tableSize or description raises SQLException, which turns into UNKNOWN instead of
            // failing the whole row.
            return TournamentKindClassifier.classify(getNullableInt(resultSet, "kindOverride"), getNullableInt(resultSet, "sharkscopeformatflagspacked"), numPlayers, getNullableInt(resultSet, "tableSize"), resultSet.getString("description"));
        }
        catch (final SQLException ignored) {
            return TournamentKind.UNKNOWN;
        }
    }

    private static Integer getNullableInt(final ResultSet resultSet, final String columnName) throws SQLException {
        final int value = resultSet.getInt(columnName);
        // Applies the same wasNull check as the buy-in, so absent values reach the classifier as
        // null rather than 0.
        return resultSet.wasNull() ? null : value;
    }

    /**
     * The prize pool, or -1 when it is unknown: NULL, not positive, or not readable from the result set.
     */
    private static long getPrizePool(final ResultSet resultSet) {
        try {
            final long prizePool = resultSet.getLong("prizePool");
            return resultSet.wasNull() || prizePool <= 0 ? -1 : prizePool;
        }
        catch (final SQLException ignored) {
            return -1;
        }
    }

    @Override
    public Object mapRow(final ResultSet resultSet, int rowNum) {
        // RowMapper entry point; it yields exactly what buildTournament returns for the row.
        return buildTournament(resultSet, rowNum);
    }

}
