/*
 * Menu action that opens a new AddHandHistoryFileDialog owned by the main frame each time it
 * fires.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.AddHandHistoryFileDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddHandHistoryFilesAction extends AbstractAction {

    public AddHandHistoryFilesAction() {
        super(Messages2.getMessage("menu.file.addhandhistoryfiles"));
    }

    public void actionPerformed(ActionEvent e) {
        // Owning the dialog by the main frame ties it to that window, and showCentered positions
        // it before display.
        WindowUtils.showCentered(new AddHandHistoryFileDialog(Launcher.getInstance().getMainFrame()));
    }
}
