/*
 * Holds fourteen independent on/off permissions, one boolean field per feature, each read through
 * a get-prefixed getter and written through a matching setter. The two constructors choose the
 * starting state. The boolean one turns every flag on when given true. The no-argument one leaves
 * every flag at the Java default of false, just as passing false does. No method touches more than
 * one flag, so an object built with all access can be narrowed one flag at a time, and an empty
 * one can be widened the same way.
 */
package com.ixmemex.evlador.sharkscope;

public class FeatureFlags {

    /**
     * Every field starts false because Java booleans default to false; only the all-access
     * constructor or a setter makes one true.
     */
    private boolean hudAccess;
    private boolean handTrackerAccess;
    private boolean tournamentAccess;
    private boolean cashGameAccess;
    private boolean statsAccess;
    private boolean exportAccess;
    private boolean searchAccess;
    private boolean playerNotesAccess;
    private boolean rangeAccess;
    private boolean replayAccess;
    private boolean reportAccess;
    private boolean historyAccess;
    private boolean adminAccess;
    private boolean alertAccess;

    /**
     * Passing false skips the whole block, so the result equals the no-argument constructor.
     * Passing true sets all fourteen flags, and any flag added later stays false here unless it is
     * also added to this block.
     */
    public FeatureFlags(boolean allAccess) {
        if (allAccess) {
            hudAccess = true;
            handTrackerAccess = true;
            tournamentAccess = true;
            cashGameAccess = true;
            statsAccess = true;
            exportAccess = true;
            searchAccess = true;
            playerNotesAccess = true;
            rangeAccess = true;
            replayAccess = true;
            reportAccess = true;
            historyAccess = true;
            adminAccess = true;
            alertAccess = true;
        }
    }

    /**
     * Leaves all flags false; callers enable features one by one through the setters.
     */
    public FeatureFlags() {
    }

    public boolean getHudAccess() {
        return hudAccess;
    }

    public void setHudAccess(boolean hudAccess) {
        this.hudAccess = hudAccess;
    }

    public boolean getHandTrackerAccess() {
        return handTrackerAccess;
    }

    public void setHandTrackerAccess(boolean value) {
        this.handTrackerAccess = value;
    }

    public boolean getTournamentAccess() {
        return tournamentAccess;
    }

    public void setTournamentAccess(boolean value) {
        this.tournamentAccess = value;
    }

    public boolean getCashGameAccess() {
        return cashGameAccess;
    }

    public void setCashGameAccess(boolean value) {
        this.cashGameAccess = value;
    }

    public boolean getStatsAccess() {
        return statsAccess;
    }

    public void setStatsAccess(boolean value) {
        this.statsAccess = value;
    }

    public boolean getExportAccess() {
        return exportAccess;
    }

    public void setExportAccess(boolean value) {
        this.exportAccess = value;
    }

    public boolean getSearchAccess() {
        return searchAccess;
    }

    public void setSearchAccess(boolean value) {
        this.searchAccess = value;
    }

    public boolean getPlayerNotesAccess() {
        return playerNotesAccess;
    }

    public void setPlayerNotesAccess(boolean value) {
        this.playerNotesAccess = value;
    }

    public boolean getRangeAccess() {
        return rangeAccess;
    }

    public void setRangeAccess(boolean value) {
        this.rangeAccess = value;
    }

    public boolean getReplayAccess() {
        return replayAccess;
    }

    public void setReplayAccess(boolean value) {
        this.replayAccess = value;
    }

    public boolean getReportAccess() {
        return reportAccess;
    }

    public void setReportAccess(boolean value) {
        this.reportAccess = value;
    }

    public boolean getHistoryAccess() {
        return historyAccess;
    }

    public void setHistoryAccess(boolean value) {
        this.historyAccess = value;
    }

    public boolean getAdminAccess() {
        return adminAccess;
    }

    public void setAdminAccess(boolean value) {
        this.adminAccess = value;
    }

    public boolean getAlertAccess() {
        return alertAccess;
    }

    public void setAlertAccess(boolean value) {
        this.alertAccess = value;
    }
}
