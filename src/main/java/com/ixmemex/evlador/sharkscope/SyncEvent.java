/*
 * Immutable progress report of a sync, built whole for each update and read through getters, two
 * of which have second names.
 */
package com.ixmemex.evlador.sharkscope;

import java.util.List;

/**
 * The progress of a SharkScope sync: its state, how many tournaments were asked for and how many
 * SharkScope returned, how many missing games were uploaded and reported, and the networks the
 * player opted out of (null while running or when there are none).
 */
public class SyncEvent {

    private final SyncProgressState state;
    private final int successfulCount;
    private final int tournamentCount;
    private final int uploadedCount;
    private final int reportedCount;
    private final List<String> optedOutNetworks;

    public SyncEvent(SyncProgressState state, int successfulCount, int tournamentCount, int uploadedCount, int reportedCount, List<String> optedOutNetworks) {
        this.state = state;
        this.successfulCount = successfulCount;
        this.tournamentCount = tournamentCount;
        this.uploadedCount = uploadedCount;
        this.reportedCount = reportedCount;
        this.optedOutNetworks = optedOutNetworks;
    }

    public SyncProgressState getState() {
        return state;
    }

    public int getSuccessfulCount() {
        return successfulCount;
    }

    /**
     * Same value as getSuccessfulCount: the number of tournaments SharkScope returned.
     */
    public int getSuccessfullyFetchedCount() {
        return successfulCount;
    }

    public int getTournamentCount() {
        return tournamentCount;
    }

    /**
     * Same value as getTournamentCount: the number of tournaments asked for.
     */
    public int getFetchedCount() {
        return tournamentCount;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public int getReportedCount() {
        return reportedCount;
    }

    public List<String> getOptedOutNetworks() {
        // Returned as given, so a caller must handle null before iterating.
        return optedOutNetworks;
    }
}
