/*
 * wrap adds nothing itself: it returns whatever scroll pane ComponentFactory.createScrollPane
 * builds around the component.
 */
package com.ixmemex.evlador.gui;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Puts a page's content in the app's scroll pane, as ComponentFactory.createScrollPane does.
 */
public class ComponentWrapper {

    public static JScrollPane wrap(JComponent component) {
        return ComponentFactory.createScrollPane(component);
    }
}
