/*
 * Reads every HandPlayerFact column by name, then the time and money columns, into a
 * PlayerStatsRow.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Maps a row with the columns startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents,
 * takeinbigblinds and rakePaid followed by one column per {@link HandPlayerFact}.
 */
public class PlayerStatsRowMapper implements RowMapper<PlayerStatsRow> {

    @Override
    public PlayerStatsRow mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<HandPlayerFact, Integer> counts = new EnumMap<>(HandPlayerFact.class);
        boolean allFacts = false;
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            // getInt returns 0 for SQL NULL, so wasNull is the only way to tell a stored zero from
            // a missing value.
            int count = rs.getInt(fact.getDatabaseColumn());
            if (rs.wasNull()) {
                // One NULL column is enough to set the flag. If a single fact column is NULL,
                // allFacts becomes true and that fact's count is stored as 0.
                allFacts = true;
            }
            counts.put(fact, count);
        }
        return new PlayerStatsRow(rs.getTimestamp("startTime"), rs.getLong("takeincents"), rs.getLong("showdowntakeInCents"),
                rs.getLong("nonshowdowntakeInCents"), rs.getFloat("takeinbigblinds"), rs.getLong("rakePaid"), counts, allFacts);
    }
}
