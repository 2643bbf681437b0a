/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixmemex.evlador.gui;

public class GuiPlaceholder {
}
