/*
 * PlayerStatistics keyed by BlindStakes, always constructed with the superclass's boolean flag set
 * to false.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.model.BlindStakes;

import org.joda.time.DateTime;

public class DatedModelStatistic extends PlayerStatistics<BlindStakes> {
    public DatedModelStatistic(BlindStakes blindStakes, DateTime cutoffDate, HandFacts handFacts) {
        super(blindStakes, cutoffDate, false, handFacts);
    }
}
