/*
 * Factory for an icon-only button that hides and disposes whichever window contains it, with
 * separate icons for the normal, rollover and pressed states.
 */
package com.ixmemex.evlador.gui.layout;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.util.Images;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class WindowCloseButton {

  @NotNull
  public static JButton createCloseButton() {
    JButton button = WindowUtils.createIconButton(new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        // The window is found from the clicked button at event time, so one factory works for any
        // dialog or frame the button is placed in.
        Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
        window.setVisible(false);
        // The window is hidden first and then disposed, which releases its native resources.
        window.dispose();
      }
    });
    button.setIcon(Images.CANCEL_ICON);
    button.setRolloverIcon(Images.CANCEL_ROLLOVER_ICON);
    button.setPressedIcon(Images.CANCEL_PRESSED_ICON);
    // Clearing the text leaves only the icon visible.
    button.setText(null);
    return button;
  }

}
