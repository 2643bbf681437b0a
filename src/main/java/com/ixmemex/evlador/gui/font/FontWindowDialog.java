/*
 * Adds nothing to FontChooserDialog; the owner, starting font and style flag are passed through.
 */
package com.ixmemex.evlador.gui.font;

import com.ixmemex.evlador.gui.fontchooser.FontChooserDialog;

import java.awt.Font;
import java.awt.Window;

/**
 * The font chooser under the name the older preference panels use.
 */
public class FontWindowDialog extends FontChooserDialog {

    public FontWindowDialog(Window owner, Font font, boolean chooseStyle) {
        super(owner, font, chooseStyle);
    }
}
