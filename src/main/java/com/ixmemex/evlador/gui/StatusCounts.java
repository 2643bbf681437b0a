/*
 * Immutable snapshot of hand count, tournament count and database size, filled by a background
 * query and formatted into the status bar text.
 */
package com.ixmemex.evlador.gui;

public class StatusCounts {

    /**
     * Placeholder with all counts zero; its zero size makes the status text leave out the database
     * part.
     */
    public static final StatusCounts EMPTY = new StatusCounts(0, 0, 0);
    private final int handCount;
    private final int tournamentCount;
    private final long databaseSize;

    public StatusCounts(int handCount, int tournamentCount, long databaseSize) {
        this.handCount = handCount;
        this.tournamentCount = tournamentCount;
        this.databaseSize = databaseSize;
    }

    public int getHandCount() {
        return handCount;
    }

    public int getTournamentCount() {
        return tournamentCount;
    }

    public long getDatabaseSize() {
        return databaseSize;
    }

}
