/*
 * Holds one bucket of a named distribution: a CompareToSelfOption, a step number, minimum and
 * maximum bounds as BigDecimal and a count, all set in the constructor and exposed through
 * getters.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.comparetoself.CompareToSelfOption;

import java.math.BigDecimal;

public class PlayerDistribution2 {

    private final BigDecimal min;
    private final BigDecimal max;
    private final int count;
    private final String distribution;
    private final CompareToSelfOption option;
    private final int step;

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
     * Returns the enum constant's name, so a null option throws NullPointerException here.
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

    /**
     * Labels the output PlayerDistribution and prints the option through its toString, whereas
     * getOptionName uses name().
     */
    @Override
    public String toString() {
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
