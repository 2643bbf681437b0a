/*
 * Single-selection JXTable with themed fonts, striped rows and a selection colour. At construction
 * it installs compact sortable headers and plain text renderers on every column, removes grid
 * lines, and can apply an initial sort. The setter methods swap individual column renderers, and
 * prepareRenderer applies the stripes on each cell paint.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.jdesktop.swingx.JXTable;

public class StyledTable extends JXTable {

    /**
     * Theme and colours are fixed when the class loads and shared by all tables.
     */
    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();
    public static final Font tableFont = FontUtils.getNormalLabelFont();

    public static final Color evenRowColor = darkMode ? AppConstants.darkGrey : Color.WHITE;
    /**
     * In dark mode, odd rows use a brighter shade of the dark grey used for even rows.
     */
    public static final Color oddRowColor = darkMode ? AppConstants.darkGrey.brighter() : new Color(0.96f, 0.96f, 0.96f);

    public static final Color selectionColor = new Color(69, 133, 243);

    /**
     * False by default, so selected rows keep the selection background.
     */
    private boolean forceStripes = false;

    public StyledTable(TableModel aModel) {
        this(aModel, -1, SortOrder.ASCENDING);
    }

    /**
     * sortingHeaderColor is the sort direction for the initial sort. A negative sortedColumn means
     * no initial sort. sortedColumn is a view index.
     */
    public StyledTable(TableModel aModel, int sortedColumn, SortOrder sortingHeaderColor) {
        // The superclass builds columns from the model here. The renderer loop below needs those
        // columns to exist already.
        super(aModel);
        setFont(tableFont);
        if (darkMode) {
            setForeground(Color.WHITE);
        }

        // Fixed row height in pixels, independent of the font size.
        setRowHeight(22);

        // Install appropriate column renderers.
        installColumnRenderers(sortedColumn);

        // Remove grid lines and margins.
        applyGridStyle();

        // This table, by policy, does not allow multiple row selection.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Apply initial sort.
        sortByColumn(sortedColumn, sortingHeaderColor);

        // Applied after the other setup, so the custom selection colour is the one left in effect.
        setSelectionBackground(selectionColor);
    }

    /**
     * Replaces each header renderer with a non-compact one with no initial sorted column and the
     * pressed highlight turned off. Columns added after this call keep whatever header renderer
     * they get.
     */
    public void installHeaderRenderers() {
        for (Enumeration<TableColumn> e = columnModel.getColumns(); e.hasMoreElements();) {
            TableColumn tc = e.nextElement();

            SortableHeaderRenderer sortableHeaderRenderer = new SortableHeaderRenderer(this, -1, false);
            sortableHeaderRenderer.setHighlightEnabled(false);
            tc.setHeaderRenderer(sortableHeaderRenderer);
        }
    }

    /**
     * Force a resort based on the column and direction.
     */
    private void sortByColumn(int column, SortOrder sortingHeaderColor) {
        // A negative column leaves the sorter's keys unchanged.
        if (column >= 0) {
            RowSorter.SortKey sortKey = new RowSorter.SortKey(
                    convertColumnIndexToModel(column), sortingHeaderColor);
            // Setting one key replaces any earlier sort keys. This needs the table to have a row
            // sorter, or the call throws.
            getRowSorter().setSortKeys(Collections.singletonList(sortKey));
        }
    }

    @Override
    public void setHorizontalScrollEnabled(boolean enabled) {
        super.setHorizontalScrollEnabled(enabled);
    }

    public TableColumn getColumn(int index) {
        // The index is a view position, since the column model holds columns in display order.
        return getColumnModel().getColumn(index);
    }

    /**
     * Set whether row stripes are also painted on selected rows. Default is false.
     *
     * @param forceStripes If true, selected rows get the stripe colors too.
     *                     If false, selected rows keep the selection background.
     */
    public void setForceStripes(boolean forceStripes) {
        this.forceStripes = forceStripes;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        // Unselected rows get stripes: an even view row such as 2 gets evenRowColor and row 3 gets
        // oddRowColor. Selected rows keep the selection background unless forceStripes is set.
        if (!ArrayUtils.contains(getSelectedRows(), row) || forceStripes) {
            c.setBackground(row % 2 == 0 ? evenRowColor : oddRowColor);
        }
        // Applied after the renderer has run, so it overrides the black or white text set by
        // ToStringCellRenderer.
        if (darkMode) {
            c.setForeground(Color.WHITE);
        }
        return c;
    }

    /**
     * Zero margins and no lines, so cell backgrounds meet with no gaps between rows or columns.
     */
    public void applyGridStyle() {
        setRowMargin(0);
        setShowHorizontalLines(false);
        getColumnModel().setColumnMargin(0);
        setShowVerticalLines(false);
    }

    public static void applyDefaultRenderer(TableColumn tableColumn) {
        // Static because it needs no table state and can be applied to any column.
        tableColumn.setCellRenderer(new ObjectTextRenderer());
    }

    private void installColumnRenderers(int sortColumn) {
        for (Enumeration<TableColumn> e = columnModel.getColumns(); e.hasMoreElements();) {
            TableColumn tc = e.nextElement();

            // Set the default header renderer that will handle
            // drawing our sort arrow icon and text color when sorting is applied.
            tc.setHeaderRenderer(new SortableHeaderRenderer(this, sortColumn, true));

            // Every column starts with the plain text renderer. The setter methods below replace
            // it column by column.
            tc.setCellRenderer(new ToStringCellRenderer());
        }
    }

    public void setTextRenderer(TableColumn tableColumn) {
        // Installs the right-aligned integer-dash number renderer.
        tableColumn.setCellRenderer(new CurrencyCellRenderer());
    }

    public void setFormattedRenderer(TableColumn tableColumn, boolean percentage) {
        tableColumn.setCellRenderer(new CentsRenderer(percentage));
    }
    
    public void setProfitRenderer(TableColumn tableColumn) {
        tableColumn.setCellRenderer(new ProfitCellRenderer());
    }

    public void setCardsRenderer(TableColumn tableColumn) {
        tableColumn.setCellRenderer(new CardsTableCellRenderer());
    }
    
    public void setDateRenderer(TableColumn tc) {
        // Installs DecimalRenderer, not a date-specific renderer.
        tc.setCellRenderer(new DecimalRenderer());
    }             
    
    public void setLabelRenderer(TableColumn tableColumn) {
        // Installs MoneyRenderer on the column.
        tableColumn.setCellRenderer(new MoneyRenderer());
    }
    
    public void setDecimalRenderer(TableColumn tableColumn) {
        // Installs the integer-percent renderer from DecimalCellRenderer.
        tableColumn.setCellRenderer(new DecimalCellRenderer());
    }
    
    public void setDigitsRenderer(TableColumn tableColumn, int digits) {
         tableColumn.setCellRenderer(new FormattedNumberRenderer(digits));
    }
    /** Get the value in the given column of the selected row, or null if no row is selected.
     */
    public Object getSelectedValue(int column) {
        // Both the row and the column are view indexes, so the value follows the current sort and
        // column order.
        int row = getSelectedRow();
        if (row != -1 && getRowCount() > 0) {
            return getValueAt(row, column);
        }
        return null;
    }

    public void selectRowWithValue(int column, Object value) {
        if (value == null) {
            return;
        }
        for (int row=0; row<getRowCount(); row++) {
            // Compares with equals on each cell value in view order and selects the first match
            // only. If nothing matches, the selection is left unchanged.
            if (getValueAt(row, column).equals(value)) {
                getSelectionModel().setSelectionInterval(row, row);
                break;
            }
        }
    }

}
