package com.evlador.ui.widgets;

import com.evlador.ui.labels.LabelFactory;

import javax.swing.JLabel;

/**
 * The bar label of LabelFactory, under the name the status bar uses.
 */
public class ComponentFactory {

    public static JLabel createLabel(String text) {
        return LabelFactory.create(text);
    }
}
