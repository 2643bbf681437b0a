/*
 * Lays out popup items with a custom LayoutManager that reads maxRows on every pass. Items are cut
 * into consecutive groups of maxRows, each group becomes one column, and columns are placed left
 * to right. The four setters all end in setMaxRows, which clamps the value and revalidates so the
 * new split takes effect.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPopupMenu;

/**
 * Popup menu that fills a column with at most a set number of rows, then starts the next column
 * to its right, so long menus stay on screen.
 */
public class ColumnPopupMenu extends JPopupMenu {

    /**
     * Default of 20 rows per column; never below 1.
     */
    private int maxRows = 20;

    public ColumnPopupMenu() {
        setLayout(new ColumnLayout());
    }

    public void setMaxRows(int maxRows) {
        // Clamped to at least 1, because a step of 0 would never end the column loop in layout.
        this.maxRows = Math.max(1, maxRows);
        revalidate();
    }

    public void setRowsPerColumn(int rows) {
        setMaxRows(rows);
    }

    public void setMaxRowsPerColumn(int rows) {
        setMaxRows(rows);
    }

    public void setItemsPerColumn(int items) {
        setMaxRows(items);
    }

    /** Column by column, top to bottom; each column is as wide as its widest item. */
    private class ColumnLayout implements LayoutManager {

        /**
         * Components are read from the container on each pass, so nothing needs tracking here.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return layout(parent, false);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return layout(parent, false);
        }

        @Override
        public void layoutContainer(Container parent) {
            layout(parent, true);
        }

        /**
         * Measures the menu and, when place is true, also sets the bounds. Preferred and minimum
         * size share this path, so they are always equal.
         */
        private Dimension layout(Container parent, boolean place) {
            Insets insets = parent.getInsets();
            Component[] components = parent.getComponents();
            int x = insets.left;
            int height = 0;
            // Example: 45 items with maxRows 20 give three columns of 20, 20 and 5 items.
            for (int start = 0; start < components.length; start += maxRows) {
                int end = Math.min(components.length, start + maxRows);
                int width = 0;
                int columnHeight = 0;
                for (int i = start; i < end; i++) {
                    Dimension size = components[i].getPreferredSize();
                    width = Math.max(width, size.width);
                    columnHeight += size.height;
                }
                if (place) {
                    int y = insets.top;
                    for (int i = start; i < end; i++) {
                        int itemHeight = components[i].getPreferredSize().height;
                        // Every item in a column gets the column's full width, so shorter items
                        // line up with the widest.
                        components[i].setBounds(x, y, width, itemHeight);
                        y += itemHeight;
                    }
                }
                // Widths add up across columns; the height is that of the tallest column, so a
                // short last column leaves space below it.
                x += width;
                height = Math.max(height, columnHeight);
            }
            // An empty menu yields just the insets.
            return new Dimension(x + insets.right, height + insets.top + insets.bottom);
        }
    }
}
