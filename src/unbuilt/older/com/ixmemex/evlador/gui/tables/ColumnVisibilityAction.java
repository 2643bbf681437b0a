package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Action which is associated with an underlying column. This action is only enabled if
 * the column is a TableColumnExt. If selected it sets the associated column visible, otherwise
 * the column invisible.
 */
public class ColumnVisibilityAction extends AbstractActionExt {
   private final JTable table;

   private TableColumn column;

   private PropertyChangeListener columnListener;
   private boolean updatingSelection;

   /**
    * Instantiates an instance for the given table column.
    *
    * @param column
    *           the column must be a TableColumnExt to allow hiding, otherwise the menu item
    *           trying to hide it will always be disabled, that is cant be hidden.
    * @param table
    *           the table to work on.
    */
   public ColumnVisibilityAction(TableColumn column, JTable table) {
      super((String)null);
      this.table = table;
      setStateAction();
      bindColumn(column);
   }

   /**
    * Subclassed to to additionally consider if the column allows to be hidden, that is, is a
    * TableColumnExt.
    * <p/>
    *
    * @return false if the column is not a TableColumnExt, super.isEnabled() otherwise.
    */
   @Override
   public boolean isEnabled() {
      return super.isEnabled() && hasExtColumn();
   }

   /**
    * Checks if the column is a TableColumnExt.
    *
    * @return true if the column allows hiding by being a TableColumnExt, false otherwise.
    */
   protected boolean hasExtColumn() {
      return column instanceof TableColumnExt;
   }

   /**
    * ItemListener based notification callback from the associated menu item.
    * <p/>
    * Refuses to hide the last remaining column and re-notifies the menu item so it stays checked;
    * otherwise updates the selection to match the item state.
    *
    * @param e
    *           the event notified from the menu item.
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      if (hasExtColumn()) {
         // The last visible column cannot be hidden. Firing "selected" with a new value of TRUE
         // makes the menu item check itself again. The updatingSelection flag lets changes started
         // by this class through.
         if ((e.getStateChange() == ItemEvent.DESELECTED) && (table.getColumnCount() <= 1) && (!updatingSelection)) {
            fireSelectedChange();
         } else {
            // Every other change goes through setSelected, which also shows or hides the column.
            setSelected(e.getStateChange() == ItemEvent.SELECTED);
         }
      }
   }

   /**
    * Overridden to have the column visibility updated accordingly.
    */
   @Override
   public synchronized void setSelected(boolean newValue) {
      // Columns that are not TableColumnExt only change the selection state. Their visibility is
      // left untouched.
      super.setSelected(newValue);
      if (hasExtColumn()) {
         ((TableColumnExt)column).setVisible(newValue);
      }
   }

   /**
    * Nothing to do here - all is done by the menu item.
    */
   public void actionPerformed(ActionEvent e) {}

   /**
    * Marks this change as coming from the column itself, so itemStateChanged does not treat it as
    * a user trying to hide the last column.
    */
   private void setSelectedQuietly(boolean selected) {
      updatingSelection = true;
      setSelected(selected);
      updatingSelection = false;
   }

   private void setHeaderName(Object header) {
      // A null header becomes the text "null".
      setName(String.valueOf(header));
   }

   private void fireSelectedChange() {
      firePropertyChange("selected", null, Boolean.TRUE);
   }

   private void bindColumn(TableColumn column) {
      this.column = column;
      // The listener keeps the menu item in step when the column's visibility or header changes
      // somewhere else.
      column.addPropertyChangeListener(getColumnListener());
      setHeaderName(column.getHeaderValue());
      if (column.getIdentifier() != null) {
         setActionCommand(column.getIdentifier().toString());
      }
      // Plain TableColumns always count as visible, since they cannot be hidden.
      setSelectedQuietly(!(column instanceof TableColumnExt) || ((TableColumnExt)column).isVisible());
   }

   protected PropertyChangeListener getColumnListener() {
      // The listener is created once and shared, so the same instance can be removed later.
      if (columnListener == null) {
         columnListener = createColumnListener();
      }
      return columnListener;
   }

   protected PropertyChangeListener createColumnListener() {
      return new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if ("visible".equals(evt.getPropertyName())) {
               setSelectedQuietly((Boolean)evt.getNewValue());
            } else if ("headerValue".equals(evt.getPropertyName())) {
               setHeaderName(evt.getNewValue());
            }
         }
      };
   }
}
