package com.ixmemex.evlador.formula;

/**
 * The unit a value is measured in.
 */
public enum Scale {

    MONEY("money"),
    PROPORTION("percentage"),
    NUMBER("number"),
    /**
     * Shows the same display name as NUMBER, so displayName alone cannot tell the two apart.
     */
    DIMENSIONLESS("number");

    private final String displayName;

    Scale(String displayName) {
        this.displayName = displayName;
    }

    /** The name shown for this scale. */
    public String displayName() {
        return displayName;
    }
}
