package com.ixmemex.evlador.model.tournaments;

/**
 * Tournament totals as served by DatabaseAccess.
 */
public class TournamentStatistics {
}
