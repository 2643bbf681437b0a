/*
 * Builds a sortable statistics table over a StatisticsTableModel. It picks a cell renderer for
 * each column from the model's column kind and restores the saved column visibility and order from
 * Preferences. Once that layout is applied, a ColumnVisibilityListener is attached so later user
 * changes are saved back, and refreshColumns reapplies the saved layout with that listener paused.
 * A double-click passes to the given ActionListener, and a right-click on the header opens a
 * column menu.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.DoubleClickAdapter;
import com.ixmemex.evlador.gui.DoubleClickListener;
import com.ixmemex.evlador.model.OpponentContext;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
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

/**
 * A table that shows statistics per item.
 */
public class StatisticsTable<T> extends BaseTable {

    /**
     * Used only by toString.
     */
    private final String title;
    /**
     * Kept so refreshColumns can pause saving while it reorders columns.
     */
    private final ColumnVisibilityListener columnListener;

    private StatisticsTable(StatisticsTableModel<T> model, boolean dark, String title, ActionListener listener) {
        super(model,
                0,
                SortOrder.ASCENDING);

        this.title = title;

        getColumn(convertColumnIndexToModel(0)).setPreferredWidth(200);
        getColumn(convertColumnIndexToModel(1)).setPreferredWidth(120);

        // Each column gets one renderer, chosen by the kind the model reports for that index.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = getColumn(convertColumnIndexToModel(i));
            switch (model.columnKindAt(i)) {

                case ITEM:
                    applyItemRenderer(column, dark);
                    break;
                case PERCENTAGE:
                    setDecimalRenderer(column);
                    break;
                case DATE:
                    applyDefaultRenderer(column);
                    break;
                case COUNT:
                    setTextRenderer(column);
                    break;
                case MONEY:
                    setProfitRenderer(column);
                    break;
                case DOUBLE:
                    setDateRenderer(column);
                    break;
                case SIGNED_DOUBLE:
                    setLabelRenderer(column);
                    break;
            }
        }

        // Runs before the listener is added, so applying the stored layout does not save it again.
        applyVisibleColumns();

        columnListener = new ColumnVisibilityListener(getColumnModel());
        getColumnModel().addColumnModelListener(columnListener);

        // Both handlers receive the same ActionListener; dark decides which double-click handler
        // is installed.
        if (dark) {
            addMouseListener(new DoubleClickListener(listener));
        } else {
            addMouseListener(new DoubleClickAdapter(listener));
        }

