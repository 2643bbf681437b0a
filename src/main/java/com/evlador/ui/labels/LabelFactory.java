/*
 * Makes a new label on each call, not opaque, so the background it sits on shows through.
 */
package com.evlador.ui.labels;

import javax.swing.JLabel;

/**
 * Labels for bars and headers: see-through, so they show the bar's background.
 */
public class LabelFactory {

    public static JLabel create(String text) {
        JLabel label = new JLabel(text);
        label.setOpaque(false);
        return label;
    }
}
