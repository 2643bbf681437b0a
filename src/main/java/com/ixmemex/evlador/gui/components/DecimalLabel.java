/*
 * Shows a number with two decimals, coloured blue above zero, red below zero and black at zero.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

public class DecimalLabel extends ValueComponent {

    private final NumberFormat format = NumberFormats.twoDecimalFormat();

    @Override
    public void setValue(Number value) {
        final double rawValue = value.doubleValue();

        // Double.MAX_VALUE stands for an unbounded value and is shown as infinity.
        if (rawValue == Double.MAX_VALUE) {
            setText(format.format(Double.POSITIVE_INFINITY));
        }
        else {
            setText(format.format(rawValue));
        }

        // NaN fails both comparisons and is therefore shown in black.
        setForeground(rawValue > 0 ? ColorUtils.BLUE : rawValue < 0 ? ColorUtils.RED : ColorUtils.BLACK);
    }

}
