package com.ixmemex.evlador.gui.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A <code>WrappingFlowLayout</code> is a layout manager which behaves like a FlowLayout
 * but whose reported size lets its components wrap onto several rows.
 */
@SuppressWarnings({"NullableProblems"})
public class WrappingFlowLayout extends FlowLayout {

    public WrappingFlowLayout() {
        this(LEFT);
    }

    public WrappingFlowLayout(int align) {
        this(align, 5, 5);
    }

    public WrappingFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    // The preferred size uses the components' preferred sizes, wrapped to the current width.
    public Dimension preferredLayoutSize(Container target) {
        return computeLayoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        // The minimum size uses the components' minimum sizes with the same wrapping.
        Dimension minimum = computeLayoutSize(target, false);

        // subtract a small buffer from the width

        minimum.width -= (getHgap() + 1);

        return minimum;
    }

    // the last known positive width of the container
    private int lastWidth = Integer.MAX_VALUE;

    private Dimension computeLayoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            // Each row must fit with the width allocated to the container. When the container width is not yet set,
            // fall back to the last known width (initially the maximum)

            int containerWidth = target.getSize().width;
            // Before the container has a width, lastWidth is Integer.MAX_VALUE, so everything is
            // measured as a single unwrapped row.
            if (containerWidth > 0) {
                lastWidth = containerWidth;
            }
            if (containerWidth <= 0) {
                containerWidth = lastWidth;
            }

            int horizontalGap = getHgap();
            int verticalGap = getVgap();

            int maxWidth = containerWidth;

            // Fit components into the allowed width

            Insets insets = target.getInsets();
            // Matches FlowLayout, which leaves one gap at each edge. With insets 2 and 2 and hgap
            // 5, the usable width is the container width minus 14.
            final int horizontalInsetsAndGap = insets.left + insets.right + (horizontalGap * 2);
            maxWidth -= horizontalInsetsAndGap;

            int x = 0;
            Dimension dimension = new Dimension(0, 0);
            int rowHeight = 0;

            int nmembers = target.getComponentCount();

            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);

                if (m.isVisible()) {
                    Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

                    // Can't add the component to current row. Start a new row.

                    if (x + d.width > maxWidth) {
                        addRowSize(dimension, x, rowHeight);
                        x = 0;
                        rowHeight = 0;
                    }

                    // Add a horizontal gap for all components after the first

                    if (x != 0) {
                        x += horizontalGap;
                    }

                    x += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }

            // Adds the last row, which the loop never closes.
            addRowSize(dimension, x, rowHeight);

            // Adds back the insets and edge gaps removed from maxWidth so the reported size covers
            // the whole container.
            dimension.width += horizontalInsetsAndGap;
            dimension.height += (insets.top + insets.bottom + verticalGap * 2);

            Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
            // Inside a scroll pane the width is reduced slightly so the reported width does not
            // force a horizontal scrollbar.
            if (scrollPane != null) {
                dimension.width -= (horizontalGap + 1);
            }

            return dimension;
        }
    }

    private void addRowSize(Dimension dimension, int width, int height) {
        dimension.width = Math.max(dimension.width, width);

        // Puts a vertical gap between rows only, not before the first one.
        if (dimension.height > 0) {
            dimension.height += getVgap();
        }

        dimension.height += height;
    }
}
