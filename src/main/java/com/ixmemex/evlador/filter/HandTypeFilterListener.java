/*
 * Lets the user pick a range of hand types from a dialog when a check box fires, then stores the
 * picked pair in the filter settings. actionPerformed hands the event source to pickHandTypes,
 * which places a HandTypeDialog beside that component and reads its outcome once setVisible
 * returns. A cancelled dialog leaves the settings unchanged.
 */
package com.ixmemex.evlador.filter;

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

public class HandTypeFilterListener implements ActionListener {

    private final FilterSettings filter;

    public HandTypeFilterListener(FilterSettings filter) {
        this.filter = filter;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The source must be a JCheckBox; the cast throws ClassCastException for any other source.
        JComponent source = (JCheckBox) ev.getSource();
        HandType[] result = pickHandTypes(source);
        if (result != null) {
            filter.setHandTypeRange(result);
        }
    }

    private HandType[] pickHandTypes(JComponent source) {
        HandTypeDialog dialog;
        Window window = SwingUtilities.getWindowAncestor(source);
        JFrame frame = null;
        // The dialog gets the enclosing frame as owner only when the source sits inside a JFrame;
        // otherwise the no-argument constructor is used.
        if (window instanceof JFrame) {
            frame = (JFrame) window;
        }
        if (frame != null) {
            dialog = new HandTypeDialog(frame);
        } else {
            dialog = new HandTypeDialog();
        }
        dialog.pack();
        dialog.setLocationRelativeTo(source);
        dialog.setVisible(true);

        HandType[] result;
        if (dialog.isCancelled()) {
            return null;
        } else {
            // The array is [from, to], the order FilterFactory reads back as start and end ids.
            final List<HandType> _result = new ArrayList<>();
            _result.add(dialog.getFromHand());
            _result.add(dialog.getToHand());
            result = _result.toArray(new HandType[0]);
        }
        return result;
    }

}
