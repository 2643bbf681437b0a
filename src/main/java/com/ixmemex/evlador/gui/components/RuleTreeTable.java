/*
 * Shows a TreeTableModel with the root hidden and expand handles on the top rows, using
 * ColorRuleCellRenderer for model column 1. Expansion is saved as a set of user objects and
 * restored by matching them row by row. Selection is restored by a depth-first search of the model
 * from the root, expanding the parent of the found node. Nodes that are not TreeTableNode stand
 * for themselves, so plain model nodes also work as keys.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.preferences.ColorRuleCellRenderer;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Tree table of the colour rules: category rows with one child row per rule. The second column
 * holds a rule's colour marks and is drawn as a row of coloured dots. Expansion and selection are
 * kept by user object, so they survive a model rebuilt from the saved rules.
 */
public class RuleTreeTable extends JXTreeTable {

    /**
     * One renderer instance serves every cell of the rules column.
     */
    private final TableCellRenderer rulesRenderer = new ColorRuleCellRenderer();

    public RuleTreeTable(TreeTableModel model) {
        super(model);
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Converted to the model index so the dots stay with their column after the user reorders
        // columns.
        if (convertColumnIndexToModel(column) == 1) {
            return rulesRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * The user objects of the expanded rows.
     */
    public Set<Object> saveExpansionState() {
        // Only visible rows are checked, so an expanded row inside a collapsed parent is not
        // saved.
        Set<Object> keys = new HashSet<Object>();
        for (int row = 0; row < getRowCount(); row++) {
            TreePath path = getPathForRow(row);
            if (path != null && isExpanded(path)) {
                // Keys rely on the user objects' equals and hashCode, so objects in a rebuilt
                // model must be equal to the old ones.
                keys.add(userObject(path.getLastPathComponent()));
            }
        }
        return keys;
    }

    /**
     * Expands the rows whose user objects are in {@code keys}. Rows are counted again on each
     * pass, because expanding a row adds its children below it.
     */
    public void restoreExpansionState(Set<?> keys) {
        // Example: expanding row 0 with three children moves old row 1 to row 4; the loop then
        // visits the children at rows 1 to 3 and can expand them too, so nested expansions come
        // back in one pass.
        for (int row = 0; row < getRowCount(); row++) {
            TreePath path = getPathForRow(row);
            if (path != null && keys.contains(userObject(path.getLastPathComponent()))) {
                expandRow(row);
            }
        }
    }

    /**
     * Selects, and scrolls to, the row holding {@code userObject}, expanding its parent first.
     * Nothing changes when no row holds it.
     */
    public void selectUserObject(Object userObject) {
        Object root = getTreeTableModel().getRoot();
        // With no root the search is skipped and the table stays as it is.
        TreePath path = root == null ? null : findPath(new TreePath(root), userObject);
        if (path == null) {
            return;
        }
        if (path.getParentPath() != null) {
            expandPath(path.getParentPath());
        }
        // A negative row means the path is not shown; then nothing is selected.
        int row = getRowForPath(path);
        if (row >= 0) {
            getSelectionModel().setSelectionInterval(row, row);
            // Column 0 is used only for the row's vertical position; true includes the cell
            // spacing.
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    private TreePath findPath(TreePath path, Object userObject) {
        Object node = path.getLastPathComponent();
        // userObject must not be null, since equals is called on it.
        if (userObject.equals(userObject(node))) {
            return path;
        }
        // Children are searched in model order, so when a user object appears twice the first in
        // depth-first order wins.
        for (int i = 0; i < getTreeTableModel().getChildCount(node); i++) {
            TreePath found = findPath(path.pathByAddingChild(getTreeTableModel().getChild(node, i)), userObject);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object userObject(Object node) {
        // Plain nodes act as their own key.
        return node instanceof TreeTableNode ? ((TreeTableNode) node).getUserObject() : node;
    }
}
