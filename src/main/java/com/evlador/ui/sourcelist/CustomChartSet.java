/*
 * Gives SourceListGroup's reads the older names for callers that hold entries.
 */
package com.evlador.ui.sourcelist;

import java.util.List;

/**
 * A source list group under the name the older main panel uses; its items are entries.
 */
public class CustomChartSet extends SourceListGroup {

    public CustomChartSet(String title) {
        super(title);
    }

    /**
     * The cast is unchecked: a plain SourceListItem in this group throws ClassCastException only
     * where a caller reads it as an entry.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ChartPreferenceEntry> getChildren() {
        // The older panel adds only entries to its groups.
        return (List) getItems();
    }

    public List<ChartPreferenceEntry> getEntries() {
        return getChildren();
    }

    public boolean contains(ChartPreferenceEntry entry) {
        return containsItem(entry);
    }
}
