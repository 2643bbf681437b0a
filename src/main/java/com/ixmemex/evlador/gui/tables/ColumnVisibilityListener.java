/*
 * Saves the table's column layout to Preferences whenever a column's visible property changes or a
 * column moves to a different index. The saved form is the list of model indices, in the order the
 * column model lists its columns. The adjusting flag lets a caller pause saving while it
 * rearranges columns itself, so restoring a layout does not overwrite the stored one partway
 * through.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.event.TableColumnModelExtListener;

public class ColumnVisibilityListener implements TableColumnModelExtListener {

    private final TableColumnModel columnModel;
    private boolean adjusting = false;

    public ColumnVisibilityListener(TableColumnModel columnModel) {
        this.columnModel = columnModel;
    }

    /**
     * Static so callers can save a layout without a listener instance.
     */
    public static void saveVisibleColumns(TableColumnModel columnModel) {
        Preferences.getInstance().setVisibleTableColumns(getModelIndices(columnModel));
    }

    private static List<Integer> getModelIndices(TableColumnModel model) {
        // Lists.transform returns a lazy view over the copied list, so the function runs on each
        // element access. A null column maps to a null index.
        return Lists.transform(Collections.list(model.getColumns()), new Function<TableColumn, Integer>() {
            @Override
            public Integer apply(TableColumn column) {
                return column != null ? column.getModelIndex() : null;
            }
        });
    }

    @Override
    public void columnPropertyChange(PropertyChangeEvent event) {
        if (adjusting) {
            return;
        }
        if ("visible".equals(event.getPropertyName())) {
            saveVisibleColumns(columnModel);
        }
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        // ignore
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        // ignore
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        if (adjusting) {
            return;
        }
        // Equal from and to indices leave the order unchanged, so nothing is saved.
        if (e.getFromIndex() == e.getToIndex()) {
            return;
        }
        saveVisibleColumns(columnModel);
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // ignore
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        // ignore
    }

    /**
     * This must be reset to false after programmatic changes, or every later user change goes
     * unsaved.
     */
    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    public boolean isAdjusting() {
        return adjusting;
    }
}
