/*
 * Builds the preferences view: a left-hand tree of page names next to a card panel that shows one
 * settings page at a time. The constructor first fills the card panel with each page under a
 * string key. It then builds the tree, whose leaf nodes carry the same keys, so selecting a leaf
 * switches the card layout to the matching page. The HUD settings panel supplies four of the pages
 * and is kept in a static field so code outside the dialog can reach it. Callers take the finished
 * component from getView and can jump to some pages through the select methods.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.ActionsPreferencesPanel;
import com.ixmemex.evlador.gui.DatabasePreferencesPanel;
import com.ixmemex.evlador.gui.ErrorReportingPanel;
import com.ixmemex.evlador.gui.FormContainerPanel;
import com.ixmemex.evlador.gui.FontPreferencesPanel;
import com.ixmemex.evlador.gui.GeneralPreferencesPanel;
import com.ixmemex.evlador.gui.GeneralPreferencesPanel2;
import com.ixmemex.evlador.gui.GeneralPreferencesPanel3;
import com.ixmemex.evlador.gui.HandHistoryPreferencesPanel;
import com.ixmemex.evlador.gui.HandVerificationPreferencesPanel;
import com.ixmemex.evlador.gui.hud.HudSettingsPanel;
import com.ixmemex.evlador.gui.MonitorScalingPanel;
import com.ixmemex.evlador.gui.SeatLayoutPanels;
import com.ixmemex.evlador.gui.SharkScopePreferencesPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;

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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.icon.EmptyIcon;
import org.jetbrains.annotations.NotNull;

public class PreferencesDialog {

    /**
     * Float RGB components, each in the 0 to 1 range, used for the tree's selected row background
     * and its selection border.
     */
    public static final Color SELECTION_COLOR = new Color(0.01f, 0.45f, 0.87f);
    /**
     * Used both for the tree itself and for unselected cell backgrounds, so rows blend into the
     * tree.
     */
    public static final Color BACKGROUND_COLOR = new Color(0.94f, 0.94f, 0.95f);

    /**
     * Card names: each key registers a page in cardPanel and also tags the tree node for that
     * page. A key used in the tree must also be added in createPages, because CardLayout.show does
     * nothing for an unknown name and the previous page would stay on screen.
     */
    private static final String PAGE_HAND_HISTORY_FOLDERS = "HAND_HISTORY_FOLDERS";
    private static final String PAGE_MONITORS = "MONITORS";
    private static final String PAGE_CURRENCY = "CURRENCY";
    private static final String PAGE_LANGUAGE = "LANGUAGE";
    private static final String PAGE_LOOK_AND_FEEL = "LOOKANDFEEL";
    private static final String PAGE_OTHER = "OTHER";
    private static final String PAGE_POKER_ROOMS = "POKERROOMS";
    private static final String PAGE_SHARK_SCOPE = "SHARKSCOPE";
    private static final String PAGE_IMPORT_EXPORT = "IMPORT_EXPORT";
    private static final String PAGE_HUD_GENERAL = "HUD_GENERAL";
    private static final String PAGE_HUD_LAYOUTS = "HUD_LAYOUTS";
    private static final String PAGE_HUD_COLOURS = "HUD_COLOURS";
    private static final String PAGE_HUD_ICONS = "HUD_ICONS";
    private static final String PAGE_HUD_CUSTOM_FORMULAS = "HUD_CUSTOM_FORMULAS";
    private static final String PAGE_DATABASE = "DATABASE";
    private static final String PAGE_HAND_VERIFICATION = "HAND_VERIFICATION";
    private static final String PAGE_STAT_REPORT = "STAT_REPORT";
    private static final String PAGE_ERROR_REPORT = "ERROR_REPORT";

    /**
     * Kept as its own field because show must be called on the layout object together with the
     * exact panel it manages.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JComponent cardPanel = new JPanel(cardLayout);

    private final JComponent view;
    private final JTree tree;

    /**
     * Held so the select methods can build a path to these nodes. They are set by createTreeModel
     * during construction; customFormulasNode stays null when the custom formulas page is left
     * out.
     */
    private DefaultMutableTreeNode hudGeneralNode;
    private DefaultMutableTreeNode hudLayoutsNode;
    private DefaultMutableTreeNode languageNode;
    private DefaultMutableTreeNode customFormulasNode;

    /**
     * Static, so each newly built dialog replaces it; getHudPreferences returns the panel of the
     * most recently built dialog, or null before any dialog exists.
     */
    private static HudSettingsPanel hudPreferences;

    public PreferencesDialog() {
        // Pages must exist before the tree is built, because the first selection below fires the
        // listener, which calls show on the card panel.
        createPages();
        tree = createTree(createTreeModel());
        // The listener is attached before the first selection, so the first page is shown without
        // a separate show call.
        tree.addTreeSelectionListener(new PageSelectionListener());
        // getRowCount grows as rows expand. With the root hidden, expanding the HUD group inserts
        // its children as new rows, so the loop reaches them too.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The first leaf is the hand history folders node, the first child added in
        // createTreeModel; group nodes such as the HUD node are not leaves.
        DefaultMutableTreeNode firstLeaf = rootNode.getFirstLeaf();
        tree.setSelectionPath(new TreePath(firstLeaf.getPath()));

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.LIGHT_GRAY));
        scrollPane.setMinimumSize(new Dimension(200, 200));
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0.65f, 0.65f, 0.65f)));
        jPanel.add(scrollPane, BorderLayout.WEST);
        jPanel.add(cardPanel, BorderLayout.CENTER);

        view = jPanel;
    }

    public static HudSettingsPanel getHudPreferences() {
        return hudPreferences;
    }

    private JTree createTree(DefaultTreeModel model) {
        // UIManager defaults are global, so this hides connecting lines for this tree and for any
        // tree created later in the application. It must run before new JTree so the tree's UI
        // reads the value.
        UIManager.put("Tree.paintLines", Boolean.FALSE);
        JTree tree = new JTree(model);
        // Defers to the default rendering and returns the renderer itself, so the colours and
        // icons set below apply to every row.
        DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                return this;
            }
        };
        // Groups show the collapse icon when open and the expand icon when closed. Leaves get a
        // blank 11 by 16 icon, so they show no image but still reserve that space.
        defaultTreeCellRenderer.setOpenIcon(Icons.collapseIcon);
        defaultTreeCellRenderer.setClosedIcon(Icons.expandIcon);
        defaultTreeCellRenderer.setLeafIcon(new EmptyIcon(11, 16));
        tree.setBackground(BACKGROUND_COLOR);
        defaultTreeCellRenderer.setBackgroundNonSelectionColor(BACKGROUND_COLOR);
        defaultTreeCellRenderer.setBackgroundSelectionColor(SELECTION_COLOR);
        defaultTreeCellRenderer.setBorderSelectionColor(SELECTION_COLOR);
        tree.setCellRenderer(defaultTreeCellRenderer);
        tree.setFont(FontUtils.getNormalLabelFont());
        tree.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // A single click expands or collapses a group, instead of the usual double click.
        tree.setToggleClickCount(1);
        tree.setRowHeight(20);
        // The String root is hidden, so the top-level pages and the HUD group appear as the first
        // rows.
        tree.setRootVisible(false);
        // Only one node can be selected, matching the card panel, which shows a single page.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        return tree;
    }

    @NotNull private DefaultTreeModel createTreeModel() {
        // The tree is built in display order. Leaves hold a PreferenceItem whose key names a card;
        // the root and the HUD group hold plain strings, which the selection listener ignores.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");

        DefaultMutableTreeNode handHistoryFoldersNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HAND_HISTORY_FOLDERS, Translations.translate("preferences.general.handhistories")));
        rootNode.add(handHistoryFoldersNode);

        DefaultMutableTreeNode monitorsNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_MONITORS, Translations.translate("preferences.general.monitors")));
        rootNode.add(monitorsNode);

        DefaultMutableTreeNode currencyNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_CURRENCY, Translations.translate("preferences.general.currency")));
        rootNode.add(currencyNode);

        languageNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_LANGUAGE, Translations.translate("preferences.language")));
        rootNode.add(languageNode);

        DefaultMutableTreeNode lookAndFeelNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_LOOK_AND_FEEL, Translations.translate("preferences.lookandfeel")));
        rootNode.add(lookAndFeelNode);

        DefaultMutableTreeNode otherGeneralNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_OTHER, Translations.translate("preferences.general.other")));
        rootNode.add(otherGeneralNode);

        // This group node's user object is a translated String, so selecting it leaves the current
        // page showing.
        DefaultMutableTreeNode hudNode = new DefaultMutableTreeNode(Translations.translate("preferences.headupdisplay"));
        hudGeneralNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HUD_GENERAL, Translations.translate("preferences.hud.general")));
        hudNode.add(hudGeneralNode);
        hudLayoutsNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HUD_LAYOUTS, Translations.translate("preferences.hud.layouts")));
        hudNode.add(hudLayoutsNode);
        DefaultMutableTreeNode hudColoursNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HUD_COLOURS, Translations.translate("preferences.hud.colours")));
        hudNode.add(hudColoursNode);
        DefaultMutableTreeNode hudIconsNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HUD_ICONS, Translations.translate("preferences.hud.icons")));
        hudNode.add(hudIconsNode);
        // This check must match the one in createPages, so the node exists only when its card
        // does. Example: custom formulas enabled and neither disabled nor locked gives
        // allowCustomFormulas true, so the node is added even with both scope flags false. If
        // locked and both scope flags are false, the node is left out.
        boolean sharkScopeEnabled = AppConstants.FORCE_SHARK_SCOPE || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
        boolean allowCustomFormulas = !AppConstants.CUSTOM_FORMULAS_DISABLED && !AppConstants.CUSTOM_FORMULAS_LOCKED;
        if (Preferences.getBoolean(UserDefaults.CUSTOM_FORMULAS_ENABLED) && (sharkScopeEnabled || allowCustomFormulas)) {
            customFormulasNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HUD_CUSTOM_FORMULAS, Translations.translate("preferences.hud.custom.formulas")));
            hudNode.add(customFormulasNode);
        }
        rootNode.add(hudNode);


        DefaultMutableTreeNode pokerRoomsNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_POKER_ROOMS, Translations.translate("preferences.pokerrooms")));
        rootNode.add(pokerRoomsNode);

        // The label is a fixed string rather than a translated key.
        DefaultMutableTreeNode sharkScopeNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_SHARK_SCOPE, "SharkScope"));
        rootNode.add(sharkScopeNode);

        DefaultMutableTreeNode importExportNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_IMPORT_EXPORT, Translations.translate("preferences.general.importexport")));
        rootNode.add(importExportNode);

        DefaultMutableTreeNode dbNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_DATABASE, Translations.translate("preferences.database")));
        rootNode.add(dbNode);

        DefaultMutableTreeNode handVerificationNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_HAND_VERIFICATION, Translations.translate("preferences.handverification")));
        rootNode.add(handVerificationNode);

        DefaultMutableTreeNode errorReportingNode = new DefaultMutableTreeNode(new PreferenceItem(PAGE_ERROR_REPORT, Translations.translate("preferences.error.reporting")));
        rootNode.add(errorReportingNode);


        return new DefaultTreeModel(rootNode);
    }

    /**
     * Registers each page component in cardPanel under its key. The order here does not affect the
     * tree, which sets the display order itself.
     */
    private void createPages() {
        HandHistoryPreferencesPanel handHistoryFolders = new HandHistoryPreferencesPanel();
        cardPanel.add(handHistoryFolders.createContent(), PAGE_HAND_HISTORY_FOLDERS);

        MonitorScalingPanel monitorScalingPanel = new MonitorScalingPanel();
        cardPanel.add(monitorScalingPanel.buildPanel(), PAGE_MONITORS);

        GeneralPreferencesPanel generalPreferences = new GeneralPreferencesPanel();
        cardPanel.add(generalPreferences.createContentPane(), PAGE_CURRENCY);

        GeneralPreferencesPanel2 generalPreferences2 = new GeneralPreferencesPanel2();
        cardPanel.add(generalPreferences2.createPanel(), PAGE_LANGUAGE);

        FontPreferencesPanel lookAndFeelPreferences = new FontPreferencesPanel();
        cardPanel.add(lookAndFeelPreferences.buildPanel(), PAGE_LOOK_AND_FEEL);

        GeneralPreferencesPanel3 generalPreferences3 = new GeneralPreferencesPanel3();
        cardPanel.add(generalPreferences3.buildPanel(), PAGE_OTHER);

        SeatLayoutPanels pokerRoomsPanel = new SeatLayoutPanels();
        cardPanel.add(pokerRoomsPanel.createSeatLayoutPane(), PAGE_POKER_ROOMS);

        SharkScopePreferencesPanel sharkScopePanel = new SharkScopePreferencesPanel();
        cardPanel.add(sharkScopePanel.createContent(), PAGE_SHARK_SCOPE);

        // One HudSettingsPanel builds four separate pages, and the instance is stored in the
        // static field read by getHudPreferences.
        hudPreferences = new HudSettingsPanel();
        cardPanel.add(hudPreferences.buildMainPanel(), PAGE_HUD_GENERAL);
        cardPanel.add(hudPreferences.createLayoutTab(), PAGE_HUD_LAYOUTS);
        cardPanel.add(hudPreferences.createAdvancedPanel(), PAGE_HUD_COLOURS);
        cardPanel.add(hudPreferences.createAnalysisPanel(), PAGE_HUD_ICONS);

        ActionsPreferencesPanel actionsPreferencesPanel = new ActionsPreferencesPanel();
        cardPanel.add(actionsPreferencesPanel.createPanel(), PAGE_IMPORT_EXPORT);

        cardPanel.add(new DatabasePreferencesPanel().buildPanel(), PAGE_DATABASE);

        cardPanel.add(new HandVerificationPreferencesPanel().createPanel(), PAGE_HAND_VERIFICATION);

        // Same condition as in createTreeModel. When it is false, no card is registered under the
        // custom formulas key and no tree node points to it.
        boolean sharkScopeEnabled = AppConstants.FORCE_SHARK_SCOPE || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
        boolean allowCustomFormulas = !AppConstants.CUSTOM_FORMULAS_DISABLED && !AppConstants.CUSTOM_FORMULAS_LOCKED;
        if (Preferences.getBoolean(UserDefaults.CUSTOM_FORMULAS_ENABLED) && (sharkScopeEnabled || allowCustomFormulas)) {
            FormContainerPanel formContainerPanel = new FormContainerPanel();
            cardPanel.add(formContainerPanel.buildView(), PAGE_HUD_CUSTOM_FORMULAS);
        }

        cardPanel.add(new ErrorReportingPanel().createPanel(), PAGE_ERROR_REPORT);
    }

    /**
     * Pairs a card key with its display label. toString returns the label because JTree shows a
     * node by calling toString on its user object.
     */
    private static class PreferenceItem {
        private final String key;
        private final String label;

        public PreferenceItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public JComponent getView() {
        return view;
    }

    /**
     * Shows the card whose key is carried by the selected node.
     */
    private class PageSelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = tree.getSelectionPath();
            // The path is null when the selection is cleared, and then there is no page to show.
            if (path == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object userObject = node.getUserObject();
            // Only page leaves carry a PreferenceItem. Group and root nodes fail this test, so the
            // current card stays visible.
            if (userObject instanceof PreferenceItem preferenceItem) {
                String pageName = preferenceItem.key;
                cardLayout.show(cardPanel, pageName);
            }
        }
    }

    /**
     * Selecting the node fires PageSelectionListener, which shows the matching card. The node
     * field is set during construction, so this works on any built dialog.
     */
    public void selectHudGeneral(){
        tree.setSelectionPath(new TreePath(hudGeneralNode.getPath()));
    }

    public void selectHudLayouts(){
        tree.setSelectionPath(new TreePath(hudLayoutsNode.getPath()));
    }

    public void selectLanguage(){
        tree.setSelectionPath(new TreePath(languageNode.getPath()));
    }

    /**
     * customFormulasNode is null when the page was left out of the tree; in that case nothing is
     * selected and the current page stays.
     */
    public void selectCustomFormulas(){
        if(customFormulasNode!=null){
            tree.setSelectionPath(new TreePath(customFormulasNode.getPath()));
        }
    }
}
