/*
 * Mirrors a SourceListModel in a JTree inside a scroll pane: the root is hidden, its children are
 * group nodes, and their children are leaf item nodes. Each model change runs rebuild, which
 * remakes every node, expands every row and restores the selected item by identity. A custom
 * selection model keeps the selection on one item, and the selection listener hears of each
 * selected item except during a rebuild. Presses and releases that the platform treats as popup
 * triggers ask the provider for a menu matching what lies under the pointer.
 */
package com.evlador.ui.sourcelist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The sidebar: a tree of the model's groups, each always open, with their items beneath. Only
 * items can be selected; the selection listener hears of each newly selected item, whether the
 * user or the program selected it. Right-clicks ask the popup provider for a menu.
 */
public class SourceListView {

    /**
     * Tree, viewport and unselected cells share this colour, so the sidebar reads as one surface.
     */
    private static final Color BACKGROUND = new Color(0xE6, 0xEB, 0xF0);
    private static final Color GROUP_FOREGROUND = new Color(0x70, 0x7E, 0x8B);

    private final SourceListModel model;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final JTree tree = new JTree(treeModel);
    private final JScrollPane scrollPane = new JScrollPane(tree);
    private Consumer<SourceListItem> selectionListener;
    private SourceListPopupProvider popupProvider;
    /**
     * True while rebuild runs; selection changes then are not passed to the selection listener.
     */
    private boolean rebuilding;

    public SourceListView(SourceListModel model) {
        this.model = model;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        // Zero clicks to toggle, so clicking a group never collapses it.
        tree.setToggleClickCount(0);
        // Asks look and feels that read this property to draw no connecting lines.
        tree.putClientProperty("JTree.lineStyle", "None");
        // A height of zero lets the renderer size each row, so groups, with their larger top
        // padding, get taller rows than items.
        tree.setRowHeight(0);
        tree.setBackground(BACKGROUND);
        tree.setSelectionModel(new ItemSelectionModel());
        tree.setCellRenderer(new Renderer());
        // Runs for clicks and for select alike; the listener is not called for a null selection or
        // while rebuilding.
        tree.addTreeSelectionListener(e -> {
            SourceListItem item = getSelectedItem();
            if (!rebuilding && item != null && selectionListener != null) {
                selectionListener.accept(item);
            }
        });
        // Both press and release are checked because platforms differ in which of them is the
        // popup trigger.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getViewport().setBackground(BACKGROUND);
        // Registered before the first rebuild, so the view follows every later change while the
        // first rebuild shows what the model already holds.
        model.addChangeListener(this::rebuild);
        rebuild();
    }

    public JComponent getComponent() {
        return scrollPane;
    }

    public SourceListModel getModel() {
        return model;
    }

    /** Adds the group to the model, which shows it; a group already shown stays as it is. */
    public void addGroup(SourceListGroup group) {
        model.addGroup(group);
    }

    public void setSelectionListener(Consumer<SourceListItem> listener) {
        this.selectionListener = listener;
    }

    public void setPopupProvider(SourceListPopupProvider provider) {
        this.popupProvider = provider;
    }

