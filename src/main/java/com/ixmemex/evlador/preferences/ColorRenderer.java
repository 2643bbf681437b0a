package com.ixmemex.evlador.preferences;

/**
 * The colour cell renderer under the name the range editor uses.
 */
public class ColorRenderer extends ColorSwatchRenderer {
}
