/*
 * Binds a statistics record to a HandType key, passing the type, time, won flag and tally to the
 * superclass.
 */
package com.ixmemex.evlador.statistics;

import org.joda.time.DateTime;

public class HandTypeStatistics extends StatisticsRecord<HandType> {
    public HandTypeStatistics(final HandType type, final DateTime time, final boolean won, final HandPlayerTally counts) {
        super(type, time, won, counts);
    }
}
