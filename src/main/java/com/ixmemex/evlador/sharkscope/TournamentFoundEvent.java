/*
 * Event wrapper that carries one SharkScope tournament result to subscribers such as
 * TournamentUpdateListener.
 */
package com.ixmemex.evlador.sharkscope;

public class TournamentFoundEvent {

    private final SharkScopeTournamentResult tournament;

    public TournamentFoundEvent(SharkScopeTournamentResult tournament) {
        this.tournament = tournament;
    }

    public SharkScopeTournamentResult getTournament() {
        return tournament;
    }

}
