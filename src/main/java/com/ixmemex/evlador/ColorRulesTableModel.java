/*
 * Backs a two-column Swing table of color rules, color in column 0 and threshold in column 1, held
 * in one list. Every edit, insertion or replacement re-sorts the list by threshold, highest first,
 * and then fires a full data-changed event, so a rule's row can move after it is edited. getRules
 * hands out an immutable copy, so callers cannot change the model's list through it.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Doubles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ColorRulesTableModel extends AbstractTableModel {

    /**
     * Kept sorted by descending threshold after every change except removal, which does not
     * disturb the order.
     */
    private final List<ColorMark> rules = new ArrayList<>();

    @Override
    public int getRowCount() {
        return rules.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is editable, so both the color and the threshold can be changed in place.
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        var rule = rules.get(rowIndex);
        return switch (columnIndex) {
            case 0 -> rule.getColor();
            case 1 -> rule.getThreshold();
            default -> null;
        };
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return switch (columnIndex) {
            case 0 -> Color.class;
            case 1 -> Double.class;
            default -> Object.class;
        };
    }

    @Override
    public String getColumnName(int columnIndex) {
        return switch (columnIndex) {
            case 0 -> Translations.translate("colorrules.colour");
            case 1 -> Translations.translate("colorrules.threshold");
            default -> "";
        };
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ColorMark colorMark;
        switch (columnIndex) {
            case 0:
                colorMark = rules.get(rowIndex).withColor((Color) aValue);
                break;
            case 1:
                // A cleared cell comes in as null and is stored as a threshold of 0.0.
                double threshold = aValue == null
                        ? 0.00
                        : (Double) aValue;
                var currRule = rules.get(rowIndex);

                // implausibly low thresholds leave the rule unchanged
                if (threshold < -1E06) {
                    colorMark = currRule;
                } else {
                    // For example, rows with thresholds 10, 5 and 2, where the 2 is edited to 7,
                    // end up sorted as 10, 7, 5, so the edited rule moves from row 2 to row 1.
                    colorMark = currRule.withThreshold(threshold);
                }
                break;
            default:
                throw new RuntimeException("Invalid columnIndex: " + columnIndex);
        }
        rules.set(rowIndex, colorMark);
        sortRules();
        fireTableDataChanged();
    }

    public ColorMark getRule(int index) {
        return this.rules.get(index);
    }

    public void removeRule(int rowIndex) {
        rules.remove(rowIndex);
        fireTableDataChanged();
    }

    public void addRule(int rowIndex, ColorMark newRule) {
        // The index only places the rule before sorting; its final row depends on its threshold.
        rules.add(rowIndex, newRule);
        sortRules();
        fireTableDataChanged();
    }

    public List<ColorMark> getRules() {
        // A Guava immutable copy, so later edits to the model do not show up in lists already
        // returned.
        return ImmutableList.copyOf(rules);
    }

    public void setRules(List<ColorMark> newRules) {
        rules.clear();
        rules.addAll(newRules);
        sortRules();
        fireTableDataChanged();
    }

    private void sortRules() {
        // The arguments are compared as o2 then o1, which sorts in descending order, e.g.
        // thresholds 2, 10, 5 become 10, 5, 2.
        Collections.sort(rules, (o1, o2) -> Doubles.compare(o2.getThreshold(), o1.getThreshold()));
    }
}
