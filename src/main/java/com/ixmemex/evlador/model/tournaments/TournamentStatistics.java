/*
 * Passes its six figures to Snapshot with a null label, since Void admits no other value.
 */
package com.ixmemex.evlador.model.tournaments;

/**
 * Tournament totals as served by DatabaseAccess.
 */
public class TournamentStatistics extends Snapshot<Void> {

    public TournamentStatistics(long totalInCents, long totalCount, double ratio, long minimum, long maximum, long baseline) {
        super(null, totalInCents, totalCount, ratio, minimum, maximum, baseline);
    }
}
