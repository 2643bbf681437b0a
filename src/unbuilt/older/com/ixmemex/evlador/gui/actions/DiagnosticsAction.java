/*
 * Turns the diagnostics state on or off from the Help menu, with the platform menu-shortcut key
 * plus 3 as accelerator.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.diagnostics.DiagnosticsState;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class DiagnosticsAction extends AbstractAction {

    public DiagnosticsAction() {
        super(Messages2.getMessage("menu.help.diagnostics"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DiagnosticsState diagnosticsState = DiagnosticsState.getInstance();
        boolean currentState = diagnosticsState.isEnabled();
        // While diagnostics are forced, the state is always set to enabled. Otherwise the current
        // value is flipped.
        diagnosticsState.setEnabled(diagnosticsState.isForced() || !currentState);
    }

}
