/*
 * Builds a TournamentRecord from the current result row, reading the columns by name and turning
 * the network and game type ids into their model values. A null buy-in is kept as null and a
 * missing end time is replaced by the start time. The hero's total is computed as winnings plus
 * bounties before everything is passed to the constructor.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;

public class TournamentRowMapper implements RowMapper {

    @Override
    public TournamentRecord mapRow(ResultSet resultSet, int i) throws SQLException {

        long id = resultSet.getLong("tournamentId");
        // getInt yields 0 for NULL, so wasNull restores null, which separates an unknown buy-in
        // from a freeroll.
        Integer buyIn = resultSet.getInt("buyIn");
        if (resultSet.wasNull()) {
            buyIn = null;
        }
        PokerNetwork network = PokerNetwork.findById(resultSet.getInt("casinoid"));
        // The start time must be present; a null timestamp here throws a NullPointerException on
        // getTime.
        DateTime startTime = new DateTime(resultSet.getTimestamp("startTime").getTime());
        Timestamp endTimeTimestamp = resultSet.getTimestamp("endTime");
        // With no end time, the record gets the start time as its end, giving a zero duration
        // rather than a null end.
        DateTime endTime = endTimeTimestamp == null ? startTime : new DateTime(endTimeTimestamp.getTime());
        String description = resultSet.getString("description");
        int entries = resultSet.getInt("entries");
        int heroRanking = resultSet.getInt("heroRanking");
        int herowinnings = resultSet.getInt("heroWinnings");
        int herobountieswon = resultSet.getInt("herobountieswon");
        // For example, 1500 in winnings and 300 in bounties give a total of 1800.
        int herototalwon = herowinnings + herobountieswon;
        String tournamentNumber = resultSet.getString("tournamentNumber");
        GameType gameType = GameType.findById(resultSet.getInt("gameTypeId"));
        boolean isPlayMoney = resultSet.getBoolean("isplayMoney");
        boolean isZoom = resultSet.getBoolean("iszoomPoker");
        boolean isFpp = resultSet.getBoolean("fpp");
        int playerId = resultSet.getInt("playerId");
        String playerName = resultSet.getString("playerName");
        int hands = resultSet.getInt("hands");

        return new TournamentRecord(id, buyIn, network, description, entries, gameType, heroRanking, herowinnings, herobountieswon, herototalwon, startTime, endTime, tournamentNumber, isZoom, isPlayMoney, isFpp, playerId, playerName, hands);


    }
}
