/*
 * Sets up a multi-select table over the tournament model, giving it a renderer for each column and
 * a preferred width. It also attaches the info action and a mouse handler built from the model and
 * the given listener. selectTournament finds a tournament by id by mapping each view row to its
 * model row, and the nested renderer turns a Duration into hours:minutes text before handing it to
 * the base renderer.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.TableMouseHandler;
import com.ixmemex.evlador.gui.actions.GetInfoAction;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Column indices below assume the tournament model's fixed layout of at least eleven columns.
 */
public class TournamentSummaryTable extends BaseTable {

  public static final int SELECTION_MODE = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

  public TournamentSummaryTable(TournamentTableModel tableModel, final ActionListener listener) {
    // Column 0 and descending order are passed to the base table.
    super(tableModel, 0, SortOrder.DESCENDING);

    applyDefaultRenderer(getColumnModel().getColumn(0));

    // duration
    getColumnModel().getColumn(5).setCellRenderer(new DurationCellRenderer());

    setFormattedRenderer(getColumnModel().getColumn(6), false);

    setFormattedRenderer(getColumnModel().getColumn(7), true);

    setFormattedRenderer(getColumnModel().getColumn(8), true);

    setTextRenderer(getColumnModel().getColumn(9));

    // final position
    getColumnModel().getColumn(10).setCellRenderer(new TournamentCellRenderer());

    // preferred column widths
    getColumnModel().getColumn(0).setPreferredWidth(46);
    getColumnModel().getColumn(1).setPreferredWidth(64);
    getColumnModel().getColumn(2).setPreferredWidth(70);
    getColumnModel().getColumn(3).setPreferredWidth(70);
    getColumnModel().getColumn(4).setPreferredWidth(50);
    getColumnModel().getColumn(5).setPreferredWidth(40);
    getColumnModel().getColumn(6).setPreferredWidth(40);
    getColumnModel().getColumn(7).setPreferredWidth(40);
    getColumnModel().getColumn(8).setPreferredWidth(40);
    getColumnModel().getColumn(9).setPreferredWidth(40);
    getColumnModel().getColumn(10).setPreferredWidth(100);


    // The mouse handler gets both the table and the model, along with the caller's listener for
    // its actions.
    GetInfoAction.bindToTable(this);
    addMouseListener(new TableMouseHandler(this, tableModel, listener));
    // Multiple rows may be selected at once.
    setSelectionMode(SELECTION_MODE);
  }

  /**
   * Walks view rows, reading each row's tournament from the model through its model index;
   * selects only the first match.
   */
  public void selectTournament(int tournamentIdToSelect) {
    for (int r = 0; r < getRowCount(); r++) {
      // Sorting reorders view rows, so the model is read at the converted index; the int id is
      // widened to long for the comparison.
      long tournamentId = ((TournamentTableModel) getModel()).getTournament(convertRowIndexToModel(r)).getTournamentId();
      if (tournamentId == tournamentIdToSelect) {
        // Replaces any existing selection with this single row. When no row matches, the selection
        // and the scroll position stay as they were.
        getSelectionModel().setSelectionInterval(r, r);
        scrollRowToVisible(r);
        break;
      }
    }
  }

  /**
   * Formats the value to text before delegating, so the base renderer only ever receives a String
   * or null.
   */
  private static class DurationCellRenderer extends BaseCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int rowIndex,
                                                   int vColIndex) {
      String inputValue;
      if (value == null) {
        inputValue = null;
      } else {
        Duration duration = (Duration) value;
        // A zero duration shows as "-" rather than "0:00".
        if (duration.getMillis() == 0) {
          inputValue = "-";
        } else {
          // Seconds and milliseconds are dropped without rounding, so 1 hour 2 minutes 59 seconds
          // shows as "1:02".
          Period period = duration.toPeriod();
          // Hours are counted in total, not wrapped at a day, so 26 hours 5 minutes shows as
          // "26:05".
          int hours = period.toStandardHours().getHours();
          int minutes = period.getMinutes();
          // Minutes under ten get a leading zero, so 5 minutes shows as "05".
          inputValue = hours + ":" + (minutes < 10 ? "0" : "") + minutes;
        }
      }
      return super.getTableCellRendererComponent(table, inputValue, isSelected, hasFocus, rowIndex, vColIndex);
    }
  }
}
