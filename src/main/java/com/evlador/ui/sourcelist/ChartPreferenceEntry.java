/*
 * Adds nothing to SourceListItem, so entries behave exactly as items in the model and view.
 */
package com.evlador.ui.sourcelist;

/**
 * A source list item under the name the older main panel and its screens use.
 */
public class ChartPreferenceEntry extends SourceListItem {

    public ChartPreferenceEntry(String title, String key) {
        super(title, key);
    }
}
