/*
 * Creates a ConsoleScreen over standard output and clears it when fired; the menu label is a fixed
 * English string, not a translation.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.ConsoleScreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DumpSystemInternalsAction extends AbstractAction {

    public DumpSystemInternalsAction() {
        super("Dump System Internals");
    }

    public void actionPerformed(final ActionEvent e) {
        ConsoleScreen.create(System.out).clearScreen();
    }

}
