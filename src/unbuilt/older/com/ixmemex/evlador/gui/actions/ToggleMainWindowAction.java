/*
 * Main-window toggle labeled with the application name. It restores an iconified frame, or
 * otherwise flips the frame's visibility. Afterwards it syncs the enabled state of the minimize
 * and zoom actions, which MinimizeAction disables when it iconifies the frame.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class ToggleMainWindowAction extends AbstractAction {

  public ToggleMainWindowAction() {
    super(AppSettings.APP_NAME);
    // The shortcut is the platform menu modifier plus 1.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
  }

  public void actionPerformed(ActionEvent e) {
    JFrame frame = Launcher.getInstance().getMainFrame();
    // If the frame is iconified it is restored to normal, not hidden, and minimize and zoom are
    // re-enabled.
    if (frame.getExtendedState() == Frame.ICONIFIED) {
      Launcher.getInstance().getMainFrame().setExtendedState(Frame.NORMAL);
      ActionRegistry.setActionEnabled(MinimizeAction.class, true);
      ActionRegistry.setActionEnabled(ZoomAction.class, true);
    } else {
      // Otherwise a visible frame is hidden and a hidden one is shown. Minimize and zoom are
      // enabled exactly when the frame ends up visible.
      frame.setVisible(!frame.isVisible());
      ActionRegistry.setActionEnabled(MinimizeAction.class, frame.isVisible());
      ActionRegistry.setActionEnabled(ZoomAction.class, frame.isVisible());
    }
  }

}
