package com.ixmemex.evlador.gui.dialogs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TextInputDialog extends JOptionPane {


    /**
     * items must have at least one element, since items[0] is read as the initial value; an empty
     * array throws. Returns null when the dialog is closed or an option other than items[0] is
     * chosen, otherwise the typed value cast to String.
     */
    public static String showInputDialog(Component parent, String text, String title, String defaultValue, String[] items) {
        JOptionPane pane = new JOptionPane(text, QUESTION_MESSAGE, OK_CANCEL_OPTION, null,
                items, items[0]);
        pane.setMinimumSize(new Dimension(800, 400));

        pane.setWantsInput(true);
        pane.setComponentOrientation(getRootFrame().getComponentOrientation());
        pane.setMessageType(QUESTION_MESSAGE);
        pane.setInitialSelectionValue(defaultValue);
        pane.selectInitialValue();


        JDialog dialog = pane.createDialog(parent, title);
        Dimension size = dialog.getPreferredSize();
        // Widens the dialog by 200 pixels beyond its preferred width. The height is left as
        // computed.
        dialog.setSize(new Dimension(size.width + 200, size.height));

        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getInputValue();

        // The input value stays UNINITIALIZED_VALUE when the user closes the dialog, but any
        // option commits the typed text, so only items[0] confirms it.
        if (selectedValue == UNINITIALIZED_VALUE || !items[0].equals(pane.getValue())) {
            return null;
        }
        return (String) selectedValue;
    }
}
