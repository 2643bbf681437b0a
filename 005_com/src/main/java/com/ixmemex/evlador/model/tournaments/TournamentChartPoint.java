package com.ixmemex.evlador.model.tournaments;

/**
 * One point of a tournament chart series as served by DatabaseAccess.
 */
public class TournamentChartPoint {
}
