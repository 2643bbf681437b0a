/*
 * Swing action, labelled from a translated message key and bound to the platform menu-shortcut key
 * plus 2, that flips the mucked cards window's visibility when fired.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.muckedhands.MuckedCardsWindow;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class MuckedCardsWindowAction extends AbstractAction {

  public MuckedCardsWindowAction() {
    super(Messages2.getMessage("menu.window.muckedcardswindow"));
    // getMenuShortcutKeyMaskEx returns the platform's menu modifier (Command on macOS, Control
    // elsewhere), so one binding serves every platform.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
  }

  /**
   * Cmd/Ctrl+2 toggles the mucked cards singleton window between shown and hidden.
   */
  public void actionPerformed(ActionEvent e) {
    MuckedCardsWindow muckedCardsWindow = MuckedCardsWindow.getInstance();
    muckedCardsWindow.setShown(!muckedCardsWindow.isShown());
  }

}
