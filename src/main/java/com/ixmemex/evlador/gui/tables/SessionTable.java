/*
 * Builds a multi-select, sortable table over a tournament model, fixing per-column renderers and
 * preferred widths once the base table has created its columns. The constructor then wires an info
 * key binding and a popup mouse listener that gets the model and the caller's action listener.
 * Selecting by tournament id reads rows from the model and maps the match to a view index before
 * selecting and scrolling, because the view is sorted. A nested renderer turns duration cells into
 * hour-and-minute text.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.TablePopupListener2;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.model.TournamentTableModel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Session/tournament table; columns 0 to 10 get fixed renderers and preferred widths, so the model
 * needs at least 11 columns.
 */
public class SessionTable extends StyledTable {

    public static final int SELECTION_MODE = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    public SessionTable(final TournamentTableModel tableModel, final ActionListener listener) {
        // Passes column 0 and descending order to the base table; the column model used below
        // exists only after this call.
        super(tableModel, 0, SortOrder.DESCENDING);
        setBlankCellRenderer(getColumnModel().getColumn(0));
        getColumnModel().getColumn(5).setCellRenderer(new DurationCellRenderer());
        // Column 6 gets the amount renderer with a false flag, while columns 7 and 8 get true.
        setAmountRenderer(getColumnModel().getColumn(6), false);
        setAmountRenderer(getColumnModel().getColumn(7), true);
        setAmountRenderer(getColumnModel().getColumn(8), true);
        setPlainRenderer(getColumnModel().getColumn(9));
        getColumnModel().getColumn(10).setCellRenderer(new TournamentCellRenderer());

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

        GetInfoAction.bindToTable(this);
        addMouseListener(new TablePopupListener2(this, tableModel, listener));
        setSelectionMode(SELECTION_MODE);
    }

    /**
     * Selects and scrolls to the first row whose tournament id matches; does nothing if none
     * matches. Rows are read by model index and converted to the view, which is sorted.
     */
    public void installColumnRenderers(int tournamentId) {
        for (int row = 0; row < getRowCount(); row++) {
            if (((TournamentTableModel) getModel()).getRow(row).getId() == tournamentId) {
                // Selection and scrolling use view coordinates, so the model index has to be
                // mapped; without this a sorted table would highlight a different row.
                int selectRow = convertRowIndexToView(row);
                getSelectionModel().setSelectionInterval(selectRow, selectRow);
                scrollRowToVisible(selectRow);
                // Stops at the first match, so if two rows share an id only the earlier model row
                // is selected.
                break;
            }
        }
    }

    /**
     * Shows a duration as h:mm, with "-" for zero and blank for null.
     */
    private static class DurationCellRenderer extends BaseCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String text = null;
            if (value != null) {
                Duration duration = (Duration) value;
                // Checked first so an empty duration shows "-" rather than "0:00".
                if (duration.getMillis() == 0) {
                    text = "-";
                } else {
                    Period period = duration.toPeriod();
                    // Hours are totalled across days, so 26 h 5 min shows "26:05".
                    int hours = period.toStandardHours().getHours();
                    int minutes = period.getMinutes();
                    // Pads single-digit minutes, so 7 hours 5 minutes gives "7:05".
                    text = hours + ":" + (minutes < 10 ? "0" : "") + minutes;
                }
            }
            // A null value leaves text null, which gives a blank cell.
            return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        }
    }
}
