/*
 * Stores groups in order, each with its items, and runs every registered listener after a change;
 * SourceListView registers one that rebuilds its tree. Items can be added to or removed from only
 * groups already in the model.
 */
package com.evlador.ui.sourcelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups of the source list and their items. Views listening to it are told of every change.
 */
public class SourceListModel {

    private final List<SourceListGroup> groups = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may register another while the list is being run without a
     * ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /** Adds the group at the end; a group already in the model stays where it is. */
    public void addGroup(SourceListGroup group) {
        if (!groups.contains(group)) {
            groups.add(group);
            fireChanged();
        }
    }

    public List<SourceListGroup> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    /**
     * @throws IllegalArgumentException if the group is not in this model
     */
    public void addItem(SourceListItem item, SourceListGroup group) {
        checkGroup(group);
        // Duplicates are kept: adding the same item twice shows it twice.
        group.items.add(item);
        fireChanged();
    }

    /**
     * @throws IllegalArgumentException if the group is not in this model
     */
    public void removeItem(SourceListItem item, SourceListGroup group) {
        checkGroup(group);
        // Removes only the first occurrence, and fires only if something was removed.
        if (group.items.remove(item)) {
            fireChanged();
        }
    }

    private void checkGroup(SourceListGroup group) {
        if (!groups.contains(group)) {
            throw new IllegalArgumentException("The group " + group + " is not in the source list");
        }
    }

    void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
