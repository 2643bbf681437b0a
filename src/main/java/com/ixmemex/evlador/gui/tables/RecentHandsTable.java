/*
 * Shows the recent-hands list as a sortable Swing table and links it to the hand replayer, the
 * main window's status bar and SharkScope lookups. View row indices are mapped to model rows
 * through getHandAt before a hand is read, so sorting does not mix up hands.
 * bindReplayerNavigation installs the replayer's navigation listener and loads the selected hand;
 * refreshSelection resets the replayer before doing the same. Selection changes and model changes
 * both refresh the status text and the analysis button through bindStatusBar.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.TableComponentGroup;
import com.ixmemex.evlador.gui.HandReplayerLauncher;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.TablePopupHandler;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.sharkscope.SharkScopeClient;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import org.jetbrains.annotations.NotNull;

public class RecentHandsTable extends BaseTable {

    /**
     * Read once when the class loads, so a theme switch afterwards does not recolor tables built
     * later.
     */
    private static final boolean useDarkColors = ThemeManager.getInstance().isNightViewMode();
    private static final int defaultRow = 0;

    public RecentHandsTable(RecentHandsTableModel recentHandsTableModel) {
        super(recentHandsTableModel, 1, SortOrder.DESCENDING);

        if (useDarkColors) {
            setBackground(AppConstants.NIGHT_BACKGROUND);
            setForeground(Color.WHITE);
        }

        // The star column is pinned to 27 pixels and gets a toggle editor, so the star can be
        // clicked directly in its cell.
        TableColumn starredColumn = getColumn(0);
        starredColumn.setMinWidth(27);
        starredColumn.setMaxWidth(27);
        starredColumn.setCellRenderer(new CheckBoxIconRenderer());
        starredColumn.setCellEditor(new ToggleButtonCellEditor(true));

        applyDefaultRenderer(getColumnModel().getColumn(1));
        // Full 24-hour timestamps without smart dates need a wider date column, so it gets a
        // 110-pixel minimum.
        if (Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES) && !Preferences.getBoolean(UserDefaults.USE_SMART_DATES)) {
            getColumnModel().getColumn(1).setMinWidth(110);
        }

        getColumnModel().getColumn(3).setMinWidth(30);

        TableColumnModel columnModel = getColumnModel();
        TableColumn pocketCardsColumn = columnModel.getColumn(4);
        pocketCardsColumn.setMinWidth(120);

        setCardsRenderer(columnModel.getColumn(3));
        setCardsRenderer(columnModel.getColumn(4));
        columnModel.getColumn(5).setCellRenderer(new HandRenderer());
        setProfitRenderer(columnModel.getColumn(6));
        setLabelRenderer(columnModel.getColumn(7));
        setDigitsRenderer(columnModel.getColumn(10), 1);

        setProfitRenderer(columnModel.getColumn(11));
        setProfitRenderer(columnModel.getColumn(12));

        addMouseListener(new TablePopupHandler(this));
        TableComponentGroup.uninstallFrom(this);
        // Multiple intervals are allowed so that getSelectedHandIds, replaceHands and
        // setStarredForSelected can act on many rows at once.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Opens the replayer on the hand at a view row; a negative row, such as -1 for no selection,
     * does nothing. The position is passed 1-based with the view's row count, e.g. row 4 of 50 is
     * sent as 5 and 50. Autoplay is on only for hands where isShowdown is true.
     */
    private static void showHandAtRow(final int selectedRow, RecentHandsTable recentHandsTable) {
        if (selectedRow >= 0) {
            int rowCount = recentHandsTable.getRowCount();
            HandRecord2 handRecord = recentHandsTable.getHandAt(selectedRow);
            int handNumber = handRecord.getHandNumber();

            HandReplayerLauncher launcher = HandReplayerLauncher.getInstance();
            String boardCardsStr = null;
            // The board text is cut down to bare card codes: everything up to the first "[" is
            // dropped and spaces, commas, "}" and "]" are removed, so "[Ah, Kd, 5c]" becomes
            // "AhKd5c". Without a "[" indexOf gives -1, so the whole text is kept; a null board
            // stays null.
            if (handRecord.getCommunityCards() != null) {
                boardCardsStr = handRecord.getCommunityCards().toString();
                boardCardsStr = boardCardsStr.substring(boardCardsStr.indexOf("[") + 1);
                boardCardsStr = boardCardsStr.replaceAll(" ", "");
                boardCardsStr = boardCardsStr.replaceAll(",", "");
                boardCardsStr = boardCardsStr.replaceAll("}","");
                boardCardsStr = boardCardsStr.replaceAll("]","");
            }
            launcher.loadAndShow(handNumber, selectedRow + 1, rowCount, boardCardsStr);
            launcher.setAutoplay(handRecord.isShowdown());
        }
    }

    /**
     * Returns the hand number of the hand at a view row; no renderer is touched.
     */
    public int installColumnRenderers(int selectedRow) {
        HandRecord2 currentHand = getHandAt(selectedRow);
        return currentHand.getHandNumber();
    }

    public int getPlayerCountAt(int selectedRow) {
        HandRecord2 currentHand = getHandAt(selectedRow);
        return currentHand.getSeatCount();
    }

    /**
     * View rows are converted to model indices first because sorting makes the two differ; passing
     * a model index here would read the wrong hand.
     */
    private HandRecord2 getHandAt(int selectedRow) {
        int row = convertRowIndexToModel(selectedRow);
        RecentHandsTableModel model = (RecentHandsTableModel) getModel();
        return model.getRow(row);
    }

    /**
     * @return the hand numbers of the selected rows
     */
    @NotNull
    public List<Integer> getSelectedHandIds() {
        int[] selectedRows = getSelectedRows();
        List<Integer> ids = new ArrayList<Integer>();

        // Ids follow getSelectedRows, in ascending view order; an empty selection gives an empty
        // list.
        for (int selectedRow : selectedRows) {
            int id = installColumnRenderers(selectedRow);
            ids.add(id);
        }

        return ids;
    }

    /**
     * Clears the replayer state before rebinding navigation, and leaves the replayer window
     * hidden.
     */
    public void refreshSelection() {
        HandReplayerLauncher.getInstance().reset();
        bindReplayerNavigation(true);
    }

    /**
     * Guarded by the synchronized ensureSharkScopeCallback, so the update listener is installed
     * once per class however many tables call fetchSharkScopeStats.
     */
    private static boolean sharkScopeInitialized = false;

    public static void fetchSharkScopeStats(List<Integer> handIds) {
        // The listener is installed before the lookup starts, so results of this lookup already
        // trigger a screen refresh.
        ensureSharkScopeCallback();
        SharkScopeClient.getInstance().lookupHands(handIds);
    }

    private static synchronized void ensureSharkScopeCallback() {
        if (sharkScopeInitialized) {
            return;
        }
        sharkScopeInitialized = true;
        // The client may call back on any thread; the refresh is posted to the Swing event thread
        // and skipped when no launcher or main frame controller exists.
        SharkScopeClient.getInstance().setUpdateListener(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MainWindow mainApp = Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrameController();
                        if (mainApp != null) {
                            mainApp.refreshSelectedScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the selected hands' numbers to SharkScopeClient; with nothing selected an empty list
     * is still passed on.
     */
    public void showSelectedHands() {
        List<Integer> selectedHandIds = getSelectedHandIds();
        fetchSharkScopeStats(selectedHandIds);
    }

    /** The AI analysis button's names for analysing the one selected hand, or all selected. */
    public void analyzeOne() {
        showSelectedHands();
    }

    public void analyzeAll() {
        showSelectedHands();
    }

    /**
     * Navigation works in view rows. PREVIOUS and NEXT move by one from the current selection;
     * with nothing selected (-1) PREVIOUS does nothing and NEXT selects row 0. Each move selects
     * only the new row, loads it in the replayer and scrolls it into view.
     */
    public void bindReplayerNavigation(boolean hideReplayer) {
        final RecentHandsTableModel model = (RecentHandsTableModel) getModel();
        HandReplayerFrame.getInstance().setNavigationListener(event -> {
            if (event == NavigationEvent.PREVIOUS) {
                int selectedRow = getSelectedRow();
                int newIndex = selectedRow - 1;
                if (newIndex >= 0) {
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.NEXT) {
                int selectedRow = getSelectedRow();
                int newIndex = selectedRow + 1;
                if (newIndex < model.getRowCount()) {
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.HOME) {
                if (model.getRowCount() > 0) {
                    int newIndex = 0;
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.END) {
                if (model.getRowCount() > 0) {
                    int newIndex = model.getRowCount() - 1;
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.PAGE_UP) {
                if (model.getRowCount() > 0) {
                    // Rows per page are the parent's height divided by the row height, e.g. 400 /
                    // 20 = 20; from row 5, PAGE_UP clamps 5 - 20 to row 0.
                    int pageRowCount = (int) (getParent().getSize().getHeight() / getRowHeight());
                    int selectedRow = getSelectedRow();
                    int newIndex = Math.max(selectedRow - pageRowCount, 0);
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.PAGE_DOWN) {
                if (model.getRowCount() > 0) {
                    int pageRowCount = (int) (getParent().getSize().getHeight() / getRowHeight());
                    int selectedRow = getSelectedRow();
                    // PAGE_DOWN clamps to the last row, e.g. row 45 + 20 in a 50-row model gives
                    // 49.
                    int newIndex = Math.min(selectedRow + pageRowCount, model.getRowCount() - 1);
                    setRowSelectionInterval(newIndex, newIndex);
                    showHandAtRow(newIndex, RecentHandsTable.this);
                    scrollRowToVisible(newIndex);
                }
            } else if (event == NavigationEvent.STAR || event == NavigationEvent.UNSTAR) {
                // Starring writes the model's column 0 for the selected row after converting it to
                // a model index; the update event repaints just that row.
                final boolean starred = (event == NavigationEvent.STAR);
                int selectedRow = getSelectedRow();
                if (selectedRow != -1) {
                    selectedRow = convertRowIndexToModel(selectedRow);
                    model.setValueAt(starred, selectedRow, 0);
                    model.fireTableRowsUpdated(selectedRow,selectedRow);
                }
            }
        });

        // Once the listener is set, the currently selected hand is loaded at once; the flag then
        // chooses between hiding the replayer and bringing it to front.
        showHandAtRow(getSelectedRow(), this);
        if (hideReplayer) {
            HandReplayerLauncher.getInstance().hideWindow();
        } else {
            HandReplayerLauncher.getInstance().bringToFront();
        }
    }

    public void replaceHands(List<HandRecord2> allHands) {
        // Hand numbers are captured before setRows because view indices no longer point at the
        // same hands once the rows are replaced.
        int[] selectedRows = getSelectedRows();
        int[] selectedHandNumbers = new int[selectedRows.length];
        for (int i = 0, len = selectedRows.length; i < len; i++) {
            selectedHandNumbers[i] = installColumnRenderers(selectedRows[i]);
        }
        RecentHandsTableModel model = (RecentHandsTableModel) getModel();
        model.setRows(allHands);

        // Each saved hand number is searched in the new rows by view index, each view row i being
        // mapped to its model index to look it up in allHands; the first match is reselected, and
        // hands no longer present drop out of the selection.
        for (int handNumber : selectedHandNumbers) {
            for (int i = 0, len = allHands.size(); i < len; i++) {
                HandRecord2 newHand = allHands.get(convertRowIndexToModel(i));
                if (newHand.getHandNumber() == handNumber) {
                    addRowSelectionInterval(i, i);
                    break;
                }
            }
        }
    }

    /**
     * One message carries the total and the selected count when rows are selected; the other
     * carries only the total.
     */
    public String getSummaryText() {
        TableModel model = getModel();
        String text;
        if (getSelectedRowCount() > 0) {
            text = Translations.translate("recenthands.handcountselectedcount", model.getRowCount(), getSelectedRowCount());
        } else {
            text = Translations.translate("bottombar.hands", model.getRowCount());
        }
        return text;
    }

    public void bindStatusBar(final MainWindow mainApp) {
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Intermediate events during a drag are skipped, so the status updates once per
                // finished selection change.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                mainApp.setStatusText(getSummaryText());
                mainApp.setAnalysisButtonEnabled(getSelectedRowCount() >= 1);
            }
        });

        // Model changes update the text too, since the row count can change without any selection
        // event.
        getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                mainApp.setStatusText(getSummaryText());
                mainApp.setAnalysisButtonEnabled(getSelectedRowCount() >= 1);
            }
        });
    }

    public void setStarredForSelected(boolean starred) {
        int[] selectedRows = getSelectedRows();
        for (int selectedRow : selectedRows) {
            int row = convertRowIndexToModel(selectedRow);
            RecentHandsTableModel model = (RecentHandsTableModel) getModel();
            model.getRow(row).setShowdown(starred);
            model.fireTableRowsUpdated(row, row);
        }
    }


    /** The status bar of the main window follows this table's selection. */
    public void setMainWindow(final MainWindow mainApp) {
        bindStatusBar(mainApp);
    }

    /**
     * Like setMainWindow, each call adds another pair of listeners.
     */
    public void bindTo(final MainWindow mainApp) {
        bindStatusBar(mainApp);
    }
}
