/*
 * An immutable record of six text parts; the get-prefixed methods expose four of them,
 * getDefinition under a name other than meaning, while note and test are reached only through the
 * record accessors.
 */
package com.ixmemex.evlador.statistics;

/**
 * The reference text of one statistic: what it means, an example, how big a sample it needs, why
 * it may be blank, a note and how it is tested. Missing parts are empty strings.
 */
public record StatisticDefinition(String meaning, String example, String sample, String whyBlank, String note,
                                  String test) {

    public String getDefinition() {
        return meaning;
    }

    public String getExample() {
        return example;
    }

    public String getSample() {
        return sample;
    }

    public String getWhyBlank() {
        return whyBlank;
    }
}
