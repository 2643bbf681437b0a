/*
 * Menu action that creates one HudDiagnostics when it is constructed; each firing makes that same
 * diagnostics frame visible again instead of building a new one.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.hud.HudDiagnostics;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HudDiagnosticsAction extends AbstractAction {
  private final HudDiagnostics diagnostics;

  public HudDiagnosticsAction() {
    super(Translations.translate("menu.hud.headupdisplaydiagnostics"));
    diagnostics = new HudDiagnostics();
  }

  public void actionPerformed(ActionEvent e) {
    diagnostics.setFrameVisible(true);
  }
}
