/*
 * Swing table model over a list of ColorRule values, with three columns: label, color and rule.
 * Whichever rule sits last in the list is treated as the default row: its rule cell shows a
 * translated text instead of the rule and cannot be edited. Cell edits replace the row with a
 * modified copy and report just that cell. Inserting, removing or replacing the list reports the
 * whole table as changed. getRules hands out an immutable snapshot.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ColorRuleTableModel extends AbstractTableModel {
    /**
     * List order is row order. Inserting at index size() makes the new rule the default row and
     * turns the old last row into an ordinary one.
     */
    private final List<ColorRule> rules = new ArrayList<>();

    @Override
    public boolean isCellEditable(int row, int columnIndex) {
        // The last row is the "Default" row; its rule cell is not editable.
        boolean isDefaultRow = (row == rules.size() - 1);
        boolean isRuleColumn = (columnIndex == 2);
        return !(isDefaultRow && isRuleColumn);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Color.class;
            case 2:
                return String.class;
        }
        // Column indexes outside 0 to 2 fall back to Object.class.
        return Object.class;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return Translations.get("colorrules.label");
            case 1:
                return Translations.get("colorrules.colour");
            case 2:
                return Translations.get("colorrules.rule");
        }
        return "";
    }

    @Override
    public int getRowCount() {
        return rules.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // ArrayList.get throws IndexOutOfBoundsException for a row past the end of the list.
        ColorRule colorRule = this.rules.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return colorRule.getLabel();
            case 1:
                return colorRule.getColor();
            case 2:
                // Last row is the "Default" row; it doesn't have a rule.
                if (rowIndex == rules.size() - 1) {
                    return Translations.get("colorrules.defaults.default");
                } else {
                    return colorRule.getRule();
                }
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ColorRule colorRule;
        switch (columnIndex) {
            case 0:
                colorRule = rules.get(rowIndex).withLabel((String) aValue);
                break;
            case 1:
                colorRule = rules.get(rowIndex).withColor((Color) aValue);
                break;
            case 2:
                // withRule goes through the ColorRule constructor, which parses the new text. If
                // parsing throws, set below never runs and the old rule stays in place.
                colorRule = rules.get(rowIndex).withRule((String) aValue);
                break;
            default:
                // The casts above throw ClassCastException when the editor supplies a value of
                // another type.
                throw new RuntimeException("Invalid columnIndex: " + columnIndex);
        }
        this.rules.set(rowIndex, colorRule);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public ColorRule getRule(int rowIndex) {
        return rules.get(rowIndex);
    }

    public void removeRule(int rowIndex) {
        this.rules.remove(rowIndex);
        // A whole-table change is reported because removing a row shifts the index of every later
        // row.
        fireTableDataChanged();
    }

    public void insertRule(int rowIndex, ColorRule rule) {
        this.rules.add(rowIndex, rule);
        fireTableDataChanged();
    }

    public List<ColorRule> getRules() {
        // Callers get a copy, so they cannot change the model's list through it. Guava's copyOf
        // rejects null elements.
        return ImmutableList.copyOf(this.rules);
    }

    public void setRules(List<ColorRule> rules) {
        this.rules.clear();
        // The elements are copied into the model's own list, so later changes to the caller's list
        // do not reach the table.
        this.rules.addAll(rules);
        fireTableDataChanged();
    }
}
