/*
 * Table model for a list of colour rules, each a colour with a numeric threshold, shown as a
 * colour column and a threshold column that can both be edited. Every mutation except removal
 * re-sorts the rows so the largest threshold comes first, and every mutation fires a full
 * data-changed event, so a row's index can change after an edit.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Doubles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ColorRulesTableModel extends AbstractTableModel {

  /**
   * Kept sorted by descending threshold after each edit, insert and replace; removing a row keeps
   * that order on its own.
   */
  private final List<ColorMark> rows = new ArrayList<>();

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // An out-of-range row index throws from the list.
    final ColorMark colorMark = rows.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return colorMark.getColor();
      case 1:
        return colorMark.getThreshold();
      default:
        return null;
    }
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    switch (columnIndex) {
      case 0:
        return Color.class;
      case 1:
        return Double.class;
      default:
        return Object.class;
    }
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
      case 0:
        return Messages2.getMessage("colorrules.colour");
      case 1:
        return Messages2.getMessage("colorrules.threshold");
      default:
        return "";
    }
  }

  @Override
  public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
    final ColorMark newColorMark;
    switch (columnIndex) {
      case 0:
        // The value must be a Color, or the cast throws ClassCastException; the row gets the copy
        // returned by withColor.
        newColorMark = rows.get(rowIndex).withColor((Color) newValue);
        break;

      case 1:
        // newValue is a Double; null is treated as 0 to avoid an unboxing NPE.
        final double newThreshold = newValue == null ? 0 : (double) newValue;
        final ColorMark currentMark = rows.get(rowIndex);
        // Thresholds below minus one million keep the current mark, yet the rows are still
        // re-sorted and a change event is still fired below.
        if (newThreshold < -1000000) {
          // Leave the row unchanged for such values
          newColorMark = currentMark;
        }
        else {
          newColorMark = currentMark.withThreshold(newThreshold);
        }
        break;

      default:
          throw new RuntimeException("Invalid columnIndex: " + columnIndex);
    }
    rows.set(rowIndex, newColorMark);
    // Sorting after the set means an edited row can move: with thresholds 50, 20, 10, changing the
    // 10 to 80 gives 80, 50, 20, so that row moves from index 2 to 0.
    sortRows();
    fireTableDataChanged();
  }

  public ColorMark getRow(int rowIndex) {
    return rows.get(rowIndex);
  }

  public void removeRow(int rowIndex) {
    rows.remove(rowIndex);
    fireTableDataChanged();
  }

  public void insertRow(int rowIndex, ColorMark mark) {
    rows.add(rowIndex, mark);
    // The insert position matters only until this sort, which moves the mark to the place set by
    // its threshold.
    sortRows();
    fireTableDataChanged();
  }

  public List<ColorMark> getRows() {
    // Guava's copyOf gives callers an immutable snapshot, so later edits to the model do not show
    // through it.
    return ImmutableList.copyOf(rows);
  }

  public void setRows(List<ColorMark> newRows) {
    rows.clear();
    rows.addAll(newRows);
    sortRows();
    fireTableDataChanged();
  }

  private void sortRows() {
    // Largest threshold is first
    Collections.sort(rows, (mark1, mark2) -> Doubles.compare(mark2.getThreshold(), mark1.getThreshold()));
  }

}
