/*
 * Supplies cell values for a two-column swingx tree table by checking the type of each node's user
 * object. Header texts are looked up through Translations once, when each model instance is built.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.translations.Translations;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * Two-column tree table: category nodes show only their name, colour-scheme nodes show the
 * statistic and its colour mark.
 */
class StatisticsTreeTableModel extends DefaultTreeTableModel {

    /**
     * The array's length sets the column count, and its order must match the column indexes
     * handled in getValueAt.
     */
    private final String[] columnNames = {
            Translations.getText("colorrules.statistic"),
            Translations.getText("colorrules.colours")
    };

    public StatisticsTreeTableModel(DefaultMutableTreeTableNode root) {
        super(root);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int i) {
        // There is no bounds check, so an index outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return columnNames[i];
    }

    /**
     * Nodes holding any other user object show empty cells.
     */
    public Object getValueAt(Object o, int i) {
        // The cast assumes every node in the tree is a DefaultMutableTreeTableNode; any other node
        // type throws ClassCastException.
        DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) o;
        Object userObject = node.getUserObject();
        if (userObject instanceof StatisticCategory) {
            StatisticCategory statisticCategory = (StatisticCategory) userObject;
            switch (i) {
                case 0:
                    return statisticCategory.toString();
                default:
                    return null; // nothing to do
            }
        } else if (userObject instanceof ColorScheme) {
            ColorScheme colorScheme = (ColorScheme) userObject;
            switch (i) {
                case 0:
                    return colorScheme.getStatistic().getAbbreviationWithText();
                case 1:
                    // Column 1 gets the scheme's entries object itself, not text.
                    return colorScheme.getEntries();
                default:
                    return null; // nothing to do
            }
        } else {
            return null;
        }
    }
}
