/*
 * Passes the row, label and button unchanged to HoverHighlighter, which saves their colours and
 * handles the hover.
 */
package com.ixmemex.evlador.gui.components;

import javax.swing.JComponent;

/**
 * The row hover highlight of HoverHighlighter, under the name the older filter panel uses.
 */
public class RowHoverListener extends HoverHighlighter {

    public RowHoverListener(JComponent row, JComponent label, JComponent button) {
        super(row, label, button);
    }
}
