package com.ixmemex.evlador.gui.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout that reports a size which wraps rows to the container width, so a parent can give
 * it enough height for every row.
 */
public class WrapFlowLayout extends FlowLayout
{
    public WrapFlowLayout()
    {
        this(FlowLayout.LEFT);
    }

    public WrapFlowLayout(int align)
    {
        this(align,5,5);
    }

    public WrapFlowLayout(int align, int hgap, int vgap)
    {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target)
    {
        return computeLayoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target)
    {
        Dimension minimum = computeLayoutSize(target, false);
        // The minimum is made one pixel narrower than a gap, so the container can still shrink
        // below its current width.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    /**
     * Starts at Integer.MAX_VALUE, so before any real width is known every component fits on a
     * single row.
     */
    private int lastWidth = Integer.MAX_VALUE;

    private Dimension computeLayoutSize(Container target, boolean preferred)
    {
        synchronized (target.getTreeLock())
        {
            // Each row must fit with the width allocated to the containter.
            // When the container width = 0, the preferred width of the container
            // has not yet been calculated so the last known width is used
            // (the maximum until one is known).

            int targetWidth = target.getSize().width;

            if (targetWidth > 0) {
                lastWidth = targetWidth;
            }

            if (targetWidth <= 0)
            {
                targetWidth = lastWidth;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
            // Example: a width of 300, insets of 2 on each side and an hgap of 5 give a usable
            // width of 300 - (2 + 2 + 10) = 286.
            int maxWidth = targetWidth - horizontalInsetsAndGap;

            //  Fit components into the allowed width

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            int nmembers = target.getComponentCount();

            for (int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);

                if (m.isVisible())
                {
                    Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

                    //  Can't add the component to current row. Start a new row.

                    if (rowWidth + d.width > maxWidth)
                    {
                        accumulateSize(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }

                    //  Add a horizontal gap for all components after the first

                    if (rowWidth != 0)
                    {
                        rowWidth += hgap;
                    }

                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }

            accumulateSize(dim, rowWidth, rowHeight);

            dim.width += horizontalInsetsAndGap;
            dim.height += insets.top + insets.bottom + vgap * 2;

            //When inside a scroll pane we need to
            //make sure the preferred size is less than the size of the
            //target containter so shrinking the container size works
            //correctly. Removing the horizontal gap is an easy way to do this.

            Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

            if (scrollPane != null)
            {
                dim.width -= (hgap + 1);
            }
            return dim;
        }
    }

    /**
     * Widens the result to the widest row and stacks row heights, with a vgap between rows but not
     * above the first.
     */
    private void accumulateSize(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);

        if (dim.height > 0) {
            dim.height += getVgap();
        }

        dim.height += rowHeight;
    }
}
