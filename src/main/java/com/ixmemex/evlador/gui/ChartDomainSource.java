/*
 * An immutable set of three counts fixed at construction; the constructor accepts any values
 * without checks, and EMPTY holds zero for all three, which reads as an unshown database size.
 */
package com.ixmemex.evlador.gui;

/**
 * The counts the status bar shows: hands, tournaments and the database size in bytes.
 */
public class ChartDomainSource {

    /** Nothing counted yet. */
    public static final ChartDomainSource EMPTY = new ChartDomainSource(0, 0, 0);

    private final int handCount;
    private final int tournamentCount;
    private final long databaseSize;

    public ChartDomainSource(int handCount, int tournamentCount, long databaseSize) {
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

    /** 0 when the size is not shown. */
    public long getDatabaseSize() {
        return databaseSize;
    }
}
