/*
 * Abstract label whose one contract is setValue; nothing here sets text, so each subclass turns
 * the number into the label's text itself.
 */
package com.ixmemex.evlador.gui.components;

import javax.swing.JLabel;

/**
 * A label that shows a number in its own format; subclasses choose the format and colour.
 */
public abstract class ValueComponent extends JLabel {

    public abstract void setValue(Number value);
}
