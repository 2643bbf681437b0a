/*
 * Menu action that opens a new tournament audit dialog, owned by the main frame, each time it is
 * triggered. The menu label is looked up in the translation table.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.PokerStarsAuditDialog;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddPokerStarsTournamentAuditAction extends AbstractAction
{

    public AddPokerStarsTournamentAuditAction()
    {
        super(Translations.translate("menu.file.addpokerstarstournamentaudit"));
    }

    public void actionPerformed(ActionEvent event)
    {
        // Making the main frame the dialog's owner keeps the dialog stacked above that window.
        PokerStarsAuditDialog dialog = new PokerStarsAuditDialog(Launcher.getInstance().getMainFrame());
        WindowHelper.packAndShow(dialog);
    }

}
