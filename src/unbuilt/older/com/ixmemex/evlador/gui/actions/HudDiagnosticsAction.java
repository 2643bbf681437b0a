/*
 * Menu action that makes the HUD diagnostics window visible.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.hud.HudDiagnosticsWindow;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HudDiagnosticsAction extends AbstractAction {

  /**
   * The window is created once with each action instance and reused, so repeated invocations show
   * the same window instead of building a new one.
   */
  final private HudDiagnosticsWindow diagnostics = new HudDiagnosticsWindow();

  public HudDiagnosticsAction() {
    super(Messages2.getMessage("menu.hud.headupdisplaydiagnostics"));
  }

  public void actionPerformed(ActionEvent e) {
    diagnostics.setFrameVisible(true);
  }

}
