/*
 * Table model that keeps an in-memory list of StatisticSet rules in two columns: a label made from
 * the statistic's abbreviation and text, and the rule's list of colour marks. Writes replace the
 * row's StatisticSet with a new one built through withStatistic or withStatistics, instead of
 * changing it in place. Bulk methods change the list and fire a full data-changed event.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ColorRulesTableModel extends AbstractTableModel {

    /**
     * Owned by the model: setRules copies entries in, and getRules hands out an immutable copy, so
     * outside lists never share this one.
     */
    private final List<StatisticSet> rules = new ArrayList<StatisticSet>();

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Messages2.getMessage("colorrules.statistic");
            case 1:
                return Messages2.getMessage("colorrules.colours");
            default:
                return "";
        }
    }

    @Override
    public int getRowCount() {
        return rules.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        StatisticSet statisticSet = rules.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // The value shown in column 0 is built text such as "abbreviation: text", but
                // setValueAt for that column expects a HUDStatistic, not this string.
                return statisticSet.getStatistic().getAbbreviation() + ": " + statisticSet.getStatistic().getText();
            case 1:
                return statisticSet.getStatistics();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object data, int rowIndex, int columnIndex) {
        StatisticSet newRule;
        switch (columnIndex) {
            case 0:
                // A value that is not a HUDStatistic, or in column 1 not a List, fails with
                // ClassCastException before the row is changed.
                HUDStatistic statistic = (HUDStatistic) data;
                newRule = rules.get(rowIndex).withStatistic(statistic);
                break;
            case 1:
                //noinspection unchecked
                List<ColorMark> colorMarks = (List<ColorMark>) data;
                newRule = rules.get(rowIndex).withStatistics(colorMarks);
                break;
            default:
                // Any column other than 0 or 1 throws, while getValueAt returns null for the same
                // index.
                throw new RuntimeException("Invalid columnIndex: " + columnIndex);
        }
        rules.set(rowIndex, newRule);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public StatisticSet getRule(int index) {
        return rules.get(index);
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    public void insertRule(int index, StatisticSet rule) {
        rules.add(index, rule);
        fireTableDataChanged();
    }

    public List<StatisticSet> getRules() {
        return ImmutableList.copyOf(rules);
    }

    /**
     * Clears first and then copies, so the model holds exactly the given rules in the given order;
     * passing the list returned by getRules works because it is a separate copy.
     */
    public void setRules(List<StatisticSet> rules) {
        this.rules.clear();
        this.rules.addAll(rules);
        fireTableDataChanged();
    }

    public void replaceRule(final int row, final StatisticSet newRule) {
        rules.set(row, newRule);
        fireTableDataChanged();
    }
}
