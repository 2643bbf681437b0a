/*
 * Wraps a StatisticsRecord keyed by a GameRecord, handing the last hand time, won flag and tally
 * straight to the superclass.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.database.GameRecord;

import org.joda.time.DateTime;

public class GameStatistics extends StatisticsRecord<GameRecord> {
    public GameStatistics(GameRecord type, DateTime lastHandTime, boolean isWon, HandPlayerTally tally) {
        super(type, lastHandTime, isWon, tally);
    }
}
