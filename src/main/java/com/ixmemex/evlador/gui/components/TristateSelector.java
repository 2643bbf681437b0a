/*
 * Lays the row out with a form builder on this panel itself: the label first, then three radio
 * buttons in one ButtonGroup, so selecting one clears the others.
 */
package com.ixmemex.evlador.gui.components;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A menu row with a label and three choices: true, false and any. The choice at selectedIndex
 * (0, 1 or 2) starts selected; picking another runs its action.
 */
public class TristateSelector extends JPanel {

    public TristateSelector(String text, Action trueAction, Action falseAction, Action anyAction, int selectedIndex) {
        setOpaque(false);
        // The first column takes any spare width, so the label grows and the three buttons stay at
        // their preferred size on the right.
        FormLayout layout = new FormLayout("pref:grow, 4dlu, pref, 2dlu, pref, 2dlu, pref", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        builder.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        builder.append(new JLabel(text));

        ButtonGroup group = new ButtonGroup();
        Action[] actions = {trueAction, falseAction, anyAction};
        for (int i = 0; i < actions.length; i++) {
            JRadioButton button = new JRadioButton(actions[i]);
            button.setOpaque(false);
            // The index is matched against the array order, so 0 selects true, 1 false and 2 any;
            // any other value, such as -1, starts with none selected.
            button.setSelected(i == selectedIndex);
            group.add(button);
            builder.append(button);
        }
    }
}
