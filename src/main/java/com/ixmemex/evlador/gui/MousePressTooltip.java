/*
 * Shows a small popup with a component's text while the left mouse button is held down on it, and
 * hides it on release. install adds one shared TooltipListener to a component, and isInstalled
 * keeps it from being added twice. On each press the listener reads the text and the no-margin
 * flag from the component's client properties, builds a styled label, moves it back inside the
 * screen bounds and shows it through the shared PopupFactory. Because one listener serves every
 * component, the single popup field is shared across all of them, and each press or release first
 * hides whatever popup is open.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import org.jetbrains.annotations.NotNull;

public class MousePressTooltip {

  public static final String TOOLTIP_KEY = "mousePressTooltip";
  public static final String TOOLTIP_NO_MARGIN_KEY = "mousePressTooltipNoMargin";
  /**
   * One instance serves every installed component, which lets isInstalled detect a duplicate by
   * equality against this object.
   */
  private static final TooltipListener LISTENER = new TooltipListener();

  /**
   * Installs a MouseListener for the given JComponent that displays a small popup while the left mouse button is
   * pressed. The string to be displayed in the popup is looked up via the client property TOOLTIP_KEY.
   */
  public static void install(JComponent comp) {
    if (!isInstalled(comp)) {
      comp.addMouseListener(LISTENER);
    } else {
      Log.warning("Attempted to install MousePressTooltipManager on component more than once: component=" + comp);
    }
  }

  private static boolean isInstalled(JComponent comp) {
    MouseListener[] listeners = comp.getMouseListeners();
    for (MouseListener listener : listeners) {
      if (listener.equals(LISTENER)) {
        return true;
      }
    }
    return false;
  }

  private static class TooltipListener extends MouseAdapter {
    private Popup popup = null;

    public TooltipListener() {
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Only display a popup when the left button is pressed
      if (e.getButton() != MouseEvent.BUTTON1) {
        return;
      }

      // Closes any popup still open, for example from a press whose release was never delivered,
      // so only one popup exists at a time.
      hidePopup();
      JComponent comp = (JComponent) e.getSource();
      String tooltipText = (String) comp.getClientProperty(MousePressTooltip.TOOLTIP_KEY);
      if (tooltipText == null || tooltipText.isEmpty()) {
        return;
      }

      // Only the presence of the property counts: any non-null value, even Boolean.FALSE, selects
      // the compact border.
      boolean displayVeryCompactly = comp.getClientProperty(MousePressTooltip.TOOLTIP_NO_MARGIN_KEY) != null;
      Popup newPopup = createPopup(comp,
          tooltipText,
          e.getXOnScreen(), e.getYOnScreen() + 20,
          displayVeryCompactly);
      newPopup.show();
      popup = newPopup;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      hidePopup();
    }

    private void hidePopup() {
      if (popup == null) {
        return;
      }
      popup.hide();
      popup = null;
    }

    private Popup createPopup(JComponent owner, String tooltipText, int x, int y, boolean displayVeryCompactly) {
      JLabel label = createTooltipLabel(tooltipText, displayVeryCompactly);

      // Adjust popup position if screen bounds are violated
      Dimension prefSize = label.getPreferredSize();
      int popupWidth = prefSize.width;
      int popupHeight = prefSize.height;
      // The position is clamped only at the right and bottom edges of the owner's screen. For
      // example, with bounds x=0, width=1920, a press at x=1900 and a 100-pixel-wide label, x
      // becomes 1820; the left and top edges are not checked.
      Rectangle bounds = owner.getGraphicsConfiguration().getBounds();
      if (x + popupWidth > bounds.x + bounds.width) {
        x = bounds.x + bounds.width - popupWidth;
      }
      if (y + popupHeight > bounds.y + bounds.height) {
        y = bounds.y + bounds.height - popupHeight;
      }
      return PopupFactory.getSharedInstance().getPopup(owner, label, x, y);
    }

    @NotNull
    private JLabel createTooltipLabel(String tooltipText, boolean displayVeryCompactly) {
      JLabel label = new JLabel(tooltipText);
      // The compact style keeps only the line border; the other style adds 3 pixels of padding at
      // top and bottom and 5 at left and right inside it.
      if (displayVeryCompactly) {
        label.setBorder(BorderFactory.createLineBorder(new Color(0xBBBBBB)));
      } else {
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0xBBBBBB)),
            BorderFactory.createEmptyBorder(3, 5, 3, 5)));
      }
      label.setOpaque(true);
      label.setBackground(new Color(0xF0F0F0));
      label.setForeground(Color.BLACK);
      label.setFont(Fonts.defaultFont());
      return label;
    }
  }
}
