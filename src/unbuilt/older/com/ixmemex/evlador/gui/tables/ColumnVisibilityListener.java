/*
 * Saves the table's column layout to preferences whenever a column is shown, hidden or moved to a
 * different index. The layout is saved as the model indexes of the model's columns in their
 * current order. Additions, removals, margin changes and selection changes save nothing. Setting
 * suspended stops all saving until it is cleared.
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
import javax.annotation.Nullable;

public class ColumnVisibilityListener implements TableColumnModelExtListener {

    private final TableColumnModel columnModel;
    private boolean suspended = false;

    public ColumnVisibilityListener(TableColumnModel columnModel) {
        this.columnModel = columnModel;
    }

    public static void saveColumns(TableColumnModel columnModel) {
        Preferences.getInstance().setVisibleTableColumns(columnIndexes(columnModel));
    }

    private static List<Integer> columnIndexes(TableColumnModel columnModel) {
        // Collections.list copies the enumeration, and Lists.transform maps it lazily to model
        // indexes. Columns ordered 0, 3, 1 are saved as [0, 3, 1].
        return Lists.transform(Collections.list(columnModel.getColumns()), new Function<TableColumn, Integer>() {
            public Integer apply(@Nullable TableColumn from) {
                return from.getModelIndex();
            }
        });
    }

    public void columnPropertyChange(PropertyChangeEvent evt) {
        if (suspended) return;
        if("visible".equals(evt.getPropertyName())) {
            saveColumns(columnModel);
        }
    }

    public void columnAdded(TableColumnModelEvent e) {
        // don't persist changes on this event
    }

    public void columnRemoved(TableColumnModelEvent e) {
        // don't persist changes on this event
    }

    public void columnMoved(TableColumnModelEvent e) {
        if (suspended) return;
        // Swing also reports moves whose source and target index match; these save nothing.
        if (e.getFromIndex() == e.getToIndex()) {
            return;
        }
        saveColumns(columnModel);
    }

    public void columnMarginChanged(ChangeEvent e) {
        // don't persist changes on this event
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

}
