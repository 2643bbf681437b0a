/*
 * Holds the settings for one dial: the statistic name used as its key, the current value, the
 * range bounds, a percentage flag, color marks and a grid location. DialPanel reads the name, the
 * value and the color marks, and copies the marks before sorting them.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.color.ColorMark;

import java.util.List;

public class DialParams {
    private final String valueName;
    private double value;
    private final Double minValue;
    private final Double maxValue;
    private final boolean percentage;
    /**
     * Kept by reference as given; the constructor does not copy it, so changes the caller makes to
     * the list show here.
     */
    private List<ColorMark> colorMarks;
    /**
     * The location is not set by the constructor, so it stays 0 until a setter is called.
     */
    private int locationX;
    private int locationY;

    public DialParams(String valueName, double value,
                      Double minValue, Double maxValue,
                      List<ColorMark> colorMarks,
                      boolean percentage) {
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
