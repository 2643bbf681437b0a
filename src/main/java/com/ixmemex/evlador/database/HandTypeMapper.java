/*
 * Converts one row of a hand-type statistics query into a HandTypeStatistics. It resolves the
 * stored hand type id, turns the lastseen timestamp into a DateTime, and reads the fact totals
 * through HandStatisticsQuery, tagging the result with the tournament flag fixed at construction.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.evlador.database.RowMapper;

import java.sql.ResultSet;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

class HandTypeMapper implements RowMapper {

    private final boolean isTournament;

    public HandTypeMapper(boolean isTournament) {
        this.isTournament = isTournament;
    }

    @SneakyThrows
    public HandTypeStatistics readHandType(ResultSet rs, int rowNum) {
        int handTypeId = rs.getInt("handTypeId");
        HandType handType = HandType.forId(handTypeId);
        // An id with no matching HandType stops the mapping with an exception instead of producing
        // statistics with a null type.
        if (handType == null) {
            throw new IllegalStateException("Database query returned invalid handTypeId = " + handTypeId);
        }
        DateTime lastSeen = new DateTime(rs.getTimestamp("lastseen").getTime());

        HandFacts statistics = HandStatisticsQuery.readTotals(rs);
        return new HandTypeStatistics(handType, lastSeen, isTournament, statistics);
    }

    @Override
    public Object mapRow(ResultSet rs, int rowNum) {
        return readHandType(rs, rowNum);
    }
}
