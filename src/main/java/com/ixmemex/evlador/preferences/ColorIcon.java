/*
 * Another name for ColorDotIcon; it paints and sizes exactly the same way.
 */
package com.ixmemex.evlador.preferences;

import java.awt.Color;

/**
 * The colour dot under the name the newer screens use.
 */
public class ColorIcon extends ColorDotIcon {

    public ColorIcon(Color color) {
        super(color);
    }
}
