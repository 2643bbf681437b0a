/*
 * Header renderer for a JTable that reuses one JLabel for every header cell, showing
 * sort-direction icons and highlighting the primary sort column and the column under a mouse
 * press. A mouse listener installed on the header by the constructor updates selectedColumn on
 * click and pressedColumn while the button is held, then repaints the header so the renderer reads
 * the new state. Both places convert view indices to model indices, so stored columns still match
 * after columns are reordered. The rounded flag switches between a rounded outline with an accent
 * fill for selected headers and a bottom rule with a white background.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.preferences.FontStyleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableCellRenderer;

import com.ixmemex.evlador.gui.fonts.Fonts;

import org.apache.commons.lang3.SystemUtils;

public class SortHeaderRenderer implements TableCellRenderer {
    private final JTable table;
    private final JLabel label = new JLabel();
    /**
     * Model index of the last clicked column, starting at the value given to the constructor.
     */
    private int selectedColumn;
    /**
     * Model index of the column currently pressed, or -1 when no button is held.
     */
    private int pressedColumn = -1;
    private final Color highlightColor = new Color(0.95f, 0.95f, 0.95f);
    private boolean highlightEnabled = true;
    private boolean rounded = false;

    /**
     * Reserves radius+1 pixels of inset on every side, so with radius 10 the label text sits 11
     * pixels in from each edge.
     */
    class RoundedBorder implements Border {

        private int radius;
        private Color color;

        public RoundedBorder(int radius, Color color) {
            this.radius = radius;
            this.color = color;
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(this.radius + 1, this.radius + 1, this.radius + 1, this.radius + 1);
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(this.color);
            // Width and height are reduced by one so the right and bottom strokes fall inside the
            // component bounds.
            g2d.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
        }
    }

    public SortHeaderRenderer(JTable table, int selectedColumn, boolean rounded) {
        this.table = table;
        this.selectedColumn = selectedColumn;

        this.rounded = rounded;

        // Without this listener, selectedColumn and pressedColumn never change after construction.
        table.getTableHeader().addMouseListener(new HeaderMouseListener());

        if(this.rounded) {
            label.setBorder(new RoundedBorder(10, new Color(0.9f, 0.9f, 0.9f)));
        }
        else {
            // Non-rounded style: a 1-pixel light gray rule under the header plus 4/3/3/4 padding.
            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0.9f, 0.9f, 0.9f)), BorderFactory.createEmptyBorder(4, 3, 3, 4));
            label.setBorder(compoundBorder);
        }
        label.setIconTextGap(0);
        label.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The view index is converted so it matches the sort keys and the model indices stored by
        // the mouse listener.
        column = table.convertColumnIndexToModel(column);
        SortOrder order = SortOrder.UNSORTED;
        int order_position = 0;

        // The primary sort column is shown as selected.
        int index = 0;
        RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            // Sort keys come in priority order, and index counts from 1, so order_position is the
            // key's rank. For example, the second key gives 2, which is passed to the triangle
            // icon. Only the first key marks the header as selected.
            for (RowSorter.SortKey sortKey : (List<RowSorter.SortKey>) rowSorter.getSortKeys()) {
                index++;
                if (sortKey.getColumn() == column) {
                    order_position = index;
                    order = sortKey.getSortOrder();
                    if (index == 1)
                        isSelected = true;
                }
            }
        }

        Color color = pickColor(column, isSelected);
        label.setBackground(color);
        // White text appears only on the rounded style's accent fill, because the non-rounded
        // selected background is white.
        label.setForeground(isSelected && rounded ? Color.WHITE : new Color(0.15f, 0.15f, 0.15f));
        if (order == SortOrder.ASCENDING) {
            label.setIcon(TriangleIcon.create(false, order_position));
        } else if (order == SortOrder.DESCENDING) {
            label.setIcon(TriangleIcon.create(true, order_position));
        } else {
            label.setIcon(null);
        }
        label.setText(value.toString());
        label.setFont(isSelected ? Fonts.getInstance().font(FontStyleType.FONT_NORMAL_SELECTED_LABLE) : Fonts.getInstance().font(FontStyleType.FONT_NORMAL_LABLE));

        return label;
    }

    private Color pickColor(int column, boolean isSelected) {
        // Precedence: a pressed column that is also the clicked column gets the highlight, then a
        // selected header gets white or accent blue, then any other pressed column gets the
        // highlight, and everything else is white.
        if (column == selectedColumn && column == pressedColumn && highlightEnabled) {
            return highlightColor;
        }
        if (isSelected) {
            if (!rounded) {
                return Color.WHITE;
            }
            // The accent blue differs slightly on macOS.
            return SystemUtils.IS_OS_MAC ? new Color(0, 122, 255) : new Color(0, 120, 212);
        }
        if (column == pressedColumn && highlightEnabled) {
            return highlightColor;
        }
        return Color.WHITE;
    }

    /**
     * Turning this off removes the pressed-column highlight from both branches of pickColor.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    private class HeaderMouseListener extends MouseAdapter {
        /**
         * Set on each press, so a click whose press was a popup trigger leaves the selected column
         * unchanged.
         */
        private boolean popupTriggered = false;

        @Override
        public void mouseClicked(MouseEvent e) {
            if (popupTriggered) {
                return;
            }
            // Predefined cursors are shared instances, so a reference comparison detects the
            // header's resize cursor and ignores clicks on column borders.
            if (table.getTableHeader().getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                return;
            }
            int currentColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
            selectedColumn = table.convertColumnIndexToModel(currentColumn);
            table.getTableHeader().repaint();
        }

        public void mousePressed(MouseEvent e) {
            popupTriggered = e.isPopupTrigger();

            if (table.getTableHeader().getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                return;
            }
            int currentColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
            pressedColumn = table.convertColumnIndexToModel(currentColumn);
            table.getTableHeader().repaint();
        }

        public void mouseReleased(MouseEvent e) {
            // Release clears the press highlight wherever the mouse ends up.
            pressedColumn = -1;
            table.getTableHeader().repaint();
        }
    }
}
