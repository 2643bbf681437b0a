/*
 * Adds nothing to TristateSelector: the constructor passes all five arguments through, so the
 * layout and selection rules live there.
 */
package com.ixmemex.evlador.gui.components;

import javax.swing.Action;

/**
 * The three-choice row of TristateSelector, under the name the older filter panel uses.
 */
public class TristateMenuItem extends TristateSelector {

    public TristateMenuItem(String text, Action trueAction, Action falseAction, Action anyAction, int selectedIndex) {
        super(text, trueAction, falseAction, anyAction, selectedIndex);
    }
}
