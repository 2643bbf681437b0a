/*
 * Shows a whole number of cents as currency, coloured by its sign; for example, 12345 is formatted
 * as 123.45.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

public class CentsLabel extends ValueComponent {

    private final NumberFormat format = NumberFormats.currencyFormat(false);

    public CentsLabel() {
    }

    public CentsLabel(Number value) {
        setValue(value);
    }

    @Override
    public void setValue(Number value) {
        // Any fraction in the input is dropped by longValue before dividing by 100.
        long longValue = value.longValue();
        setText(format.format(longValue / 100.0));
        setForeground(ColorUtils.forSign(longValue));
    }
}
