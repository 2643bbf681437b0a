/*
 * Callback for a press on a label, receiving that label.
 */
package com.ixmemex.evlador.gui;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public interface LabelMouseListener {
  void mousePressed(JLabel stat, MouseEvent e);
}
