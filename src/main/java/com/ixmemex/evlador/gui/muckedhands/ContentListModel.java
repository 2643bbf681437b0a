/*
 * Backs a Swing list with one item list guarded by the model's monitor. Readers get the size,
 * single elements or an immutable snapshot, and setItems swaps the whole contents and notifies the
 * list's listeners.
 */
package com.ixmemex.evlador.gui.muckedhands;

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

	public synchronized List<T> snapshot() {
		return ImmutableList.copyOf(items);
	}

	public synchronized void setItems(List<T> newItems) {
		items.clear();
		items.addAll(newItems);
		fireContentsChanged(this, 0, newItems.size());
	}
}
