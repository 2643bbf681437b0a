/*
 * Shows any Number through the format from NumberFormats.optionalPercentFormat(true), without
 * colouring.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

public class CurrencyLabel extends ValueComponent {

    private final NumberFormat format = NumberFormats.optionalPercentFormat(true);

    @Override
    public void setValue(Number value) {
        setText(format.format(value));
    }
}
