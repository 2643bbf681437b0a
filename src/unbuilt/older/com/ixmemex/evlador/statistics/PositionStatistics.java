/*
 * Wraps a StatisticsRecord keyed by a table Position, passing time, won flag and tally unchanged
 * to the superclass.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Position;

import org.joda.time.DateTime;

public class PositionStatistics extends StatisticsRecord<Position> {
    public PositionStatistics(Position type, DateTime lastHandTime, boolean isWon, HandPlayerTally tally){
        super(type, lastHandTime, isWon, tally);
    }
}
