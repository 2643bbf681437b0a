/*
 * A sortable table of recent hands backed by RecentHandsTableModel, with column renderers fixed by
 * column index. Selecting rows, directly or through the hand replayer's navigation buttons, shows
 * the chosen hand in the replayer window; bindNavigationKeys installs that link and must run
 * before replayer navigation drives this table. View rows are converted to model rows before hands
 * are read, so sorting does not change which hand is used. setHands keeps the selection across
 * data reloads by remembering game ids rather than row indices.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.TableActions;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.gui.HandReplayerWindowManager;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.TablePopupListener;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import org.jetbrains.annotations.NotNull;

public class HandHistoryTable extends StyledTable {

    /**
     * Read once when the class loads, so a later theme switch does not affect new tables.
     */
    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();
    /**
     * Model column holding the star flag, written by the STAR and UNSTAR navigation events.
     */
    private static final int starColumn = 0;

    public HandHistoryTable(RecentHandsTableModel recentHandsTableModel) {
        super(recentHandsTableModel, 1, SortOrder.DESCENDING);

        if (darkMode) {
            setBackground(Color.BLACK);
            setForeground(Color.WHITE);
        }

        // The star column is fixed at 27 pixels, renders as an icon and toggles on edit; this
        // local shadows the static index.
        final TableColumn starColumn = getColumn(0);
        starColumn.setMinWidth(27);
        starColumn.setMaxWidth(27);
        starColumn.setCellRenderer(new BooleanIconRenderer());
        starColumn.setCellEditor(new ToggleCellEditor(true));

        // Column indices here must match the column order of RecentHandsTableModel.
        setBlankCellRenderer(getColumnModel().getColumn(1));
        // Absolute 24-hour dates are wider, so the date column gets a larger minimum only in that
        // mode.
        if (Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES) && !Preferences.getBoolean(UserDefaults.USE_SMART_DATES)) {
            getColumnModel().getColumn(1).setMinWidth(110);
        }
        getColumnModel().getColumn(3).setMinWidth(145);
        getColumnModel().getColumn(4).setMinWidth(120);
        setCardsRenderer(getColumnModel().getColumn(3));
        setCardsRenderer(getColumnModel().getColumn(4));
        getColumnModel().getColumn(5).setCellRenderer(new HandRankCellRenderer());
        setStreetRenderer(getColumnModel().getColumn(6));
        setCurrencyRenderer(getColumnModel().getColumn(7));
        setTruncatedRenderer(getColumnModel().getColumn(10), 1);
        setStreetRenderer(getColumnModel().getColumn(11));
        setStreetRenderer(getColumnModel().getColumn(12));

        addMouseListener(new TablePopupListener(this));
        TableActions.bindSelectionState(this);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Ignores negative indices, which is what getSelectedRow yields with no selection; the
     * replayer gets a one-based position and the row count.
     */
    private static void notifyRowSelected(int rowIndex, HandHistoryTable recentHandsTable) {
        if (rowIndex >= 0) {
            final int rowCount = recentHandsTable.getRowCount();
            final HandRecord2 handRecord = recentHandsTable.getHandAt(rowIndex);
            final int handId = handRecord.getHandNumber();
            final int rowNumber = 1 + rowIndex;
            final HandReplayerWindowManager manager = HandReplayerWindowManager.getInstance();
            final String tableName;
            if (handRecord.getCommunityCards() != null) {
                // keep only the card characters after the opening bracket
                String s = handRecord.getCommunityCards().toString();
                // For a string such as {[Ah, Kd, 5c]} this yields AhKd5c; without any bracket
                // indexOf returns -1, so the whole string is kept before the removals.
                s = s.substring(s.indexOf("[") + 1);
                s = s.replaceAll(" ", "");
                s = s.replaceAll(",", "");
                s = s.replaceAll("}", "");
                s = s.replaceAll("]", "");
                tableName = s;
            } else {
                tableName = null;
            }
            manager.showHand(handId, rowNumber, rowCount, tableName);
            // The HUD is enabled only for hands that reached showdown.
            manager.setHudEnabled(handRecord.isShowdown());
        }
    }

    public int getGameIdAt(int rowIndex) {
        return getHandAt(rowIndex).getHandNumber();
    }

    public int getTournamentIdAt(int rowIndex) {
        return getHandAt(rowIndex).getSeatCount();
    }

    /**
     * Converts the view row to a model row first, so sorting does not change which hand is
     * returned.
     */
    private HandRecord2 getHandAt(int rowIndex) {
        final int modelRowIndex = convertRowIndexToModel(rowIndex);
        final RecentHandsTableModel handsModel = (RecentHandsTableModel) getModel();
        return handsModel.getRow(modelRowIndex);
    }

    /**
     * Game ids in view order of the selection; an empty list when nothing is selected.
     */
    @NotNull
    public List<Integer> getSelectedHandIds() {
        final int[] rows = getSelectedRows();
        final List<Integer> result = new ArrayList<>();
        for (int row : rows) {
            result.add(getGameIdAt(row));
        }
        return result;
    }

    /**
     * Rebinds navigation and shows the replayer, then hides it again from a new background thread
     * after about 300 ms.
     */
    public void refreshNavigation() {
        bindNavigationKeys(true);
        Executors.newSingleThreadExecutor().execute(() -> {
            final HandReplayerWindowManager manager = HandReplayerWindowManager.getInstance();
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            manager.hideWindow();
        });
    }

    /**
     * Each movement case selects one row, sends it to the replayer and scrolls it into view;
     * displayWindow chooses between showing the replayer and only raising it.
     */
    public void bindNavigationKeys(boolean displayWindow) {
        final RecentHandsTableModel model = (RecentHandsTableModel) getModel();

        HandReplayerFrame.getInstance().setNavigationListener(e -> {

            switch (e) {

                case PREVIOUS: {
                    // With no selection getSelectedRow is -1, so PREVIOUS computes -2 and does
                    // nothing.
                    final int prevIndex = getSelectedRow() - 1;
                    if (prevIndex >= 0) {
                        setRowSelectionInterval(prevIndex, prevIndex);
                        notifyRowSelected(prevIndex, this);
                        scrollRowToVisible(prevIndex);
                    }
                    break;
                }

                case NEXT: {
                    // With no selection this computes 0 and selects the first row.
                    final int nextIndex = getSelectedRow() + 1;
                    if (nextIndex < model.getRowCount()) {
                        setRowSelectionInterval(nextIndex, nextIndex);
                        notifyRowSelected(nextIndex, this);
                        scrollRowToVisible(nextIndex);
                    }
                    break;
                }

                case HOME: {
                    if (model.getRowCount() > 0) {
                        int index = 0;
                        setRowSelectionInterval(index, index);
                        notifyRowSelected(index, this);
                        scrollRowToVisible(index);
                    }
                    break;
                }

                case END: {
                    if (model.getRowCount() > 0) {
                        int index = model.getRowCount() - 1;
                        setRowSelectionInterval(index, index);
                        notifyRowSelected(index, this);
                        scrollRowToVisible(index);
                    }
                    break;
                }

                case PAGE_UP: {
                    if (model.getRowCount() > 0) {
                        // Page size is the viewport height divided by the row height, e.g. 400 px
                        // over 16 px rows gives 25; from row 10 PAGE_UP lands on max(-15, 0) = 0.
                        int visibleRowCount = (int) (getParent().getSize().getHeight() / getRowHeight());
                        int index = getSelectedRow();
                        index = Math.max(index - visibleRowCount, 0);
                        setRowSelectionInterval(index, index);
                        notifyRowSelected(index, this);
                        scrollRowToVisible(index);
                    }
                    break;
                }

                case PAGE_DOWN: {
                    if (model.getRowCount() > 0) {
                        int visibleRowCount = (int) (getParent().getSize().getHeight() / getRowHeight());
                        int index = getSelectedRow();
                        // Clamped to the last row; with no selection the start is -1, so a 25-row
                        // page lands on row 24.
                        index = Math.min(index + visibleRowCount, model.getRowCount() - 1);
                        setRowSelectionInterval(index, index);
                        notifyRowSelected(index, this);
                        scrollRowToVisible(index);
                    }
                    break;
                }

                case STAR:
                case UNSTAR: {
                    final boolean star = e == NavigationEvent.STAR;
                    final int row = getSelectedRow();
                    if (row != -1) {
                        // The star is written to the model row and the row update event is fired
                        // so the view repaints it.
                        final int modelRow = convertRowIndexToModel(row);
                        model.setValueAt(star, modelRow, starColumn);
                        model.fireTableRowsUpdated(modelRow, modelRow);
                    }
                    break;
                }
            }
        });
        // Shows the currently selected hand at once; with no selection nothing is sent.
        notifyRowSelected(getSelectedRow(), this);
        if (displayWindow) {
            HandReplayerWindowManager.getInstance().showWindow();
        } else {
            HandReplayerWindowManager.getInstance().bringToFront();
        }
    }

    public void setHands(final List<HandRecord2> newHands) {
        // View indices shift when rows change, so the selection is remembered as game ids before
        // the model is replaced.
        int[] selectedRows = getSelectedRows();

        int[] selectedGameIds = new int[selectedRows.length];
        for (int i = 0; i < selectedRows.length; ++i) {
            final int row = selectedRows[i];
            selectedGameIds[i] = getGameIdAt(row);
        }

        ((RecentHandsTableModel)getModel()).setRows(newHands);

        // Reselects the first row whose hand matches each remembered id, mapping each view row to
        // a model row to index newHands; ids no longer present are dropped.
        for (int selectedGameId : selectedGameIds) {
            for (int i = 0; i < newHands.size(); i++) {
                final HandRecord2 handRecord = newHands.get(convertRowIndexToModel(i));
                if (handRecord.getHandNumber() == selectedGameId) {
                    addRowSelectionInterval(i, i);
                    break;
                }
            }
        }
    }
    /**
     * Reports total and selected counts when a selection exists, otherwise the total only.
     */
    public String getSelectionSummary() {
        final TableModel model = getModel();
        if (getSelectedRowCount() > 0) {
            return Messages2.getMessage("recenthands.handcountselectedcount", model.getRowCount(),
                    getSelectedRowCount());
        } else {
            return Messages2.getMessage("bottombar.hands", model.getRowCount());
        }
    }

    public void bindSelectionListeners(final MainWindow mainPanel) {
        getSelectionModel().addListSelectionListener(e -> {
            // Ignores intermediate events while a selection is still being dragged.
            if (e.getValueIsAdjusting()) return;

            final int selectedRowCount = getSelectedRowCount();
            mainPanel.setStatusText(getSelectionSummary());
            mainPanel.setAnalysisButtonEnabled(selectedRowCount == 1);
        });
        // Model changes can alter the row count, so the summary is refreshed on these too;
        // analysis is enabled only with exactly one row selected.
        getModel().addTableModelListener(e -> {
            mainPanel.setStatusText(getSelectionSummary());
            mainPanel.setAnalysisButtonEnabled(getSelectedRowCount() == 1);
        });
    }

    public void setStarred(boolean star) {
        final int[] rows = getSelectedRows();
        for (int row : rows) {
            // Each selected view row is mapped to its model row before the hand record is changed.
            final int modelRow = convertRowIndexToModel(row);
            ((RecentHandsTableModel) getModel()).getRow(modelRow).setShowdown(star);
        }
    }
}
