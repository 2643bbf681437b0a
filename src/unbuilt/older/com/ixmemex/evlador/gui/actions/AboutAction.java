/*
 * Menu action that shows the About dialog over the main frame, with the application name
 * substituted into its translated title.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.AboutDialog;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class AboutAction extends AbstractAction {

  public AboutAction() {
    super(Messages2.getMessage("about.title", AppSettings.APP_NAME));
  }

  public void actionPerformed(ActionEvent e) {
    JFrame mainFrame = Launcher.getInstance().getMainFrame();
    // A new AboutDialog is built on every invocation and passed the main frame as its parent.
    new AboutDialog().show(mainFrame);
  }

}
