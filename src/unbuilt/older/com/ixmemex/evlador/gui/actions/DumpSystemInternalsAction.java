/*
 * Writes a dump of system internals to standard output through a console screen created afresh on
 * each action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.ConsoleScreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DumpSystemInternalsAction extends AbstractAction {

    public DumpSystemInternalsAction() {
        super("Dump System Internals");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConsoleScreen screen = ConsoleScreen.create(System.out);
        screen.dump();
    }

}
