/*
 * Builds the preferences screen: a navigation tree on the left and a CardLayout panel on the right
 * holding one card per preference page. Each selectable tree node carries a TreeNodeLabel whose
 * key equals the name its card was registered under in populateCards, and the selection listener
 * shows the card with that name. The constructor fills the cards, builds the tree, attaches the
 * listener and only then selects the first leaf, so the initial selection already shows its
 * matching card. selectHudGeneral and selectPendingNode let callers jump straight to the HUD
 * general or HUD layouts page.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.DatabasePreferencesPanel;
import com.ixmemex.evlador.gui.ErrorReportingPanel;
import com.ixmemex.evlador.gui.HandHistoryPreferencesPanel;
import com.ixmemex.evlador.gui.ActionsPreferencesPanel;
import com.ixmemex.evlador.gui.GeneralPreferencesPanel2;
import com.ixmemex.evlador.gui.LookAndFeelPreferencesPanel;
import com.ixmemex.evlador.gui.MonitorScalingPanel;
import com.ixmemex.evlador.gui.GeneralPreferencesPanel3;
import com.ixmemex.evlador.gui.SeatLayoutPanels;
import com.ixmemex.evlador.gui.SharkScopePreferencesPanel;
import com.ixmemex.evlador.util.Images;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.icon.EmptyIcon;

import com.ixmemex.evlador.gui.GeneralPreferencesPanel;
import com.ixmemex.evlador.gui.hud.HudSettingsPanel;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import org.jetbrains.annotations.NotNull;

public class PreferencesTreePanel {

    /**
     * Used by the cell renderer as both the background and the border colour of the selected row.
     */
    public static final Color ACCENT_COLOR = new Color(0.01f, 0.45f, 0.87f);
    /**
     * Shared by the tree and the unselected cells so that rows blend into the tree background.
     */
    public static final Color BACKGROUND_COLOR = new Color(0.94f, 0.94f, 0.95f);

    /**
     * Each key serves both as a card name in populateCards and as the routing key of a tree node;
     * CardLayout.show ignores a name with no matching card, so a key added on only one side leaves
     * the page unchanged when its node is selected.
     */
    private static final String HAND_HISTORY_FOLDERS_KEY = "HAND_HISTORY_FOLDERS";
    private static final String MONITORS_KEY = "MONITORS";
    private static final String CURRENCY_KEY = "CURRENCY";
    private static final String LANGUAGE_KEY = "LANGUAGE";
    private static final String LOOKANDFEEL_KEY = "LOOKANDFEEL";
    private static final String OTHER_KEY = "OTHER";
    private static final String POKERROOMS_KEY = "POKERROOMS";
    private static final String SHARKSCOPE_KEY = "SHARKSCOPE";
    private static final String IMPORT_EXPORT_KEY = "IMPORT_EXPORT";
    private static final String HUD_GENERAL_KEY = "HUD_GENERAL";
    private static final String HUD_LAYOUTS_KEY = "HUD_LAYOUTS";
    private static final String HUD_COLOURS_KEY = "HUD_COLOURS";
    private static final String HUD_ICONS_KEY = "HUD_ICONS";
    private static final String DATABASE_KEY = "DATABASE";
    private static final String STAT_REPORT_KEY = "STAT_REPORT";
    private static final String ERROR_REPORT_KEY = "ERROR_REPORT";

    private final JTree tree;
    private final CardLayout cardLayout = new CardLayout();
    /**
     * The listener must pass this same container to cardLayout.show, because CardLayout only
     * switches among cards of the container it is laying out.
     */
    private final JComponent cardPanel = new JPanel(cardLayout);
    private final JComponent rootPanel;
    /**
     * Assigned in createTreeModel, which the constructor calls, and kept so that selectHudGeneral
     * can build a path to it later.
     */
    private DefaultMutableTreeNode hudGeneralNode;
    /**
     * The HUD layouts node, set by createTreeModel like hudGeneralNode.
     */
    private DefaultMutableTreeNode pendingNode;

    public PreferencesTreePanel() {
        // Cards are added before the tree exists, so that the selection made below already has a
        // card to show.
        populateCards();
        tree = createTree(createTreeModel());
        // Attached before the default selection is set, so that setting it also switches the card.
        tree.addTreeSelectionListener(new TreeSelectionHandler());
        // getRowCount is re-read on each pass, and expanding a row adds its children as new rows,
        // so nested groups get expanded too: with the root hidden there are 12 top-level rows, and
        // expanding the HUD group at row 6 adds its 4 children, making 16.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        // getFirstLeaf walks depth first from the hidden root, which gives the hand history
        // folders node, the first node added in createTreeModel.
        DefaultMutableTreeNode defaultValue = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
        tree.setSelectionPath(new TreePath(defaultValue.getPath()));
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.LIGHT_GRAY));
        scrollPane.setMinimumSize(new Dimension(200, 200));
        JPanel panel = new JPanel(new BorderLayout());
        // A thin line across the top separates the whole panel from whatever sits above it.
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0.65f, 0.65f, 0.65f)));
        // In WEST the tree gets its preferred width, and the card panel in CENTER takes the
        // remaining space.
        panel.add(scrollPane, BorderLayout.WEST);
        panel.add(cardPanel, BorderLayout.CENTER);
        rootPanel = panel;
    }

    private JTree createTree(DefaultTreeModel treeModel) {
        // This changes a UIManager default rather than this tree alone, and it must run before the
        // JTree is created so that the tree's UI reads the value when it installs.
        UIManager.put("Tree.paintLines", Boolean.FALSE);
        JTree jTree = new JTree(treeModel);
        // The override calls super and returns this, so drawing is that of
        // DefaultTreeCellRenderer; the casts below configure its icons and colours.
        TreeCellRenderer cellRenderer = new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                return this;
            }

        };
        ((DefaultTreeCellRenderer) cellRenderer).setOpenIcon(Images.COLLAPSE_ICON);
        ((DefaultTreeCellRenderer) cellRenderer).setClosedIcon(Images.EXPAND_ICON);
        ((DefaultTreeCellRenderer) cellRenderer).setLeafIcon(new EmptyIcon(11, 16));
        jTree.setBackground(BACKGROUND_COLOR);
        ((DefaultTreeCellRenderer) cellRenderer).setBackgroundNonSelectionColor(BACKGROUND_COLOR);
        ((DefaultTreeCellRenderer) cellRenderer).setBackgroundSelectionColor(ACCENT_COLOR);
        ((DefaultTreeCellRenderer) cellRenderer).setBorderSelectionColor(ACCENT_COLOR);
        jTree.setCellRenderer(cellRenderer);
        jTree.setFont(Fonts.getStandardFont());
        jTree.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // A single click on a group row expands or collapses it.
        jTree.setToggleClickCount(1);
        jTree.setRowHeight(20);
        // Hiding the root keeps the placeholder "Root" label out of view and shows its children as
        // top-level rows.
        jTree.setRootVisible(false);
        // Single selection ensures that getSelectionPath in the listener refers to exactly one
        // node.
        jTree.getSelectionModel().setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        return jTree;
    }

    @NotNull
    private DefaultTreeModel createTreeModel() {
        // Read once while the tree is built, and only used to choose the title of the HUD group.
        boolean dashboardCredentialsPresent = AppSettings.SHARKSCOPE_AUTHENTICATED;

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(HAND_HISTORY_FOLDERS_KEY, Messages2.getMessage("preferences.general.handhistories"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(MONITORS_KEY, Messages2.getMessage("preferences.general.monitors"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(CURRENCY_KEY, Messages2.getMessage("preferences.general.currency"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(LANGUAGE_KEY, Messages2.getMessage("preferences.language"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(LOOKANDFEEL_KEY, Messages2.getMessage("preferences.lookandfeel"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(OTHER_KEY, Messages2.getMessage("preferences.general.other"))));
        // The group node holds a plain String rather than a TreeNodeLabel, so selecting the group
        // leaves the current card on screen.
        DefaultMutableTreeNode userInterfaceNode = new DefaultMutableTreeNode(Messages2.getMessage(dashboardCredentialsPresent ? "preferences.headupdisplay" : "preferences.headupdisplay.no.dashboard"));

        hudGeneralNode = new DefaultMutableTreeNode(new TreeNodeLabel(HUD_GENERAL_KEY, Messages2.getMessage("preferences.hud.general")));
        userInterfaceNode.add(hudGeneralNode);
        // Stored for selectPendingNode; the field's own doc comment describes this node as the HUD
        // layouts entry.
        pendingNode = new DefaultMutableTreeNode(new TreeNodeLabel(HUD_LAYOUTS_KEY, Messages2.getMessage("preferences.hud.layouts")));
        userInterfaceNode.add(pendingNode);
        userInterfaceNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(HUD_COLOURS_KEY, Messages2.getMessage("preferences.hud.colours"))));
        userInterfaceNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(HUD_ICONS_KEY, Messages2.getMessage("preferences.hud.icons"))));
        rootNode.add(userInterfaceNode);

        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(POKERROOMS_KEY, Messages2.getMessage("preferences.pokerrooms"))));
        // The label is a literal rather than a Messages2 lookup, so it stays the same in every
        // language.
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(SHARKSCOPE_KEY, "SharkScope")));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(IMPORT_EXPORT_KEY, Messages2.getMessage("preferences.general.importexport"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(DATABASE_KEY, Messages2.getMessage("preferences.database"))));
        rootNode.add(new DefaultMutableTreeNode(new TreeNodeLabel(ERROR_REPORT_KEY, Messages2.getMessage("preferences.error.reporting"))));
        return new DefaultTreeModel(rootNode);
    }

    /**
     * Each name passed to add must equal a key used in createTreeModel, because the tree finds a
     * card only through that key.
     */
    private void populateCards() {
        cardPanel.add(new HandHistoryPreferencesPanel().createContent(), HAND_HISTORY_FOLDERS_KEY);
        cardPanel.add(new MonitorScalingPanel().buildPanel(), MONITORS_KEY);
        cardPanel.add(new GeneralPreferencesPanel().createContentPane(), CURRENCY_KEY);
        cardPanel.add(new GeneralPreferencesPanel2().createPanel(), LANGUAGE_KEY);
        cardPanel.add(new LookAndFeelPreferencesPanel().createContent(), LOOKANDFEEL_KEY);
        cardPanel.add(new GeneralPreferencesPanel3().buildPanel(), OTHER_KEY);
        cardPanel.add(new SeatLayoutPanels().createSeatLayoutPane(), POKERROOMS_KEY);
        cardPanel.add(new SharkScopePreferencesPanel().createContent(), SHARKSCOPE_KEY);
        // One HudSettingsPanel instance supplies all four HUD cards, so those pages are built from
        // the same object.
        HudSettingsPanel hudSettingsPanel = new HudSettingsPanel();
        cardPanel.add(hudSettingsPanel.buildMainPanel(), HUD_GENERAL_KEY);
        cardPanel.add(hudSettingsPanel.createLayoutTab(), HUD_LAYOUTS_KEY);
        cardPanel.add(hudSettingsPanel.createAdvancedPanel(), HUD_COLOURS_KEY);
        cardPanel.add(hudSettingsPanel.createAnalysisPanel(), HUD_ICONS_KEY);
        cardPanel.add(new ActionsPreferencesPanel().createPanel(), IMPORT_EXPORT_KEY);
        cardPanel.add(new DatabasePreferencesPanel().buildPanel(), DATABASE_KEY);
        cardPanel.add(new ErrorReportingPanel().createPanel(), ERROR_REPORT_KEY);
    }

    public JComponent getComponent() {
        return rootPanel;
    }

    public void selectHudGeneral() {
        // Setting the path fires the selection listener, which shows the HUD general card; if that
        // node is already selected no event is fired and the card stays as it is.
        tree.setSelectionPath(new TreePath(hudGeneralNode.getPath()));
    }

    public void selectPendingNode() {
        tree.setSelectionPath(new TreePath(pendingNode.getPath()));
    }

    /**
     * Pairs a routing key with a display label; the default tree renderer shows a node by calling
     * toString on its user object, so only the label appears on screen.
     */
    private static class TreeNodeLabel {

        private final String key;
        private final String label;

        public TreeNodeLabel(String key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

    }

    /**
     * Maps each tree selection to the card registered under the selected node's key.
     */
    private class TreeSelectionHandler implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath selectionPath = tree.getSelectionPath();
            // The selection path is null when the selection is cleared, and the card then stays as
            // it was.
            if (selectionPath == null) return;
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            Object userObject = selectedNode.getUserObject();
            // show the card registered under the selected node's key
            if (userObject instanceof TreeNodeLabel key) {
                cardLayout.show(cardPanel, key.key);
            }
        }

    }

}
