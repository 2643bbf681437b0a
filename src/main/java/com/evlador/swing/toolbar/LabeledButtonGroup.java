/*
 * Holds a caption and buttons until createComponent stacks the buttons in one row above the
 * caption, both centred, in a see-through panel.
 */
package com.evlador.swing.toolbar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tool bar buttons side by side with a small caption centred under them.
 */
public class LabeledButtonGroup {

    private final String label;
    private final AbstractButton[] buttons;

    public LabeledButtonGroup(String label, AbstractButton... buttons) {
        this.label = label;
        this.buttons = buttons;
    }

    /**
     * Each call builds a new panel around the same buttons; since a Swing component has only one
     * parent, a second call takes the buttons out of the first panel.
     */
    public JComponent createComponent() {
        Box row = Box.createHorizontalBox();
        for (AbstractButton button : buttons) {
            // Clicks then leave keyboard focus where it was.
            button.setFocusable(false);
            row.add(button);
        }
        // A BoxLayout on the Y axis centres the row and the caption only when both use
        // CENTER_ALIGNMENT.
        row.setAlignmentX(Component.CENTER_ALIGNMENT);

        JLabel caption = new JLabel(label);
        caption.setFont(caption.getFont().deriveFont(Font.PLAIN, 11f));
        caption.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(false);
        panel.add(row);
        panel.add(Box.createVerticalStrut(2));
        panel.add(caption);
        return panel;
    }
}
