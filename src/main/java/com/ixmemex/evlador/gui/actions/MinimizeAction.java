/*
 * Menu action that iconifies the main frame and then disables the minimize and zoom actions in the
 * shared ActionRegistry while the window is iconified.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class MinimizeAction extends AbstractAction {

  public MinimizeAction() {
    super(Messages2.getMessage("menu.window.minimize"));
    // getMenuShortcutKeyMaskEx gives the platform's menu modifier (Command on macOS, Control
    // elsewhere), so the shortcut is that modifier plus M.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
  }

  public void actionPerformed(ActionEvent e) {
    Launcher.getInstance().getMainFrame().setExtendedState(Frame.ICONIFIED);
    // Both actions stay disabled until ToggleMainWindowAction restores the frame and re-enables
    // them.
    ActionRegistry.setActionEnabled(MinimizeAction.class, false);
    ActionRegistry.setActionEnabled(ZoomAction.class, false);
  }

}
