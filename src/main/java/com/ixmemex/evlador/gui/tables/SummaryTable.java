/*
 * Builds sortable tables of per-player statistics and of hands by day. The statistics table is
 * made only through create. It assigns a renderer to each of its first 29 columns by position,
 * then hides and reorders columns from the saved preferences. Only after that does it register the
 * column visibility listener, so the restore itself does not reach it. It also wires double-clicks
 * to the notes listener and adds a header popup for autosizing and column visibility. The public
 * constructor builds the hands-by-day table, which has no title, no visibility listener and no
 * saved layout.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.GameRecord;
import com.ixmemex.evlador.database.PlayerRef;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.DoubleClickAdapter;
import com.ixmemex.evlador.gui.DoubleClickListener;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.Icons;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.border.IconBorder;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;

public class SummaryTable<T> extends StyledTable {

    private final String title;
    private final ColumnVisibilityListener visibilityListener;

    /**
     * Sorted by model column 0, ascending. render2 decides whether column 0 shows rule icons and
     * note markers, and also which double-click handler is used.
     */
    private SummaryTable(final StatisticsTableModel<T> model, boolean render2, String title, final ActionListener notesActionListener) {
        super(model, 0, SortOrder.ASCENDING);
        this.title = title;

        // Widths and renderers are set by position before restoreColumnLayout hides or moves any
        // column.
        getColumn(convertColumnIndexToModel(0)).setPreferredWidth(200);
        getColumn(convertColumnIndexToModel(1)).setPreferredWidth(120);

        // One renderer is set per column for columns 0 to 28, in order. The model therefore needs
        // at least 29 columns, and adding or removing one shifts every later renderer.
        int i = 0;
        installRenderer(getColumn(convertColumnIndexToModel(i++)), render2);
        setCurrencyRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPlainRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setDecimalRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setStreetRenderer(getColumn(convertColumnIndexToModel(i++)));
        setStreetRenderer(getColumn(convertColumnIndexToModel(i++)));
        setBlankCellRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setStreetRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));
        setPercentRenderer(getColumn(convertColumnIndexToModel(i++)));

        restoreColumnLayout();

        visibilityListener = new ColumnVisibilityListener(columnModel);
        getColumnModel().addColumnModelListener(visibilityListener);
        if (render2) {
            addMouseListener(new DoubleClickListener(notesActionListener));
        } else {
            addMouseListener(new DoubleClickAdapter(notesActionListener));
        }
        // The header popup gets every column, hidden ones included, so its menu can offer to show
        // them again.
        final HeaderPopupListener headerListener = new HeaderPopupListener(this, getColumnList());
        getTableHeader().addMouseListener(headerListener);
    }

    /**
     * The hands-by-day table of the newer screens, sorted by model column 0, descending. Columns 1
     * to 5 get text, formatted and date renderers, so the model needs at least six columns. A
     * double left-click on a selected row tells the listener, with the command "doubleClick".
     */
    public SummaryTable(TableModel tableModel, final ActionListener listener) {
        super(tableModel, 0, SortOrder.DESCENDING);
        // Both stay null here, so relayoutColumns must not be called on this table, and toString
        // shows a null title.
        this.title = null;
        this.visibilityListener = null;

        // These are column-model positions; with no layout restore they match model columns 1 to
        // 5.
        getColumnModel().getColumn(1).setCellRenderer(new CurrencyCellRenderer());
        getColumnModel().getColumn(2).setCellRenderer(new CentsRenderer(true));
        getColumnModel().getColumn(3).setCellRenderer(new CentsRenderer(true));
        getColumnModel().getColumn(4).setCellRenderer(new DecimalRenderer());
        getColumnModel().getColumn(5).setCellRenderer(new DecimalRenderer());

        if (ThemeManager.getInstance().isNightViewMode()) {
            getTableHeader().setBackground(AppConstants.headerBackground);
            getTableHeader().setForeground(AppConstants.headerForeground);
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() != 2 || evt.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                JTable table = (JTable) evt.getSource();
                // A double-click that leaves no row selected is ignored.
                if (table.getSelectedRow() != -1) {
                    listener.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
                }
            }
        });
    }

    /**
     * Horizontal scrolling lets the many statistics columns keep their widths instead of being
     * squeezed into the viewport.
     */
    public static <T> SummaryTable<T> create(StatisticsTableModel<T> model, boolean render2, String title, final ActionListener notesActionListener) {
        final SummaryTable<T> table = new SummaryTable<T>(model, render2, title, notesActionListener);
        table.setHorizontalScrollEnabled(true);
        return table;
    }

    //
    // column visibility
    //
    private List<TableColumnExt> columnsFor(final List<Integer> indices) {
        // Includes hidden columns, so a saved position can pick a column that is currently hidden.
        List<TableColumn> allCols = ((TableColumnModelExt) getColumnModel()).getColumns(true);
        List<TableColumnExt> visCols = new ArrayList<TableColumnExt>();
        // Keeps the order of the saved indices and silently drops any that lie past the last
        // column, such as entries saved for a wider model.
        for (Integer colIx : indices) {
            if (colIx < allCols.size()) {
                visCols.add((TableColumnExt) allCols.get(colIx));
            }
        }
        return visCols;
    }

    private void restoreColumnLayout() {
        // A list of column positions; its order is also the view order to restore.
        List<Integer> vciArray = Preferences.getInstance().getVisibleTableColumns();

        List<TableColumnExt> visibleColumns = columnsFor(vciArray);
        List<TableColumn> allColumns = ((TableColumnModelExt) getColumnModel()).getColumns(true);

        for (int i = 0; i < getDataModel().getColumnCount(); i++) {
            final TableColumnExt column = (TableColumnExt) allColumns.get(i);
            if (i == 0) {
                // the first column is always visible
                column.setVisible(true);
            } else {
                // Any column not named in the preferences is hidden, so an empty preference list
                // leaves only column 0 showing.
                column.setVisible(visibleColumns.contains(column));
            }
        }

        // Each listed column is moved into the next view slot. For example, saved [0, 3, 1] leaves
        // columns 0, 1, 3 visible; column 3 then moves from view 2 to view 1, giving 0, 3, 1.
        // Saved [3, 1] ends as 3, 1, 0, because column 0 is shown but never moved.
        int viewIndex = 0;
        for (TableColumnExt column : visibleColumns) {
            int targetIndex = convertColumnIndexToView(column.getModelIndex());
            // A listed column with no view position ends the reordering, leaving the later listed
            // columns where they are.
            if (targetIndex == -1) {
                break;
            }
            moveColumn(targetIndex, viewIndex);
            viewIndex++;
        }
    }

    /**
     * Sets column 0's renderer. With showDetails2 true it adds rule icons, tooltips and note
     * markers; with false it renders the value plainly.
     */
    public void installRenderer(TableColumn column, boolean showDetails2) {
        column.setCellRenderer(new RuleCellRenderer(showDetails2));
    }

    public PlayerRef getSelectedItem() {
        // The selected view row is mapped to its model row, since sorting makes them differ; with
        // no selection the method returns null.
        int row = getSelectedRow();
        if (row == -1) {
            return null;
        } else {
            int modelRow = convertRowIndexToModel(row);
            // Works only where the model is a StatisticsTableModel whose row subjects are
            // GameRecords; otherwise a cast fails.
            return ((GameRecord) getDataModel().rowAt(modelRow).getSubject()).getPlayerRef();
        }
    }


    @Override
    public String toString() {
        return this.getClass() + ": " + title;
    }

    public List<TableColumnExt> getColumnList() {
        // Lists.transform gives a view that casts each column when it is read, so a column that is
        // not a TableColumnExt fails on access, not here.
        return Lists.transform(getColumns(true), new Function<TableColumn, TableColumnExt>() {
            public TableColumnExt apply(TableColumn col) {
                return (TableColumnExt) col;
            }
        });
    }

    @SuppressWarnings("all")
    public StatisticsTableModel<T> getDataModel() {
        // Unchecked cast: the element type T is not verified, and a model of another class fails
        // here.
        return (StatisticsTableModel<T>) super.getModel();
    }

    /**
     * Only for tables built by create. The restore is bracketed by setAdjusting(true) and
     * setAdjusting(false) on the visibility listener.
     */
    public void relayoutColumns() {
        visibilityListener.setAdjusting(true);
        restoreColumnLayout();
        visibilityListener.setAdjusting(false);
    }

    /**
     * The table's own model, never a wrapped view of it: the statistics model, or the model of the
     * hands-by-day table.
     */
    @Override
    public TableModel getModel() {
        return super.getModel();
    }

    /**
     * Renders column 0 of the statistics table. With showRule it shows the record's text, its rule
     * icon with a tooltip, and a pencil marker when the player has a note.
     */
    private static class RuleCellRenderer extends BaseCellRenderer {

        private final static Icon pencilIcon = Images.loadIcon("pencil.png");
        private final static Icon pencilDarkIcon = Images.loadIcon("pencil_dark.png");
        private final boolean showRule;

        public RuleCellRenderer(boolean showRule) {
            this.showRule = showRule;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, final Object value, boolean isSelected, boolean hasFocus, final int row, final int column) {
            // Without showRule the value is rendered as given, with no cast.
            if (!showRule) {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            // With showRule, the column's values must be GameRecords or null.
            final GameRecord gameRecord = (GameRecord) value;
            if (gameRecord != null) {
                Component component = super.getTableCellRendererComponent(table, gameRecord.toString(), isSelected, hasFocus, row, column);

                final RuleIcon ruleIcon = gameRecord.getRuleIcon();
                if (ruleIcon == null) {
                    // A blank 16 by 16 icon keeps the text in line with rows that have a rule
                    // icon.
                    setIcon(new EmptyIcon(16, 16));
                    setToolTipText(null);
                } else {
                    setIcon(Icons.getCachedIcon(ruleIcon.getIconName()));
                    setToolTipText(ruleIcon.getLocalizedName() + " - " + ruleIcon.getDescription());
                }

                if (PlayerNotes.getInstance().hasNote(gameRecord.getPlayerRef().getPlayer())) {
                    final Icon icon;
                    // The plain pencil is used on selected rows and the dark one on all other
                    // rows.
                    if (isSelected) {
                        icon = pencilIcon;
                    } else {
                        icon = pencilDarkIcon;
                    }
                    // IconBorder draws the note icon inside 5 pixels of left padding and 1 pixel
                    // on the other sides.
                    Border outsideBorder = BorderFactory.createEmptyBorder(1, 5, 1, 1);
                    Border insideBorder = new IconBorder(icon);
                    setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
                }

                return component;
            } else {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
        }
    }
}
