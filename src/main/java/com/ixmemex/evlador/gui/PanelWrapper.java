/*
 * Puts a component in the centre of a transparent BorderLayout panel and passes that panel to
 * PanelMarginWrapper, returning the wrapped result.
 */
package com.ixmemex.evlador.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Frames a full-window panel of the start (sign-in, desktop gate) with the help button margins of
 * PanelMarginWrapper.
 */
public class PanelWrapper {

    public static JPanel wrap(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        // Not opaque, so whatever lies behind the wrapper shows around the component.
        panel.setOpaque(false);
        panel.add(component, BorderLayout.CENTER);
        return PanelMarginWrapper.wrapWithMargins(panel);
    }
}
