/*
 * Wraps a StatisticsRecord keyed by Stakes, built from the last hand time and a tally only.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.model.Stakes;

import org.joda.time.DateTime;

public class ModelStatistics extends StatisticsRecord<Stakes> {
    public ModelStatistics(Stakes type, DateTime lastHandTime, HandPlayerTally tally) {
        // The won flag is fixed to false, so callers cannot set it for stake-keyed records.
        super(type, lastHandTime, false, tally);
    }
}
