/*
 * Menu action that opens the PokerStars tournament audit dialog, owned by the launcher's main
 * frame, with its label taken from the translated message bundle.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.PokerStarsAuditDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddTournamentAuditAction extends AbstractAction {

  public AddTournamentAuditAction() {
    super(Messages2.getMessage("menu.file.addpokerstarstournamentaudit"));
  }

  public void actionPerformed(ActionEvent e) {
    // A new dialog is built on each invocation, so no dialog state carries over between openings.
    WindowUtils.showCentered(new PokerStarsAuditDialog(Launcher.getInstance().getMainFrame()));
  }

}
