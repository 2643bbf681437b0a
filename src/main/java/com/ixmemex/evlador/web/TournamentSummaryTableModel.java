/*
 * Extends the tournaments table with two trailing columns, a prize pool and a tournament kind
 * description. It places them at the indices just after the inherited columns and answers each
 * column query for those two indices before deferring to the base model.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.translations.Translations;

/**
 * The Tournament Summaries table: the tournaments table with two added columns, the prize pool
 * and the tournament kind.
 */
final class TournamentSummaryTableModel extends TournamentTableModel {

    /**
     * The inherited count is read through super, so the new columns start right after the base
     * ones; with 7 base columns, the prize pool is 7, the kind is 8 and getColumnCount returns 9.
     */
    private final int prizePoolColumn = super.getColumnCount();
    private final int tournamentKindColumn = prizePoolColumn + 1;

    @Override
    public int getColumnCount() {
        return tournamentKindColumn + 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == prizePoolColumn) {
            return Translations.get("summaries.prizepool");
        }
        if (columnIndex == tournamentKindColumn) {
            return Translations.get("summaries.tournamentkind");
        }
        return super.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == prizePoolColumn) {
            return Long.class;
        }
        if (columnIndex == tournamentKindColumn) {
            return String.class;
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == tournamentKindColumn) {
            return getTournament(rowIndex).getKind().getDescription();
        }
        if (columnIndex != prizePoolColumn) {
            return super.getValueAt(rowIndex, columnIndex);
        }
        // A prize pool that is not positive is shown as an empty cell.
        Tournament tournamentAtRow = getTournament(rowIndex);
        // The long is boxed to match the Long column class; a zero or negative pool yields null.
        return tournamentAtRow.getPrizePool() > 0 ? tournamentAtRow.getPrizePool() : null;
    }

    @Override
    public Object getTotal(int columnIndex) {
        // Neither added column has a footer total.
        if (columnIndex == prizePoolColumn || columnIndex == tournamentKindColumn) {
            return null;
        }
        return super.getTotal(columnIndex);
    }
}
