/*
 * Immutable notice that a tournament summary was parsed, carrying that summary as given; toString
 * embeds the summary's own text form.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.TournamentSummary;

public class TournamentParsedEvent {

    private final TournamentSummary tournamentSummary;

    public TournamentParsedEvent(TournamentSummary tournamentSummary) {
        this.tournamentSummary = tournamentSummary;
    }

    public TournamentSummary getTournamentSummary() {
        return tournamentSummary;
    }

    @Override
    public String toString() {
        return "TournamentParsedEvent{" +
                "tournamentSummary=" + tournamentSummary +
                '}';
    }
}