    /**
     * Null when nothing is selected or the selected node does not hold an item.
     */
    public SourceListItem getSelectedItem() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return value instanceof SourceListItem ? (SourceListItem) value : null;
    }

    /** The item with this key, or null if no group has one. */
    public SourceListItem findItem(String key) {
        // Item keys must not be null, as equals is called on them; with duplicate keys, the first
        // item in model order is returned.
        for (SourceListGroup group : model.getGroups()) {
            for (SourceListItem item : group.getItems()) {
                if (item.getKey().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    public SourceListNode findNode(String key) {
        return findItem(key);
    }

    /** Selects the item, as a click on it would. */
    public void select(SourceListItem item) {
        // An item not shown in the tree, null included, is ignored and the selection stays as it
        // is.
        TreePath path = pathOf(item);
        if (path != null) {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    public void selectNode(SourceListNode node) {
        // Selection is by key, so the node passed need not be the item itself; a key that no item
        // has selects nothing.
        select(findItem(node.getKey()));
    }

    /** Redraws the items, whose titles or icons may have changed. */
    public void refresh() {
        treeModel.nodeChanged(root);
        tree.revalidate();
        tree.repaint();
    }

    public void refreshView() {
        refresh();
    }

    /**
     * Compares by identity against the nodes built by the last rebuild, so an equal but distinct
     * item is not found.
     */
    private TreePath pathOf(SourceListItem item) {
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) root.getChildAt(i);
            for (int j = 0; j < groupNode.getChildCount(); j++) {
                DefaultMutableTreeNode itemNode = (DefaultMutableTreeNode) groupNode.getChildAt(j);
                if (itemNode.getUserObject() == item) {
                    return new TreePath(itemNode.getPath());
                }
            }
        }
        return null;
    }

    /** Builds the tree anew from the model, keeping the selected item if it is still there. */
    private void rebuild() {
        // Read before the nodes are dropped, since the old path no longer leads to the item
        // afterwards.
        SourceListItem selected = getSelectedItem();
        // Set while the tree empties and refills, so the selection changes this causes do not
        // reach the listener; finally clears it even if the rebuild throws.
        rebuilding = true;
        try {
            root.removeAllChildren();
            for (SourceListGroup group : model.getGroups()) {
                DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
                for (SourceListItem item : group.getItems()) {
                    // false makes each item node a leaf that cannot hold children.
                    groupNode.add(new DefaultMutableTreeNode(item, false));
                }
                root.add(groupNode);
            }
            treeModel.reload();
            // getRowCount grows as each group opens, so the loop also reaches groups further down.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            TreePath path = selected == null ? null : pathOf(selected);
            if (path != null) {
                // Restores the selection to the same item in its new node, without telling the
                // listener.
                tree.setSelectionPath(path);
            }
        } finally {
            rebuilding = false;
        }
        // The selected item was removed: the selection moves nowhere, and listeners hear nothing.
    }

    private void showPopup(MouseEvent e) {
        // Returns at once for presses and releases that are not the platform's popup trigger, or
        // when no provider is set.
        if (!e.isPopupTrigger() || popupProvider == null) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        JPopupMenu menu;
        // Right-clicking empty space below the rows gives the default menu.
        if (path == null) {
            menu = popupProvider.getDefaultMenu();
        } else {
            Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (value instanceof SourceListItem) {
                menu = popupProvider.getItemMenu((SourceListItem) value);
            } else {
                // A node that does not hold an item holds a group, as rebuild makes only these two
                // kinds.
                menu = popupProvider.getGroupMenu((SourceListGroup) value);
            }
        }
        if (menu != null) {
            menu.show(tree, e.getX(), e.getY());
        }
    }

    /** Lets only item rows be selected, one at a time. */
    private static class ItemSelectionModel extends DefaultTreeSelectionModel {

        ItemSelectionModel() {
            setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }

        /**
         * Paths to group nodes are dropped; if none is left, including for a null or empty array,
         * the call is ignored, so clicking a group heading keeps the selected item.
         */
        @Override
        public void setSelectionPaths(TreePath[] paths) {
            List<TreePath> itemPaths = new ArrayList<>();
            if (paths != null) {
                for (TreePath path : paths) {
                    if (isItem(path)) {
                        itemPaths.add(path);
                    }
                }
            }
            if (!itemPaths.isEmpty()) {
                super.setSelectionPaths(itemPaths.toArray(new TreePath[0]));
            }
        }

        @Override
        public void addSelectionPaths(TreePath[] paths) {
            // Routes additions through the same filter, replacing rather than adding, as only one
            // item may be selected.
            setSelectionPaths(paths);
        }

        private static boolean isItem(TreePath path) {
            return path != null
                    && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof SourceListItem;
        }
    }

    /** Groups as small grey capitals, items with their icon. */
    private static class Renderer extends DefaultTreeCellRenderer {

        Renderer() {
            setBackgroundNonSelectionColor(BACKGROUND);
            setBorderSelectionColor(null);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            // The superclass sets the text, selection colours and a default icon first; the
            // branches below then override them for groups and items.
            JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (userObject instanceof SourceListGroup) {
                // Group titles are shown upper-cased, in bold and one point smaller than the tree
                // font.
                label.setText(((SourceListGroup) userObject).getTitle().toUpperCase());
                label.setFont(tree.getFont().deriveFont(Font.BOLD, tree.getFont().getSize2D() - 1f));
                label.setForeground(GROUP_FOREGROUND);
                label.setIcon(null);
                // More padding above than below sets each group apart from the items of the group
                // before it.
                label.setBorder(BorderFactory.createEmptyBorder(8, 4, 2, 0));
            } else if (userObject instanceof SourceListItem) {
                // Resets the font, since the one renderer label is reused for every row and may
                // still carry a group's bold font.
                label.setFont(tree.getFont());
                label.setIcon(((SourceListItem) userObject).getIcon());
                label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
            }
            return label;
        }
    }
}
