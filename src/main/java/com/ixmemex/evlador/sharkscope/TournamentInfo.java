/*
 * Immutable holder of the extra tournament details; the flags stay one comma-separated string, so
 * callers split it themselves.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * What SharkScope knows about a tournament beyond its results: its format flags (comma
 * separated, e.g. "turbo,bounty"), its game class (e.g. "sng") and whether the player played it.
 */
public class TournamentInfo {

    private final String flags;
    private final String type;
    private final boolean played;

    public TournamentInfo(String flags, String type, boolean played) {
        this.flags = flags;
        this.type = type;
        this.played = played;
    }

    public String getFlags() {
        return flags;
    }

    public String getType() {
        return type;
    }

    public boolean isPlayed() {
        return played;
    }
}
