/*
 * Holds one tournament row per type key and shows nine columns: the key, four summed fields taken
 * straight from the row, and four values derived from them, namely net winnings, net per
 * tournament, return on investment and in-the-money percentage. setRows swaps in a new list and
 * recomputes a totals array before notifying listeners. A footer reads those totals through
 * valueAt, which maps the view column to its model column so the right total follows a moved
 * column. Totals are derived from summed fields and are not averages of the row values.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.TournamentTypeKey;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Tournament rows grouped by type, with totals exposed to the footer through valueAt.
 */
public class TournamentByTypeTableModel extends AbstractTableModel implements CellValueProvider {

  /**
   * Translated once when the class loads; the order here must match the cases in getValueAt,
   * columnClasses and the totals indexes.
   */
  private static final String[] columnNames = new String[]{
    Translations.translate("summary.tournamentbytype.type"),
    Translations.translate("summary.tournamentbyday.tournamentsplayed"),
    Translations.translate("summary.tournamentbyday.handsplayed"),
    Translations.translate("summary.tournamentbyday.totalbuyin"),
    Translations.translate("summary.tournamentbyday.totalwinnings"),
    Translations.translate("summary.tournamentbyday.netwinnings"),
    Translations.translate("summary.tournamentbyday.wonpertournament"),
    Translations.translate("summary.tournamentbyday.roi"),
    Translations.translate("summary.tournamentbyday.itm")
  };

  /**
   * Its length also sizes the totals array. The derived columns are declared Long because each
   * ternary mixes int 0 with a long, which promotes the result to long.
   */
  private static final Class[] columnClasses = new Class[]{
    TournamentTypeKey.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class
  };

  /**
   * Index 0 is never filled, so the type column's footer is null.
   */
  private final Object[] totals = new Object[columnClasses.length];
  /**
   * Replaced whole by setRows and never changed in place, so readers see either the old list or
   * the new one.
   */
  private ArrayList<TournamentRow> rows;

  public TournamentByTypeTableModel() {
    this.rows = new ArrayList<TournamentRow>();
  }

  @Override
  public synchronized int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnClasses[column];
  }

  /**
   * Columns 5 to 8 are computed on each call from the row's fields; for example, buy-in 200,
   * winnings 350 and 3 tournaments give net 150 and 50 per tournament, truncated by integer
   * division.
   */
  @Override
  public synchronized Object getValueAt(int row, int col) {
    TournamentRow summary = rows.get(row);
    switch (col) {
    case 0:
      return summary.getKey();

    case 1:
      return summary.getTournamentCount();

    case 2:
      return summary.getHandsPlayed();

    case 3:
      return summary.getTotalBuyIn();

    case 4:
      return summary.getTotalWinnings();

    case 5:
      return summary.getTotalWinnings() - summary.getTotalBuyIn();

    case 6:
      // No zero guard here: a row with zero tournaments throws ArithmeticException.
      return (summary.getTotalWinnings() - summary.getTotalBuyIn()) / summary.getTournamentCount();

    // With buy-in 200 and winnings 350 this gives 100 * 150 / 200 = 75.
    case 7: {
      long tournamentBuyins = summary.getTotalBuyIn();
      long tournamentWinnings = summary.getTotalWinnings();
      // Whole-percent return on investment, truncated; zero buy-in yields 0 instead of dividing by
      // zero.
      return tournamentBuyins == 0 ? 0 : (100 * (tournamentWinnings - tournamentBuyins)) / tournamentBuyins;
    }
    // In-the-money share, truncated: 2 cashes in 3 tournaments gives 200 / 3 = 66.
    case 8: {
      long tournamentCount = summary.getTournamentCount();
      long tournamentItmCount = summary.getItmCount();
      return tournamentCount == 0 ? 0 : (100 * tournamentItmCount) / tournamentCount;
    }

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Copies the given rows so later changes to the caller's collection do not reach the model;
   * totals are updated before listeners are told.
   */
  public void setRows(Collection<TournamentRow> trows) {
    this.rows = Lists.newArrayList(trows);
    updateTotals();
    fireTableDataChanged();
  }

  /**
   * Sums every row's raw fields first and then derives columns 5 to 8 from those sums; an empty
   * list leaves all totals at 0. For rows (buy-in 100, winnings 300) and (buy-in 900, winnings
   * 600), the total return on investment is 100 * (900 - 1000) / 1000 = -10, not the mean of 200
   * and -33.
   */
  private void updateTotals() {
    long tournamentItmCount = 0;
    long tournamentCount = 0;
    long tournamentWinnings = 0;
    long tournamentBuyins = 0;
    long handsPlayed = 0;
    for (TournamentRow summary : rows) {
      tournamentItmCount += summary.getItmCount();
      tournamentCount += summary.getTournamentCount();
      tournamentWinnings += summary.getTotalWinnings();
      tournamentBuyins += summary.getTotalBuyIn();
      handsPlayed += summary.getHandsPlayed();
    }

    totals[1] = tournamentCount;
    totals[2] = handsPlayed;
    totals[3] = tournamentBuyins;
    totals[4] = tournamentWinnings;
    totals[5] = tournamentWinnings - tournamentBuyins;
    totals[6] = tournamentCount == 0 ? 0 : (tournamentWinnings - tournamentBuyins) / tournamentCount;
    // Summed values are used, so one large row weighs more than one small row.
    totals[7] = tournamentBuyins == 0 ? 0 : (100 * (tournamentWinnings - tournamentBuyins)) / tournamentBuyins;
    totals[8] = tournamentCount == 0 ? 0 : (100 * tournamentItmCount) / tournamentCount;
  }

  /**
   * Takes a model index, so a caller working from a sorted view must convert the row first.
   */
  public TournamentRow getRow(int modelRow) {
    return rows.get(modelRow);
  }

  public Object getTotal(int modelCol) {
    return totals[modelCol];
  }

  /**
   * Called by the footer once per view column; the type column maps to index 0 and so yields null.
   */
  @Override
  public Object valueAt(JTable table, int column) {
    int modelColumn = table.convertColumnIndexToModel(column);
    return getTotal(modelColumn);
  }
}
