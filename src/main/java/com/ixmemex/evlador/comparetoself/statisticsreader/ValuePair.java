/*
 * Immutable name and value holder that CompareToSelfDownloader fills. The value is null when the
 * server sent a JSON null, so readers must handle that before parsing it.
 */
package com.ixmemex.evlador.comparetoself.statisticsreader;

/**
 * One named statistic as downloaded from the statistics server; the value is kept as text.
 */
public class ValuePair {

    private final String name;
    private final String value;

    public ValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
