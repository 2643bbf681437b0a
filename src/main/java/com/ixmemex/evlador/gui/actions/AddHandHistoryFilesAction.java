/*
 * Menu action that opens the dialog for adding hand history files, with the application's main
 * frame as its parent, and packs the dialog before showing it.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.forms.AddHandHistoryFileDialog;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddHandHistoryFilesAction extends AbstractAction {

    public AddHandHistoryFilesAction() {
        super(Translations.translate("menu.file.addhandhistoryfiles"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog is built on every invocation, so no dialog state carries over from one use
        // to the next.
        WindowHelper.packAndShow(new AddHandHistoryFileDialog(Launcher.getInstance().getMainFrame()));
    }
}
