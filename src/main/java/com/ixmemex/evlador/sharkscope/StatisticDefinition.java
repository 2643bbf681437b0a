/*
 * Immutable description of one statistic, filled by the constructor; getLabel and getDataType are
 * second names for getDisplayName and getType.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * One player statistic SharkScope can report, as its metadata describes it: the id the statistic
 * is keyed by, the name shown for it and the type its values are formatted as.
 */
public class StatisticDefinition {

    private final String id;
    private final String displayName;
    private final SharkScopeStatisticType type;

    public StatisticDefinition(String id, String displayName, SharkScopeStatisticType type) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return displayName;
    }

    public SharkScopeStatisticType getType() {
        return type;
    }

    public SharkScopeStatisticType getDataType() {
        return type;
    }
}
