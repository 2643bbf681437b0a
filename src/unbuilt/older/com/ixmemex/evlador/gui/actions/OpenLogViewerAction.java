/*
 * Help menu action that opens a log viewer window.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.forms.LogViewer;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenLogViewerAction extends AbstractAction {

  private static LogViewer logViewer = null;

  public OpenLogViewerAction() {
    super(Messages2.getMessage("menu.help.openlogviewer"));
  }

  public void actionPerformed(ActionEvent e) {
    // Each invocation builds a fresh LogViewer and overwrites the static reference; earlier
    // viewers are not closed here.
    logViewer = new LogViewer();
    logViewer.showWindow();
  }

  /**
   * Returns false for any sender.
   */
  public boolean accept(Object sender) {
    return false;
  }
}
