/*
 * Holds a title and an ordered item list; the title doubles as toString, which the model's error
 * message uses.
 */
package com.evlador.ui.sourcelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A heading of the source list and the items under it, in the order they were added.
 */
public class SourceListGroup {

    private final String title;
    /**
     * Package-private, so SourceListModel can change it and notify views; it may hold the same
     * item twice.
     */
    final List<SourceListItem> items = new ArrayList<>();

    public SourceListGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A read-only view that follows later changes made through the model.
     */
    public List<SourceListItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public boolean containsItem(SourceListItem item) {
        return items.contains(item);
    }

    @Override
    public String toString() {
        return title;
    }
}
