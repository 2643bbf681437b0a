/*
 * Turns one query row into hand-type statistics: it resolves the hand type from its numeric id,
 * converts the last-seen timestamp to a DateTime, reads the totals through
 * HandStatisticsQuery.readTotals, and tags the result with the constructor's hero flag.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class HandTypeRowMapper implements RowMapper<HandTypeStatistics> {

    /**
     * Passed unchanged into every statistics object this mapper builds.
     */
    private final boolean hero;

    public HandTypeRowMapper(boolean hero) {
        this.hero = hero;
    }

    @Override
    public HandTypeStatistics mapRow(ResultSet resultSet, int i) throws SQLException {
        int handTypeId = resultSet.getInt("handTypeId");
        HandType handType = HandType.forId(handTypeId);
        if (handType != null) {
            DateTime lastSeen = new DateTime(resultSet.getTimestamp("lastseen").getTime());
            HandFacts handFacts = HandStatisticsQuery.readTotals(resultSet);
            return new HandTypeStatistics(handType, lastSeen, hero, handFacts);
        }
        // Reached only when HandType.forId returns null for the row's id.
        throw new IllegalStateException("Database query returned invalid handTypeId = " + handTypeId);
    }
}
