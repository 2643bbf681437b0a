/*
 * Holds the settings and current reading for one dial: the statistic's name, its value, optional
 * lower and upper bounds, the colour marks that band the scale, whether it is a percentage, and a
 * screen position. The name, bounds and percentage flag are fixed at construction. The value and
 * position can be changed later.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.colors.ColorMark;

import java.util.List;

public class DialParams {

    private final String valueName;
    private double value;
    /**
     * Boxed, so a bound may be null. The dial builder always passes a non-null minimum and an
     * upper bound of 100.
     */
    private final Double minValue;
    private final Double maxValue;
    private final boolean percentage;
    /**
     * Stored as passed in, so later changes to the caller's list show through getColorMarks.
     */
    private List<ColorMark> colorMarks;
    /**
     * Both coordinates stay 0 until their setters are called.
     */
    private int locationX;
    private int locationY;

    public DialParams(final String valueName,
                      final double value,
                      final Double minValue,
                      final Double maxValue,
                      final List<ColorMark> colorMarks,
                      final boolean percentage) {
        this.valueName = valueName;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.colorMarks = colorMarks;
        this.percentage = percentage;
    }


    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public String getValueName() {
        return valueName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public List<ColorMark> getColorMarks() {
        return colorMarks;
    }

    public boolean isPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return "DialParams{" +
                "valueName='" + valueName + '\'' +
                ", value=" + value +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", isPercentage=" + percentage +
                ", colorMarks=" + colorMarks +
                ", locationX=" + locationX +
                ", locationY=" + locationY +
                '}';
    }
}
