/*
 * Turns a left-button double-click on a table row into an action event for a listener. The
 * listener is fixed at construction, and a null listener is replaced by a shared listener that
 * does nothing, so mouseClicked never has to check for null. The event is only sent when the
 * source table has a selected row.
 */
package com.ixmemex.evlador.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class DoubleClickAdapter extends MouseAdapter {

  public static final ActionListener NO_OP_LISTENER = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
    }
  };

  private final ActionListener listener;

  public DoubleClickAdapter(final ActionListener listener) {
    this.listener = listener == null ? NO_OP_LISTENER : listener;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Both checks must pass: a triple-click or a right-button double-click is ignored.
    if (e.getClickCount() != 2) {
      return;
    }
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    // Here comes the actual listening code
    if (((JTable) e.getSource()).getSelectedRow() != -1) {
      // The source is the table itself, so the listener can cast it back to read the selection.
      ActionEvent event = new ActionEvent(e.getSource(), ActionEvent.ACTION_FIRST, "doubleClick");
      this.listener.actionPerformed(event);
    }
  }
}
