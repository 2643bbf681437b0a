/*
 * Adapts a tree of DefaultMutableTreeTableNode objects into a two-column tree table, choosing each
 * cell from the type of the node's user object. Column 0 holds a text label and column 1 the
 * statistics of a StatisticSet node. Category nodes, and user objects of any other type, yield
 * null for column 1.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.translations.Messages2;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

class ColorRulesTreeTableModel extends DefaultTreeTableModel {

    /**
     * The header texts are looked up once, when the model is built, and the array's length is the
     * column count.
     */
    private final String[] columnNames = new String[] {
            Messages2.getMessage("colorrules.statistic"),
            Messages2.getMessage("colorrules.colours")
    };

    public ColorRulesTreeTableModel(DefaultMutableTreeTableNode root) {
        super(root);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * The cast assumes every node handed in is a DefaultMutableTreeTableNode; any other node type
     * throws ClassCastException.
     */
    public Object getValueAt(Object object, int column) {
        Object userObject = ((DefaultMutableTreeTableNode) object).getUserObject();
        if (userObject instanceof StatisticCategory category) {
            switch (column) {
                case 0:
                    return category.toString();
                // Category rows carry no value in the second column: this case falls through to
                // default, leaves the switch and reaches the final null.
                case 1:
                default:
            }
        } else if (userObject instanceof StatisticSet set) {
            switch (column) {
                case 0:
                    return set.getStatistic().getAbbreviationWithText();
                case 1:
                    return set.getStatistics();
                default:
            }
        }
        // Also reached for out-of-range columns and for user objects that are neither categories
        // nor statistic sets.
        return null;
    }

}
