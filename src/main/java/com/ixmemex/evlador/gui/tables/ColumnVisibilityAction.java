/*
 * Checkbox-style action tied to one table column that keeps its selected state equal to the
 * column's visibility and its name equal to the column's header value. The constructor marks it as
 * a state action, then binds the column: it registers a property listener, copies the header value
 * into the name, copies the identifier into the action command and quietly sets the selected state
 * from the column's visibility. Item events from a menu item flow through itemStateChanged into
 * setSelected, which shows or hides the column. Column property changes flow back through the
 * listener. The updating flag marks changes that start at the column so that the last-column guard
 * lets them through.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class ColumnVisibilityAction extends AbstractActionExt {

    private final JTable table;
    private TableColumn column;
    private PropertyChangeListener listener;
    /**
     * True only while setSelectedQuietly runs.
     */
    private boolean updating;

    public ColumnVisibilityAction(TableColumn column, JTable table) {
        super((String) null);
        this.table = table;
        setStateAction();
        bindColumn(column);
    }

    @Override
    public boolean isEnabled() {
        // Only TableColumnExt columns can be hidden, so the action is disabled for plain
        // TableColumn instances.
        return super.isEnabled() && isExtColumn();
    }

    /**
     * check if we can interact with the wrapped column.
     *
     * @return true if column is instance of TableColumnExt
     */

    protected boolean isExtColumn() {
        return column instanceof TableColumnExt;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (!isExtColumn())
            return;
        // A deselection is refused when the table shows one column or fewer, unless the change
        // starts at the column itself. Firing selected=TRUE tells bound items to show the check
        // again.
        if ((e.getStateChange() == ItemEvent.DESELECTED) &&
                (table.getColumnCount() <= 1) &&
                !updating
                ) {
            // refuse to hide the last visible column and report it as selected again
            fireSelected();
            return;
        } else {
            setSelected(e.getStateChange() == ItemEvent.SELECTED);
        }
    }

    @Override
    public synchronized void setSelected(boolean b) {
        super.setSelected(b);
        if (isExtColumn()) {
            ((TableColumnExt) column).setVisible(b);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * While updating is true, itemStateChanged lets a deselection through even when only one
     * column remains.
     */
    private void setSelectedQuietly(boolean selected) {
        updating = true;
        setSelected(selected);
        updating = false;
    }

    private void updateName(Object newValue) {
        setName(String.valueOf(newValue));
    }

    private void fireSelected() {
        firePropertyChange("selected", null, Boolean.TRUE);
    }

    private void bindColumn(TableColumn newColumn) {
        this.column = newColumn;
        // add a column property listener
        column.addPropertyChangeListener(getListener());
        updateName(column.getHeaderValue());

        // update actionCommand from the column identifier
        if (column.getIdentifier() != null) {
            setActionCommand(column.getIdentifier().toString());
        }
        // Plain columns cannot be hidden, so they always start selected.
        setSelectedQuietly(
                !(newColumn instanceof TableColumnExt) ||
                        ((TableColumnExt) newColumn).isVisible());
    }

    protected PropertyChangeListener getListener() {
        if (listener == null) {
            listener = createListener();
        }
        return listener;
    }

    protected PropertyChangeListener createListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // "visible" changes also arrive after setSelected has changed the column; calling
                // setSelected again then sets the same visibility a second time.
                if ("visible".equals(evt.getPropertyName())) {
                    setSelectedQuietly((Boolean) evt.getNewValue());
                } else if ("headerValue".equals(evt.getPropertyName())) {
                    updateName(evt.getNewValue());
                }

            }
        };
    }

}
