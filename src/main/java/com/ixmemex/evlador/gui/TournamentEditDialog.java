/*
 * Opens the tournament editor for one tournament id, passing the id unchanged to TournamentEditor.
 */
package com.ixmemex.evlador.gui;

/**
 * The tournament editor under the name the recent tournaments page uses.
 */
public class TournamentEditDialog extends TournamentEditor {

    public TournamentEditDialog(long tournamentId) {
        super(tournamentId);
    }
}
