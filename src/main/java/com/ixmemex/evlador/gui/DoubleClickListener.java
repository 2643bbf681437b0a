/*
 * Turns a left-button double click on a JTable that has a selected row into an ActionEvent with
 * command "doubleClick". That event goes to the wrapped ActionListener, and its source is the
 * table.
 */
package com.ixmemex.evlador.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class DoubleClickListener extends MouseAdapter {

    private final ActionListener listener;

    public DoubleClickListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() != 2) {
            return;
        }

        if (mouseEvent.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // The cast assumes this adapter is only registered on a JTable; any other source throws
        // ClassCastException.
        JTable table = (JTable) mouseEvent.getSource();
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, and in that case no event is fired.
        if (selectedRow == -1) {
            return;
        }

        listener.actionPerformed(new ActionEvent(mouseEvent.getSource(), ActionEvent.ACTION_FIRST, "doubleClick"));
    }
}
