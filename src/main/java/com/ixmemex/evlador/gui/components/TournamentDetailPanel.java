/*
 * A FilterBar that passes the tournament table and back action through unchanged and offers its
 * setItems under the name setRows. Navigation and the display of the hands all happen in
 * FilterBar.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.model.HandRecord2;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * The hands of the tournament picked in the tournament table, under the navigation bar that goes
 * back to all tournaments or on to the previous or next one.
 */
public class TournamentDetailPanel extends FilterBar {

    public TournamentDetailPanel(JTable tournamentTable, AbstractAction allTournamentsAction) {
        super(tournamentTable, allTournamentsAction);
    }

    public void setRows(List<HandRecord2> hands) {
        setItems(hands);
    }
}
