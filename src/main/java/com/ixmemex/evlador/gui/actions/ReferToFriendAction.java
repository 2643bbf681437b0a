/*
 * Each time the action fires, it builds a new refer-a-friend dialog with the main frame, sets its
 * size and shows it.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.dialogs.ReferToFriendDialog;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Opens the refer-a-friend dialog.
 */
public class ReferToFriendAction extends AbstractAction
{
    public ReferToFriendAction()
    {
        super(Translations.translate("refer.to.friend.action"));
    }

    public void actionPerformed(ActionEvent e)
    {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        // A new dialog is created on every call, so nothing from an earlier showing is reused.
        ReferToFriendDialog form = new ReferToFriendDialog(mainFrame);
        // The minimum size stops pack below from shrinking the dialog under 550 by 400 pixels.
        form.setMinimumSize(new Dimension(550, 400));
        form.pack();
        WindowHelper.packAndShow(form);
    }

}
