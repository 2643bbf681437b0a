/*
 * Adapts a list of operating-system windows to a Swing table model with eight columns. setWindows
 * replaces the whole list with an immutable snapshot and tells the table to reload. The getters
 * then read rows straight from that snapshot. The column indices used in getColumnClass and
 * getValueAt must stay in the same order as COLUMN_NAMES.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.muckedhands.OsWindow;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The operating-system windows HUD Diagnostics lists, one row each, with the poker room their
 * process belongs to and whether their title makes them a table.
 */
public class HudDiagnosticsModel extends AbstractTableModel {

    /**
     * Headers are looked up once, when the class is initialised. The position of each key here
     * decides which value getValueAt returns for that column.
     */
    private static final String[] COLUMN_NAMES = {
            Translations.translate("headupdisplaydiagnostics.process"),
            Translations.translate("headupdisplaydiagnostics.windowtitle"),
            Translations.translate("headupdisplaydiagnostics.position"),
            Translations.translate("headupdisplaydiagnostics.size"),
            Translations.translate("headupdisplaydiagnostics.pokerroom"),
            Translations.translate("headupdisplaydiagnostics.table"),
            Translations.translate("headupdisplaydiagnostics.tournament"),
            Translations.translate("headupdisplaydiagnostics.tablename"),
    };

    /**
     * Starts empty, so the table shows zero rows before the first setWindows.
     */
    private List<OsWindow> windows = ImmutableList.of();

    public void setWindows(List<OsWindow> windows) {
        // The copy keeps later changes to the caller's list from altering rows under the table.
        // ImmutableList.copyOf throws on a null list or a null element.
        this.windows = ImmutableList.copyOf(windows);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return windows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 5 and 6 hold the table and tournament flags. They are declared Boolean so the
        // table draws them as check boxes.
        return column == 5 || column == 6 ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OsWindow window = windows.get(row);
        switch (column) {
            case 0:
                return window.getApp();
            case 1:
                return window.getTitle();
            case 2:
                // For example, a window at (120, 40) shows as "120, 40", and the size below shows
                // as "800 x 600".
                return window.getLocation().x + ", " + window.getLocation().y;
            case 3:
                return window.getSize().width + " x " + window.getSize().height;
            case 4:
                // A window with no poker room shows an empty cell instead of failing on getText.
                return window.getPokerRoom() == null ? "" : window.getPokerRoom().getText();
            case 5:
                return window.isTable();
            case 6:
                return window.isTourney();
            default:
                // Column 7 lands here, and so would any index past it.
                return window.getTableName();
        }
    }
}
