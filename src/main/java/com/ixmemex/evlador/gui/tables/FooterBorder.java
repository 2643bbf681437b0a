/*
 * Draws a summary row under a JTable by acting as the viewport border of the table's scroll pane.
 * getBorderInsets reserves one table row height at the bottom of the viewport, and paintFooter
 * fills that strip column by column. For each view column it asks the CellValueProvider for a
 * value, renders it with the table's own renderer restyled with the footer colours, border and
 * font, and stamps it through a CellRendererPane, shifted by the horizontal scroll position so it
 * lines up with the columns above. The constructor wires one RepaintListener to viewport changes,
 * horizontal scrolling and column-model changes, so the footer is redrawn whenever columns may
 * have moved or resized.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.FontStyleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class FooterBorder implements Border {

    /**
     * BACKGROUND_COLOR fills every footer cell, and BORDER_COLOR draws each cell's 4-pixel top
     * rule and 1-pixel right divider.
     */
    public static final Color BACKGROUND_COLOR = new Color(235, 235, 235);
    public static final Color BORDER_COLOR = new Color(214, 214, 214);

    private final JScrollPane scrollPane;
    private final JTable table;
    private final CellValueProvider valueProvider;
    private final CellRendererPane rendererPane;

    public FooterBorder(JScrollPane scrollPane, JTable table, CellValueProvider valueProvider) {
        this.scrollPane = scrollPane;
        this.table = table;
        this.valueProvider = valueProvider;
        rendererPane = new CellRendererPane();

        // Scrolling, viewport changes and column moves or resizes all change where footer cells
        // belong, so each event source triggers a repaint of the whole scroll pane.
        final RepaintListener repaintListener = new RepaintListener(scrollPane);
        scrollPane.getViewport().addChangeListener(repaintListener);
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(repaintListener);
        table.getColumnModel().addColumnModelListener(repaintListener);
        // Installing itself as the viewport border is what makes Swing reserve the insets below
        // and call paintBorder.
        scrollPane.setViewportBorder(this);
    }

    public static FooterBorder create(JScrollPane scrollPane, JTable table, CellValueProvider valueProvider) {
        // The direct constructor skips this check; only create rejects a table that is not the
        // viewport's view.
        verifyTable(scrollPane, table);
        return new FooterBorder(scrollPane, table, valueProvider);
    }

    private static void verifyTable(JScrollPane scrollPane, JTable table) {
        if (scrollPane.getViewport().getView() != table) {
            throw new IllegalArgumentException("Given table must be inside given scroll pane");
        }
    }

    @Override public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        paintFooter(g, x, y, width, height);
    }

    private void paintFooter(final Graphics g, final int x, final int y, final int width, final int height) {
        // The footer's vertical position comes from the total height minus the scroll pane's
        // bottom inset, not from y. For example, height 300 with bottom inset 1 places the cells
        // at 297 - 3 = 296.
        final int bottom = scrollPane.getInsets().bottom;
        final int scrollOffset = scrollPane.getHorizontalScrollBar().getModel().getValue();
        final int scrollPaneHeight = height - bottom;
        int xOffset = x;
        for (int i = 0; i < table.getColumnCount(); i++) {
            final TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
            final Object value = valueProvider.getDisplayValue(table, i);
            final Component rendererComponent = cellRenderer.getTableCellRendererComponent(table, value, false, false, 0, i);
            final Color oldBackground = rendererComponent.getBackground();
            final int columnWidth = table.getColumnModel().getColumn(i).getWidth();
            rendererComponent.setForeground(Color.BLACK);
            // This border is set after getTableCellRendererComponent, because
            // DefaultTableCellRenderer assigns its own border during that call. The cast requires
            // every column's renderer to be a DefaultTableCellRenderer, or a ClassCastException is
            // thrown.
            final Border border = BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(4, 0, 1, 1, BORDER_COLOR),
                    BorderFactory.createEmptyBorder(1, 5, 4, 4));
            ((DefaultTableCellRenderer) cellRenderer).setBorder(border);
            rendererComponent.setBackground(BACKGROUND_COLOR);
            rendererComponent.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_TABLE_FOOTER));
            // Subtracting the scrollbar value keeps cells under their columns. For example, with a
            // scroll value of 120, a column starting at 0 is drawn at -120.
            rendererPane.paintComponent(g, rendererComponent, scrollPane, xOffset - scrollOffset, scrollPaneHeight-3, columnWidth, table.getRowHeight() + 45, false);
            xOffset += columnWidth;
            // The table's renderer is shared with the ordinary cells, so its background is put
            // back after each footer cell is painted.
            rendererComponent.setBackground(oldBackground);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // The bottom inset of one row height is the strip that paintFooter draws into.
        return new Insets(0, 0, table.getRowHeight(), 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    /**
     * Listens for events on the table and/or its viewport, and schedules a
     * repaint when needed.
     */
    private static class RepaintListener
            implements AdjustmentListener, ChangeListener, TableColumnModelListener
    {

        private final JScrollPane scrollPane;

        RepaintListener(final JScrollPane scrollPane) {
            this.scrollPane = scrollPane;
        }

        @Override public void columnAdded(final TableColumnModelEvent e)              { requestRepaint(); }
        @Override public void columnRemoved(final TableColumnModelEvent e)            { requestRepaint(); }
        @Override public void columnMoved(final TableColumnModelEvent e)              { requestRepaint(); }
        @Override public void columnMarginChanged(final ChangeEvent e)                { requestRepaint(); }
        @Override public void columnSelectionChanged(final ListSelectionEvent e)      { requestRepaint(); }
        @Override public void adjustmentValueChanged(final AdjustmentEvent e)         { requestRepaint(); }
        @Override public void stateChanged(final ChangeEvent e)                       { requestRepaint(); }

        private void requestRepaint() {
            scrollPane.repaint();
        }
    }
}
