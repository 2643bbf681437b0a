package com.ixmemex.evlador.model.tournaments;

/**
 * A group of tournaments as served by DatabaseAccess.
 */
public class TournamentGroup {
}
