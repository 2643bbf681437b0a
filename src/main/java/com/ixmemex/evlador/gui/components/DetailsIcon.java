/*
 * Makes a button from the action with no border, fill or focus and with a hand cursor, so only the
 * action's icon or text appear.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Cursor;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * The action at the left of the details header, drawn flat like a link: a click runs it.
 */
public class DetailsIcon extends JButton {

    public DetailsIcon(AbstractAction action) {
        super(action);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
