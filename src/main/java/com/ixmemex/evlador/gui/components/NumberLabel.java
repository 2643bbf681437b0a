/*
 * Shows a number through NumberFormats.dashIntegerFormat, without colouring; the Number
 * constructor sets the text at once, while the no-argument one leaves it unset.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

public class NumberLabel extends ValueComponent {

    private final NumberFormat format = NumberFormats.dashIntegerFormat();

    public NumberLabel() {
    }

    public NumberLabel(Number value) {
        setValue(value);
    }

    @Override
    public void setValue(Number value) {
        super.setText(format.format(value));
    }
}
