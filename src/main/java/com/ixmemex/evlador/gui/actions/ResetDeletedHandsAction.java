/*
 * Asks for confirmation and then removes the file named by AppConstants.deletedHandsFile,
 * reporting completion in a message dialog.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ResetDeletedHandsAction extends AbstractAction {

    public ResetDeletedHandsAction() {
        super(Translations.translate("menu.file.resetdeletedhands"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFrame parent = Launcher.getInstance().getMainFrame();

        String mainMessage = Translations.translate("resetdeletedhands.confirmation.mainmessage");
        String subMessage = Translations.translate("resetdeletedhands.confirmation.submessage");
        String okButton = Translations.translate("button.ok");
        String cancelButton = Translations.translate("button.cancel");

        boolean result = MessageDialogs.confirmQuestion(parent, mainMessage, subMessage, okButton, cancelButton);

        if (result) {
            File deletedHandsFile = AppConstants.deletedHandsFile;
            // Only an existing, non-empty file is deleted; an empty or absent file is left alone.
            // The done message appears after any confirmation, whether or not a file was removed,
            // and the result of delete is not checked.
            if (deletedHandsFile.exists() && deletedHandsFile.length() > 0) {
                //noinspection ResultOfMethodCallIgnored
                deletedHandsFile.delete();
            }
            String done = Translations.translate("resetdeletedhands.done");
            JOptionPane.showMessageDialog(parent, done);
        }

    }

}
