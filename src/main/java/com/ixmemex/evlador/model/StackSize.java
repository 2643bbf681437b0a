/*
 * Defines stack size buckets whose label is parsed into inclusive minimum and maximum bounds, with
 * 10000 as the upper bound for the open-ended buckets.
 */
package com.ixmemex.evlador.model;

public enum StackSize {

    STACK_NO_LIMIT("NO_LIMIT"),
    STACK_1_3("1-3"),
    STACK_4_7("4-7"),
    STACK_8_10("8-10"),
    STACK_11_15("11-15"),
    STACK_16_20("16-20"),
    STACK_21_25("21-25"),
    STACK_26_30("26-30"),
    STACK_31_35("31-35"),
    STACK_36_40("36-40"),
    STACK_41_45("41-45"),
    STACK_46_50("46-50"),
    STACK_51_55("51-55"),
    STACK_56("56-"),;

    private final String resourceKey;
    private final int minStack;
    private final int maxStack;

    /**
     * "4-7" gives 4 and 7. "NO_LIMIT" has no numbers and becomes 0 to 10000. For "56-",
     * String.split drops the trailing empty piece and leaves only "56", so the second bound is
     * never read and 10000 is used instead.
     */
    private StackSize(String resourceKey) {
        this.resourceKey = resourceKey;
        if (!resourceKey.equals("NO_LIMIT")) {
            String s[] = resourceKey.split("-");
            this.minStack = Integer.parseInt(s[0]);
            if (this.minStack != 56) {
                this.maxStack = Integer.parseInt(s[1]);
            } else {
                this.maxStack = 10000;
            }
        } else {
            this.minStack = 0;
            this.maxStack = 10000;
        }
    }

    public int getMinStack() {
        return minStack;
    }

    public int getMaxStack() {
        return maxStack;
    }

    @Override
    public String toString() {
        return resourceKey;
    }

    /**
     * Compares against the label ignoring case, so "1-3" finds STACK_1_3; returns null when no
     * label matches.
     */
    public static StackSize fromString(String s) {
        for (StackSize stackSize : StackSize.values()) {
            if (stackSize.resourceKey.equalsIgnoreCase(s)) {
                return stackSize;
            }
        }
        return null;
    }
}
