/*
 * Holds one step of a named distribution for a compare-to-self option: the smallest and largest
 * value in that step and how many values it has. The object is immutable once built and only hands
 * its values back through getters.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.comparetoself.CompareToSelfOption;

import java.math.BigDecimal;

/// One step of a distribution for a compare-to-self option:
/// the smallest and largest value in it and how many there are.
public class PlayerDistribution2 {

    private final BigDecimal min;
    private final BigDecimal max;
    private final int count;
    private final String distribution;
    private final CompareToSelfOption option;
    private final int step;

    /**
     * The arguments come in a different order from the fields (distribution, option, step, then
     * min, max, count), so callers must pass them in this order.
     */
    public PlayerDistribution2(String distribution, CompareToSelfOption option, int step, BigDecimal min, BigDecimal max, int count) {
        this.min = min;
        this.max = max;
        this.count = count;
        this.distribution = distribution;
        this.option = option;
        this.step = step;
    }

    public String getDistribution() {
        return distribution;
    }

    /**
     * Returns the enum constant's name, so option must not be null when this is called.
     */
    public String getOptionName() {
        return option.name();
    }

    public int getStep() {
        return step;
    }

    public BigDecimal getMin() {
        return min;
    }

    public BigDecimal getMax() {
        return max;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Prints option through its own toString rather than through getOptionName.
        return "PlayerDistribution{" +
                "distribution='" + distribution + '\'' +
                ", optionName='" + option + '\'' +
                ", step=" + step +
                ", min=" + min +
                ", max=" + max +
                ", count=" + count +
                '}';
    }
}
