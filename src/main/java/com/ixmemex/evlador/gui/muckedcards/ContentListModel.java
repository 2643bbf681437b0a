/*
 * A synchronized Swing list model whose contents are replaced wholesale by setItems, which clears,
 * copies the new items and fires one change event; getItems returns an immutable Guava copy, so
 * callers can compare snapshots without seeing later changes.
 */
package com.ixmemex.evlador.gui.muckedcards;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class ContentListModel<T> extends AbstractListModel<T> {

    private final List<T> items = new ArrayList<>();

    @Override
    public synchronized int getSize() {
        return items.size();
    }

    @Override
    public synchronized T getElementAt(int index) {
        return items.get(index);
    }

    public synchronized List<T> getItems() {
        return ImmutableList.copyOf(items);
    }

    public synchronized void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        fireContentsChanged(this, 0, newItems.size());
    }
}
