package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.RoundedBorder;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.CompoundBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Header renderer that shows a sort icon and its priority, plus a pressed highlight. Each instance
 * adds its own mouse listener to the table header.
 */
public class SortableHeaderRenderer implements TableCellRenderer {

    private final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

    // These are used when we need to "dehighlight" the sort icon
    // if you click on a different column. We want all the previous
    // icons to go back the way they were.
    // We set these when we do the click.
    private final JTable table;
    private final JLabel label;
    private int pressedColumn;
    private int sortedColumn;
    private final Color normalBackground;
    private boolean highlightEnabled;
    private boolean compact = false;

    /**
     * sortedColumn is compared against model indexes; -1 matches no column.
     */
    public SortableHeaderRenderer(JTable table, final int sortedColumn, boolean compact) {
        this.pressedColumn = -1;
        this.compact = false;
        // In this class this colour is used only for the pressed column.
        this.normalBackground = !darkMode ? new Color(.95f, .95f, .95f) : Color.ORANGE;
        this.highlightEnabled = true;
        this.label = new JLabel();

        this.table = table;
        this.sortedColumn = sortedColumn;
        this.compact = compact;

        table.getTableHeader().addMouseListener(new HeaderMouseListener());

        // Compact headers get a rounded border, others a bottom line with padding.
        if (compact) {
            label.setBorder(new RoundedBorder(2));
        } else {
            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(.9f, .9f, .9f)),
                    BorderFactory.createEmptyBorder(4, 3, 3, 4));
            label.setBorder(compoundBorder);
        }

        label.setIconTextGap(0);
        label.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelectedHeader, boolean hasFocus, int rowIndex, int columnIndex) {
        // See if this is the column that has a sort on it.
        int modelIndex = jTable.convertColumnIndexToModel(columnIndex);
        SortOrder sortOrder = SortOrder.UNSORTED;
        int sortPriorityIndex = 0;
        int i = 0;
        RowSorter<?> sorter = jTable.getRowSorter();
        if (sorter != null) {
            // sortPriorityIndex is the 1-based position of this column among the sort keys; 0
            // means the column is not sorted.
            for (RowSorter.SortKey x : sorter.getSortKeys()) {
                i++;
                if (x.getColumn() == modelIndex) {
                    sortPriorityIndex = i;
                    sortOrder = x.getSortOrder();

                    // Only the primary sort key gets the selected-header font.
                    if (i == 1) {
                        isSelectedHeader = true;
                    }
                }
            }
        }

        Color background = headerBackground(modelIndex, isSelectedHeader);
        label.setBackground(background);
        label.setForeground(darkMode ? AppConstants.paleGrey : AppConstants.lightGrey);

        if (sortOrder == SortOrder.ASCENDING) {
            label.setIcon(TriangleIcon.create(false, sortPriorityIndex));
        } else if (sortOrder == SortOrder.DESCENDING) {
            label.setIcon(TriangleIcon.create(true, sortPriorityIndex));
        } else {
            label.setIcon(null);
        }
        label.setText(value.toString());
        label.setFont(isSelectedHeader ? FontUtils.getFontManager().getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE) : FontUtils.getFontManager().getFont(
                FontStyleType.FONT_NORMAL_LABLE));
        return label;
    }

    /** Logic for what color to use for the header. */
    private Color headerBackground(int modelIndex, boolean isSelectedHeader) {
        // The pressed column gets the pressed background while highlighting is enabled.
        if (modelIndex == sortedColumn && modelIndex == pressedColumn && highlightEnabled) {
            return normalBackground;
        }
        if (modelIndex == pressedColumn && highlightEnabled) {
            return normalBackground;
        }

        // Every header that is not pressed gets the theme colour, whether or not it is sorted.
        return darkMode ? AppConstants.mutedGreen : AppConstants.blue;
    }

    /**
     * Whether to highlight the pressed state or not. Default is true.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /** Adapter that is in charge of drawing the header buttons as if they
     * are pressed when someone is pressing the table headers. */
    private class HeaderMouseListener extends MouseAdapter {
        /**
         * Set on press, so the click that follows a popup trigger leaves sortedColumn unchanged.
         */
        private boolean popupTriggered;

        @Override
        public void mouseClicked(MouseEvent evt) {
            if (popupTriggered) {
                return;
            }

            JTableHeader header = table.getTableHeader();
            // Are they resizing a column? If so, don't do anything.
            if (header.getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                return;
            }

            TableColumnModel columnModel = table.getColumnModel();
            // A click past the last column gives -1. convertColumnIndexToModel returns negative
            // indexes unchanged, so sortedColumn becomes -1.
            int viewColumn = columnModel.getColumnIndexAtX(evt.getX());
            sortedColumn = table.convertColumnIndexToModel(viewColumn);

            table.getTableHeader().repaint();
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            popupTriggered = evt.isPopupTrigger();
            JTableHeader header = table.getTableHeader();
            // If they are dragging a column edge,
            // do not do highlighting.
            if (header.getCursor() != Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                TableColumnModel columnModel = table.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(evt.getX());
                pressedColumn = table.convertColumnIndexToModel(viewColumn);
                table.getTableHeader().repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            // Cleared on every release, including after a resize drag, so no header stays
            // highlighted.
            pressedColumn = -1;
            table.getTableHeader().repaint();
        }
    }
}
