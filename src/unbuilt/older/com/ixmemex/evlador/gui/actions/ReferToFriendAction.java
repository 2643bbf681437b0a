/*
 * Opens the refer-a-friend dialog over the main frame, packed to a minimum of 550 by 400 pixels
 * and shown through the shared centering helper.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.dialogs.ReferToFriendDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ReferToFriendAction extends AbstractAction {

    public ReferToFriendAction() {
        super(Messages2.getMessage("refer.to.friend.action"));
    }

    public void actionPerformed(ActionEvent event) {
        final JFrame parent = Launcher.getInstance().getMainFrame();
        ReferToFriendDialog dialog = new ReferToFriendDialog(parent);
        // The minimum size is set before pack, so the packed dialog is never smaller than 550 by
        // 400.
        dialog.setMinimumSize(new Dimension(550, 400));
        dialog.pack();
        WindowUtils.showCentered(dialog);
    }
}
