/*
 * Wraps a single TournamentSize fixed at construction, with no equality or ordering of its own.
 */
package com.ixmemex.evlador.model.tournaments;

/**
 * A group of tournaments as served by DatabaseAccess: the tournaments of one field size.
 */
public class TournamentGroup {

    private final TournamentSize size;

    public TournamentGroup(TournamentSize size) {
        this.size = size;
    }

    public TournamentSize getSize() {
        return size;
    }
}
