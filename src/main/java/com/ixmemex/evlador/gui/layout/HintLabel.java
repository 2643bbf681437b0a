/*
 * Builds a text label styled as a faint hint, with translucent black text and a small top inset on
 * macOS only.
 */
package com.ixmemex.evlador.gui.layout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang3.SystemUtils;

public class HintLabel {

  public static JLabel createHintLabel() {
    JLabel label = new JLabel();
    // An alpha of 102 out of 255 makes the black text about 40 percent opaque.
    label.setForeground(new Color(0, 0, 0, 102));
    if (SystemUtils.IS_OS_MAC) {
      // On macOS, adds 2 pixels of space above the text and none on the other sides.
      label.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }
    return label;
  }

}