        // The header listener gets a lazy view of all columns, hidden ones included, so its menu
        // can list them all.
        getTableHeader().addMouseListener(new TableHeaderMouseListener(this, getColumnExts()));
    }

    public static <T> StatisticsTable<T> create(StatisticsTableModel<T> model, boolean dark, String title, ActionListener listener) {
        StatisticsTable<T> result = new StatisticsTable<>(model, dark, title, listener);
        // Set on the finished table after construction.
        result.setHorizontalScrollEnabled(true);
        return result;
    }

    /**
     * Returns the columns for the saved model indices, in saved order. Indices at or beyond the
     * column count are dropped, so a saved 20 is ignored when there are 16 columns.
     */
    private List<TableColumnExt> getColumnsByIndex(List<Integer> indices) {
        // getColumns(true) includes hidden columns, so a hidden column can still be found and
        // shown.
        List<TableColumn> allColumns = ((TableColumnModelExt)getColumnModel()).getColumns(true);

        List<TableColumnExt> columns = new ArrayList<>();
        for (Integer index : indices) {
            if (index < allColumns.size()) {
                columns.add((TableColumnExt)allColumns.get(index));
            }
        }

        return columns;
    }

    /**
     * Works in two passes: first each column's visibility is set from the saved list, then the
     * saved columns are moved into saved order.
     */
    private void applyVisibleColumns() {
        List<TableColumnExt> visibleColumns = getColumnsByIndex(Preferences.getInstance().getVisibleTableColumns());

        List<TableColumn> allColumns = ((TableColumnModelExt)getColumnModel()).getColumns(true);

        for (int i = 0; i < getStatisticsModel().getColumnCount(); i++) {
            TableColumnExt column = (TableColumnExt)allColumns.get(i);
            if (i == 0) {
                // the first (item) column is always visible
                column.setVisible(true);
            } else {
                // A column not in the saved list is hidden, so an empty saved list leaves only the
                // item column showing.
                column.setVisible(visibleColumns.contains(column));
            }
        }

        // Example: a saved list of [0, 3, 1] moves column 3 to view position 1, then column 1 to
        // view position 2, so the view starts 0, 3, 1.
        int count = visibleColumns.size();
        for (int i = 0; i < count; i++) {
            TableColumnExt column = visibleColumns.get(i);
            int location = convertColumnIndexToView(column.getModelIndex());
            // A saved column with no view position (-1) stops the reordering, and the remaining
            // saved columns keep their current places.
            if (location == -1) {
                return;
            }
            moveColumn(location, i);
        }
    }

    public void applyItemRenderer(TableColumn column, boolean dark) {
        column.setCellRenderer(new PlayerLinkRenderer(dark));
    }

    /**
     * Returns null when no row is selected. The view row is converted to a model row so sorting
     * does not change which row is read. The row's subject must be an OpponentContext or the cast
     * fails.
     */
    public SeatedPlayer getSelectedItem() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1) {
            return null;
        }
        return ((OpponentContext)getStatisticsModel().rowAt(convertRowIndexToModel(selectedRow)).getSubject()).getSeatedPlayer();
    }

    @Override
    public String toString() {
        return getClass() + ": " + this.title;
    }

    /**
     * A lazy view over all columns, including hidden ones. Each element is cast on access and must
     * be a TableColumnExt.
     */
    public List<TableColumnExt> getColumnExts() {
        return Lists.transform(getColumns(true), new Function<TableColumn, TableColumnExt>() {
            @Override
            public TableColumnExt apply(TableColumn column) {
                return (TableColumnExt)column;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public StatisticsTableModel<T> getStatisticsModel() {
        // Calls super.getModel rather than getModel, because getModel below delegates here and
        // would otherwise recurse.
        return ((StatisticsTableModel<T>)super.getModel());
    }

    /**
     * Adjusting stays true while the layout is reapplied, so the moves and visibility changes this
     * causes are not saved as user changes.
     */
    public void refreshColumns() {
        columnListener.setAdjusting(true);
        applyVisibleColumns();
        columnListener.setAdjusting(false);
    }

    @Override
    public TableModel getModel() {
        return getStatisticsModel();
    }

    private static class PlayerLinkRenderer extends BaseCellRenderer {

        /**
         * Receives the table's dark flag. False makes this renderer behave exactly like the base
         * one.
         */
        private final boolean editable;

        /**
         * The icons are static and shared by every renderer instance.
         */
        private static final Icon pencilIcon = Icons.createIcon("pencil.png");
        private static final Icon darkPencilIcon = Icons.createIcon("pencil_dark.png");

        /**
         * RGB value for the chain icon on unselected rows.
         */
        private static final int highlightColor = 0x2f6fb7;
        private static final Icon whiteIcon = new ChainIcon(Color.WHITE);
        private static final Icon highlightIcon = new ChainIcon(new Color(highlightColor));

        public PlayerLinkRenderer(boolean editable) {
            this.editable = editable;
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            // not editable: just return the default renderer
            if (!editable) {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            // The value must be an OpponentContext or null.
            OpponentContext context = (OpponentContext) value;
            Component result;

            if (context != null) {

                String text = context.toString();
                // The base rendering runs first, and the icon, text, tooltip and border set below
                // override what it produced.
                result = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);

                // collects the extra borders for the decorations
                Border extraBorder = null;

                // show icon next to player based on validation rule icons
                RuleIcon icon = context.getRuleIcon();
                if (icon == null) {
                    // A blank 16 by 16 icon keeps names aligned with rows that do have a rule
                    // icon.
                    setIcon(new EmptyIcon(16, 16));
                    // Cleared because one component renders every cell and would otherwise keep
                    // another row's tooltip.
                    setToolTipText(null);
                } else {
                    setIcon(Icons.getCachedIcon(icon.getIconName()));
                    setToolTipText(icon.getLocalizedName() + " - " + icon.getDescription());
                }

                // player links
                HeroGroupResolver.CachedPlayer cp = HeroGroupResolver.resolve(context.getSeatedPlayer().getSeat());
                if (cp != null) {
                    // The count shown is the number of links minus one, so a player with 3 links
                    // shows 2.
                    setText(Translations.translate("playerlinks.marker", text, cp.getLinks().size() - 1));
                    String tip = Translations.translate("playerlinks.tooltip", String.join(", ", cp.getNames()));
                    // An existing rule tooltip is kept and joined to the link tooltip with an em
                    // dash.
                    setToolTipText(getToolTipText() == null ? tip : getToolTipText() + " \u2014 " + tip);
                }

                // show icon next to player if there is a note associated with that player
                if (PlayerNotes.getInstance().hasRelatedNote(context.getSeatedPlayer().getPlayer())) {
                    // The selection state picks which pencil icon is used.
                    Icon note = isSelected ? pencilIcon : darkPencilIcon;
                    extraBorder = new IconBorder(note);
                }

                // indicate player links
                if (cp != null) {
                    Border bo = new IconBorder(isSelected ? whiteIcon : highlightIcon);
                    // With both a note and links, the note icon border sits outside and the chain
                    // border sits inside.
                    extraBorder = extraBorder == null ? bo : BorderFactory.createCompoundBorder(extraBorder, bo);
                }

                // finally add the extra borders to this component
                if (extraBorder != null) {
                    // An empty 1, 5, 1, 1 border is added outside the icon borders for spacing.
                    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1), extraBorder));
                }

            } else {
                // A null context renders with no text.
                result = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }

            return result;
        }
    }
}
