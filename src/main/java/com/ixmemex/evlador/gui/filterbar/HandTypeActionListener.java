/*
 * Lets the user choose a hand-type range in a dialog when a checkbox is clicked. A confirmed
 * choice is written to the shared FilterState as a from/to pair, while a cancelled dialog leaves
 * the filter unchanged.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.forms.HandTypeDialog;
import com.ixmemex.evlador.statistics.HandType;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class HandTypeActionListener implements ActionListener {
    private final FilterState filter;

    public HandTypeActionListener(FilterState filter) {
        this.filter = filter;
    }

    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox, or this cast throws.
        HandType[] handTypes = selectHandTypes((JCheckBox) e.getSource());
        if (handTypes != null) {
            filter.setHandTypeRange(handTypes);
        }
    }

    /**
     * Returns null on cancel; otherwise returns a two-element array with the from hand type at
     * index 0 and the to hand type at index 1.
     */
    private HandType[] selectHandTypes(JComponent source) {
        Window ancestor = SwingUtilities.getWindowAncestor(source);
        HandTypeDialog handTypeDialog;
        // The dialog gets the enclosing frame as its owner only when there is one; otherwise it is
        // created without an owner.
        if (ancestor instanceof JFrame) {
            handTypeDialog = new HandTypeDialog((JFrame) ancestor);
        } else {
            handTypeDialog = new HandTypeDialog();
        }
        handTypeDialog.pack();
        handTypeDialog.setLocationRelativeTo(source);
        handTypeDialog.setVisible(true);
        // The cancelled state is read only after setVisible returns.
        if (!handTypeDialog.isCancelled()) {
            List<HandType> handTypes = new ArrayList<HandType>();
            handTypes.add(handTypeDialog.getFromHandType());
            handTypes.add(handTypeDialog.getToHandType());
            return handTypes.toArray(new HandType[0]);
        } else {
            return null;
        }
    }

}
