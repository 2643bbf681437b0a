/*
 * Creates the clickable label for a HUD statistic: abbreviated text with a down-arrow icon to its
 * right, the label font, and a grey line border with inner padding. A left-button press on an
 * enabled label is forwarded to the given LabelMouseListener together with the label, so one
 * listener can serve many labels.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class HudStatisticLabelFactory {
  @NotNull
  public static JLabel createStatisticLabel(HUDStatistic statistic, final LabelMouseListener listener) {
    final JLabel label = new JLabel(statistic.getAbbreviationWithText(), Images.BLACK_DOWN_ARROW, JLabel.LEFT);
    // Places the text to the left of the icon, so the arrow appears after the text.
    label.setHorizontalTextPosition(JLabel.LEFT);
    label.setFont(Fonts.getLabelFont());
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Presses on a disabled label and presses with other buttons never reach the listener.
        if (e.getComponent().isEnabled() && SwingUtilities.isLeftMouseButton(e)) {
          listener.mousePressed(label, e);
        }
      }
    });
    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.decode("#7c7c7c")), BorderFactory.createEmptyBorder(2, 5, 2, 2)));
    return label;
  }
}
