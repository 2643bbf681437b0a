/*
 * Table model over a mutable list of ColorRule with three columns: label, colour and rule
 * expression. The last row is treated as the default: its rule cell shows a localized default text
 * and cannot be edited. Edits replace the row with a copy made by the matching with* method.
 * insertRule, removeRule and setRules fire a full data change.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ColorRuleTableModel extends AbstractTableModel {

    private final List<ColorRule> rules = new ArrayList<>();

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // With three rules, only row 2 column 2 is read-only. With an empty list, size - 1 is -1,
        // so every cell counts as editable.
        return rowIndex != rules.size() - 1 || columnIndex != 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return Color.class;
            case 2:
                return String.class;
            default:
                return Object.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case 0 -> Messages2.getMessage("colorrules.label");
            case 1 -> Messages2.getMessage("colorrules.colour");
            case 2 -> Messages2.getMessage("colorrules.rule");
            default -> "";
        };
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
        ColorRule colorRule = rules.get(rowIndex);
        return switch (columnIndex) {
            case 0 -> colorRule.getLabel();
            case 1 -> colorRule.getColor();
            // The last row shows the localized default text instead of its stored rule.
            case 2 -> rowIndex == rules.size() - 1
                    ? Messages2.getMessage("colorrules.defaults.default")
                    : colorRule.getRule();
            default -> null;
        };
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ColorRule colorRule;
        switch (columnIndex) {
            // If building the new ColorRule throws, for example while parsing the rule, the row is
            // left unchanged and no event fires.
            case 0 -> colorRule = rules.get(rowIndex).withLabel((String) aValue);
            case 1 -> colorRule = rules.get(rowIndex).withColor((Color) aValue);
            case 2 -> colorRule = rules.get(rowIndex).withRule((String) aValue);
            default ->
                    throw new RuntimeException("Invalid columnIndex: " + columnIndex);
        }
        rules.set(rowIndex, colorRule);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public ColorRule getRule(int index) {
        return rules.get(index);
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    public void insertRule(int index, ColorRule colorRule) {
        rules.add(index, colorRule);
        fireTableDataChanged();
    }

    /**
     * Returns a copy so callers cannot change the model's list. ImmutableList.copyOf rejects null
     * elements.
     */
    public List<ColorRule> getRules() {
        return ImmutableList.copyOf(rules);
    }

    /**
     * Copies the given rules in, so later changes to the argument do not affect the model.
     */
    public void setRules(List<ColorRule> rules) {
        this.rules.clear();
        this.rules.addAll(rules);
        fireTableDataChanged();
    }
}
