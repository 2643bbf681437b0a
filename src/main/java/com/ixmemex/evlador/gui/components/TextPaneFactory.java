/*
 * Passes the text and font straight to PaneFactory.createEditorPane, so every setting of the
 * returned pane comes from there.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Font;

import javax.swing.JEditorPane;

/**
 * The read-only HTML pane of PaneFactory, under the name the newer banners use.
 */
public class TextPaneFactory {

    public static JEditorPane create(String text, Font font) {
        return PaneFactory.createEditorPane(text, font);
    }
}
