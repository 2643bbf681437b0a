/*
 * Builds a horizontal JSplitPane with the source list's component on the left and the given
 * content on the right, with no border and a one-pixel divider.
 */
package com.evlador.ui.sourcelist;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Puts the source list at the left of the content, with a thin divider the user can drag.
 */
public class SplitPaneFactory {

    public static JSplitPane create(SourceListView sourceList, JComponent content) {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sourceList.getComponent(), content);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(1);
        // With continuous layout, both sides are redrawn while the divider is dragged, not only
        // when it is released.
        splitPane.setContinuousLayout(true);
        // Extra width goes to the content; the sidebar keeps its size.
        splitPane.setResizeWeight(0);
        return splitPane;
    }
}
