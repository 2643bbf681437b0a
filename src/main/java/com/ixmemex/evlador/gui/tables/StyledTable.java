/*
 * Shared JXTable base for the GUI's tables, with a fixed font, 22-pixel rows, no grid lines,
 * single-row selection and alternating white and light-grey stripes. At construction every column
 * gets a sort-aware header renderer and a BaseCellRenderer, and subclasses then swap in
 * specialised cell renderers with the setXxxRenderer helpers. An optional initial sort key is
 * applied when the table is created. There are also helpers to read the selected row's value and
 * to select the first row whose cell equals a given value.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.fonts.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXTable;

public class StyledTable extends JXTable {

   public static final Font defaultFont = Fonts.tableFont();
   public static final Color white = Color.WHITE;
   public static final Color stripeColor = new Color(0.96f, 0.96f, 0.96f);
   public static final Color macSelectionColor = new Color(69,133,243);

   private boolean forceStripes = false;

   public StyledTable(TableModel model) {
      // A sort index of -1 means no initial sort key.
      this(model, -1, SortOrder.ASCENDING);
   }

   public StyledTable(TableModel model, int sortColumnIndex, SortOrder sortOrder) {
      super(model);
      setFont(defaultFont);
      setRowHeight(22);
      // Renderers are installed before the sort key is applied, and only for the columns the model
      // has at construction.
      installColumnRenderers(sortColumnIndex);
      configureGrid();
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      applySortKey(sortColumnIndex, sortOrder);
      if (SystemUtils.IS_OS_MAC) {
         setSelectionBackground(macSelectionColor);
      }
   }

    /**
     * Replaces every header renderer with one built with -1 and false and highlighting off, in
     * place of the ones set up at construction.
     */
    public void installHeaderRenderers() {
        for (Enumeration<?> iterator = columnModel.getColumns(); iterator.hasMoreElements();) {
            TableColumn column = (TableColumn) iterator.nextElement();
            SortHeaderRenderer renderer = new SortHeaderRenderer(this, -1, false);
            renderer.setHighlightEnabled(false);
            column.setHeaderRenderer(renderer);
        }
    }

    private void applySortKey(int sortColumnIndex, SortOrder sortOrder) {
      if (sortColumnIndex >= 0) {
         // The index is treated as a view column and converted to a model index, as RowSorter sort
         // keys require.
         RowSorter.SortKey sortKey = new RowSorter.SortKey(convertColumnIndexToModel(sortColumnIndex), sortOrder);
         getRowSorter().setSortKeys(Collections.singletonList(sortKey));
      }
   }

   public void setHorizontalScrollEnabled(boolean b) {
      super.setHorizontalScrollEnabled(b);
   }

   /**
    * Looks up a column by its position in the column model, not by identifier as
    * JTable.getColumn(Object) does.
    */
   public TableColumn getColumn(int column) {
      return getColumnModel().getColumn(column);
   }

   public void setForceStripes(boolean forceStripes) {
      this.forceStripes = forceStripes;
   }

   public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
      Component comp = super.prepareRenderer(renderer, row, col);
      // Unselected rows get stripes, with even rows white and odd rows light grey; selected rows
      // keep the selection background from super unless forceStripes is set.
      if (!ArrayUtils.contains(getSelectedRows(), row) || forceStripes) {
         comp.setBackground(row%2 == 0 ? white : stripeColor);
      }
      return comp;
   }

   public void configureGrid() {
      setRowMargin(0);
      setShowHorizontalLines(false);
      getColumnModel().setColumnMargin(0);
      setShowVerticalLines(false);
   }

   /**
    * Installs a DateCellRenderer on the column.
    */
   public static void setBlankCellRenderer(TableColumn column) {
      column.setCellRenderer(new DateCellRenderer());
   }

   private void installColumnRenderers(int sortColumnIndex) {
      for (Enumeration<?> iterator = columnModel.getColumns(); iterator.hasMoreElements();) {
         TableColumn column = (TableColumn) iterator.nextElement();
         column.setHeaderRenderer(new SortHeaderRenderer(this, sortColumnIndex, true));
         column.setCellRenderer(new BaseCellRenderer());
      }
   }

   public void setPlainRenderer(TableColumn column) {
      column.setCellRenderer(new NumberRenderer());
   }

   public void setStreetRenderer(TableColumn column) {
      column.setCellRenderer(new MoneyRenderer());
   }

   public void setCardsRenderer(TableColumn column) {
      column.setCellRenderer(new CardsCellRenderer());
   }

   public void setDecimalRenderer(TableColumn column) {
      column.setCellRenderer(new DecimalCellRenderer());
   }

   public void setCurrencyRenderer(TableColumn column) {
      column.setCellRenderer(new CurrencyCellRenderer());
   }

   /**
    * Installs a NumericCellRenderer.
    */
   public void setPercentRenderer(TableColumn column) {
      column.setCellRenderer(new NumericCellRenderer());
   }

   public void setAmountRenderer(TableColumn column, boolean colorize) {
      column.setCellRenderer(new SignedAmountCellRenderer(colorize));
   }

   public void setTruncatedRenderer(TableColumn column, int truncateAt) {
      column.setCellRenderer(new MoneyCellRenderer(truncateAt));
   }

   public Object getSelectedValue(int columnIndex) {
      final int selectedRow = getSelectedRow();
      // Returns null when nothing is selected or the table is empty; the row is a view index, so
      // the value follows the current sort order.
      if (selectedRow != -1 && getRowCount() > 0) {
         return getValueAt(selectedRow, columnIndex);
      } else {
         return null;
      }
   }

   /**
    * A null value selects nothing and leaves the current selection as it is.
    */
   public void selectRowByValue(int columnIndex, Object value) {
      if (value == null) {
         return;
      }
      for (int i = 0, size = getRowCount(); i < size; i++) {
         // Only the first matching row in view order is selected; rows are compared with equals on
         // the cell value.
         if (getValueAt(i, columnIndex).equals(value)) {
            getSelectionModel().setSelectionInterval(i, i);
            break;
         }
      }
   }


   /**
    * Both of these methods just forward to selectRowByValue.
    */
   public void setSelectedValue(int columnIndex, Object value) {
      selectRowByValue(columnIndex, value);
   }

   public void selectRowWithValue(int columnIndex, Object value) {
      selectRowByValue(columnIndex, value);
   }
}
