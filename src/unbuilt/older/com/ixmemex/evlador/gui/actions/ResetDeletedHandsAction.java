/*
 * After a confirmation, clears the record of hands the user deleted by removing the deleted-hands
 * file, then reports that it is done.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ResetDeletedHandsAction extends AbstractAction {

    public ResetDeletedHandsAction() {
        super(Messages2.getMessage("menu.file.resetdeletedhands"));
    }

    public void actionPerformed(ActionEvent event) {
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        boolean reset = DialogUtils.showConfirmDialog(mainFrame,
                                                      Messages2.getMessage("resetdeletedhands.confirmation.mainmessage"),
                                                      Messages2.getMessage("resetdeletedhands.confirmation.submessage"),
                                                      Messages2.getMessage("button.ok"),
                                                      Messages2.getMessage("button.cancel"));
        if (!reset) return;

        File file = AppSettings.DELETED_HANDS_FILE;
        // A missing or empty file is left alone; once the user has confirmed, the done message
        // below is shown in every case.
        if (file.exists() && file.length() > 0) file.delete();
        JOptionPane.showMessageDialog(mainFrame, Messages2.getMessage("resetdeletedhands.done"));
    }
}
