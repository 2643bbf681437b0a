/*
 * Holds the diagnostic tasks shown in a JList and notifies its listeners when the whole set is
 * replaced; getElementAt delegates to getItem.
 */
package com.ixmemex.evlador.diagnostics;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class DiagnosticListModel extends AbstractListModel {

    private final List<DiagnosticTask> tasks = new ArrayList<>();

    @Override
    public int getSize() {
        return tasks.size();
    }

    public DiagnosticTask getItem(int index) {
        return tasks.get(index);
    }

    /**
     * Copies the given entries into the internal list; the parameter shadows the field, so the
     * event range runs from 0 to the argument's size minus 1.
     */
    public void setItems(List<DiagnosticTask> tasks) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        fireContentsChanged(this, 0, tasks.size() - 1);
    }

    @Override
    public Object getElementAt(int index) {
        return getItem(index);
    }
}
