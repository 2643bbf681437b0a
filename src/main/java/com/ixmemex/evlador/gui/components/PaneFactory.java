/*
 * Creates a non-editable, transparent JEditorPane with HTML content and applies the given font.
 * createPane is a second name for the same call.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Font;

import javax.swing.JEditorPane;

/**
 * Read-only, see-through HTML panes that draw their text in the given font.
 */
public class PaneFactory {

    public static JEditorPane createEditorPane(String text, Font font) {
        JEditorPane pane = new JEditorPane("text/html", text);
        pane.setEditable(false);
        pane.setOpaque(false);
        // Not focusable, so keyboard focus passes over these panes.
        pane.setFocusable(false);
        // Without this the HTML kit ignores the component's font and foreground.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(font);
        return pane;
    }

    public static JEditorPane createPane(String text, Font font) {
        return createEditorPane(text, font);
    }
}
