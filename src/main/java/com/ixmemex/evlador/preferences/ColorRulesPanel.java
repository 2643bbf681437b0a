/*
 * Builds the preferences panel for colour rules that apply to one statistic each: a threshold
 * spinner, a tree table of rules grouped by statistic category, and a button bar with add, remove,
 * edit, expand-all, collapse-all and restore. The rules saved in ColorRuleSettings are the source
 * of truth. Every change reads the current list, saves a changed copy, and then calls refreshTree
 * to rebuild the tree model from what was saved. The constructor creates the table, and
 * createPanel creates the spinner, so createPanel has to run before restoreDefaults. Selection
 * changes enable or disable the remove and edit actions.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.StatisticColorsDialog;
import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.StatisticMenuBuilder;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.components.RuleTreeTable;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jetbrains.annotations.NotNull;

public class ColorRulesPanel {
    /**
     * Created once in the constructor; refreshTree swaps only its model, so listeners and key
     * bindings added to it stay in place.
     */
    private final RuleTreeTable ruleTable;

    /**
     * Null until createPanel runs.
     */
    private JSpinner thresholdSpinner;
    /**
     * Supplied from outside through setRestoreAction and read only when the restore button is
     * clicked and confirmed.
     */
    private Action restoreAction;

    public static final int DEFAULT_THRESHOLD = 25;
    /**
     * The spinner's allowed range is MIN_THRESHOLD to MAX_THRESHOLD; createThresholdSpinner clamps
     * the saved value into it.
     */
    public static final int MIN_THRESHOLD = -1000000;
    public static final int MAX_THRESHOLD = 200;

    public ColorRulesPanel() {
        DefaultMutableTreeTableNode root = createTreeRoot();
        ColorRulesTreeTableModel model = new ColorRulesTreeTableModel(root);
        ruleTable = new RuleTreeTable(model);

        ruleTable.addMouseListener(new RuleRowClickListener());
    }

    /**
     * Walks HUDStatistic in declaration order and keeps only statistics whose scale is NONE or
     * TIMESTAMP, returning them as an immutable list.
     */
    public static ImmutableList<HUDStatistic> getAvailableStatistics() {
        List<HUDStatistic> statistics = new ArrayList<HUDStatistic>();
        for (HUDStatistic statistic : HUDStatistic.values()) {
            HUDScale scale = statistic.getScale();
            if (scale.equals(HUDScale.NONE) || scale.equals(HUDScale.TIMESTAMP)) {
                statistics.add(statistic);
            }
        }
        return ImmutableList.copyOf(statistics);
    }

    /**
     * Builds a two-level tree. Each category except POSTFLOP becomes a node, in enum order, and
     * under it goes one leaf for each saved rule whose statistic belongs to that category. A
     * category with no rules still gets an empty node, and rules in POSTFLOP get no row at all.
     */
    private DefaultMutableTreeTableNode createTreeRoot() {
        // The root holds only a label string; the selection code tells rows apart by their user
        // objects, where category nodes hold a StatisticCategory and leaves hold a StatisticSet.
        DefaultMutableTreeTableNode root = new DefaultMutableTreeTableNode("Root Node");

        List<StatisticSet> statisticSets = ColorRuleSettings.getRules();
        for (StatisticCategory category : StatisticCategory.values()) {
            if (category.equals(StatisticCategory.POSTFLOP)) {
                // skip this category
                continue;
            }

            DefaultMutableTreeTableNode categoryNode = new DefaultMutableTreeTableNode(category);
            root.add(categoryNode);

            for (StatisticSet statisticSet : statisticSets) {
                if (statisticSet.getStatistic().getCategory().equals(category)) {
                    categoryNode.add(new DefaultMutableTreeTableNode(statisticSet));
                }
            }
        }

        return root;
    }

    private JSpinner createThresholdSpinner() {
        // The stored value is clamped before it goes into the model because SpinnerNumberModel
        // throws IllegalArgumentException when its initial value is outside minimum..maximum; a
        // saved 500, for example, opens as 200.
        int threshold = Preferences.getInt(UserDefaults.COLOR_THRESHOLD);
        if (threshold < MIN_THRESHOLD) {
            threshold = MIN_THRESHOLD;
        } else if (threshold > MAX_THRESHOLD) {
            threshold = MAX_THRESHOLD;
        }

        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(threshold, MIN_THRESHOLD, MAX_THRESHOLD, 1));
        spinner.setFont(Fonts.getRegularFont());
        // Each step or edit is saved straight away and the HUD is refreshed, so there is no
        // separate apply step; restoreDefaults also triggers this listener when it sets the value.
        spinner.addChangeListener(event -> {
            int threshold1 = (Integer) spinner.getValue();
            Preferences.setInt(UserDefaults.COLOR_THRESHOLD, threshold1);
            HudController.getInstance().update();
        });

        return spinner;
    }

    /**
     * Rebuilds the whole model from the saved rules instead of patching nodes. Expansion is
     * captured before the model is swapped and restored after it, so categories that were open
     * stay open.
     */
    private void refreshTree(final RuleTreeTable ruleTable) {
        DefaultMutableTreeTableNode root = createTreeRoot();
        ColorRulesTreeTableModel model = new ColorRulesTreeTableModel(root);

        Set keys = ruleTable.saveExpansionState();
        ruleTable.setTreeTableModel(model);
        ruleTable.restoreExpansionState(keys);
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);

        // The third row spec is the only one that grows, so the rule table, which sits in that
        // row, takes the extra height.
        FormLayout topLayout = new FormLayout("10dlu, 4dlu, left:pref, 4dlu, right:pref:grow", "pref, pref, fill:pref:grow, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(topLayout, panel);
        builder.setDefaultDialogBorder();

        appendSectionHeader(builder, Messages2.getMessage("colorrules.statisticspecificcolourrules"));

        JLabel label = new JLabel(Messages2.getMessage("preferences.hud.colorthreshold"));
        label.setFont(Fonts.getRegularFont());

        // Must be created here before thresholdPane uses it; it also sets the field that
        // restoreDefaults relies on.
        thresholdSpinner = createThresholdSpinner();

        Box thresholdPane = BoxBuilder.createHorizontal()
                .setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0))
                .add(label)
                .addRigidArea(5, 5)
                .add(thresholdSpinner)
                .addHorizontalGlue()
                .getBox();

        builder.nextLine();
        // The empty-string append fills the leading cell of the row, so the component after it
        // sits indented under the section header; the same pattern is used for each row below.
        builder.append("");
        builder.append(thresholdPane);
        builder.nextLine();

        JScrollPane scrollPane = UiComponents.createScrollPane(ruleTable);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        scrollPane.setPreferredSize(new Dimension(600, 100));

        builder.append("");
        // Spans three columns so the table reaches into the growing right-hand column.
        builder.append(scrollPane, 3);

        AddRuleAction addAction = new AddRuleAction();
        RemoveRuleAction removeAction = new RemoveRuleAction();
        EditRuleAction editAction = new EditRuleAction();
        ExpandAllAction expandAllAction = new ExpandAllAction();
        CollapseAllAction collapseAllAction = new CollapseAllAction();

        JComponent buttonBar = SegmentedButtons.createSegmentedBar(addAction, removeAction, editAction, expandAllAction, collapseAllAction);

        builder.append("");
        builder.append(buttonBar);
        JButton restore = createRestoreButton();
        builder.append(restore);

        // Runs on every selection change; the same call at the end of createPanel sets the
        // starting state while nothing is selected.
        ruleTable.getSelectionModel().addListSelectionListener(e -> updateActionStates(removeAction, editAction));

        // bind the delete and backspace keys
        InputMap inputMap = ruleTable.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = ruleTable.getActionMap();
        String key = "delete";
        KeyStroke forwardDeleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        KeyStroke backwardDeleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
        inputMap.put(forwardDeleteKey, key);
        inputMap.put(backwardDeleteKey, key);
        actionMap.put(key, new AbstractAction() {
            public void actionPerformed(ActionEvent ignored) {
                removeSelectedRules(panel);
            }
        });

        updateActionStates(removeAction, editAction);

        return panel;
    }

    /**
     * Needs createPanel to have run first, because thresholdSpinner is null before then. Setting
     * the spinner saves the default threshold through its change listener, and the default rules
     * replace all saved rules before the tree is rebuilt.
     */
    public void restoreDefaults() {
        thresholdSpinner.setValue(DEFAULT_THRESHOLD);
        ColorRuleSettings.saveRules(DefaultColorRules.getDefaultRules());
        refreshTree(ruleTable);
    }

    @NotNull
    private JButton createRestoreButton() {
        JButton button = new JButton(new AbstractAction(Messages2.getMessage("preferences.hud.restoredefaults")) {
            public void actionPerformed(final ActionEvent event) {
                // The dialog is parented to the window that holds the clicked button. Only a
                // confirmed dialog runs restoreAction, and the click event is passed on to it
                // unchanged.
                boolean restore = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) event.getSource()),
                        Messages2.getMessage("restoredefaults.mainmessage"),
                        Messages2.getMessage("restoredefaults.submessage"),
                        Messages2.getMessage("button.restore"),
                        Messages2.getMessage("button.cancel"));
                if (restore) {
                    restoreAction.actionPerformed(event);
                }
            }
        });
        button.setFont(Fonts.getRegularFont());
        return button;
    }

    /**
     * Finds the selected rule rows, asks for confirmation, and saves the rule list without them.
     * With one row selected, a category row returns without a dialog, and the dialog names the
     * statistic. With several rows selected, one generic dialog is shown and category rows are
     * skipped silently, so confirming a selection of only categories saves the list unchanged.
     */
    private void removeSelectedRules(final Component panel) {
        int[] selectedRows = ruleTable.getSelectedRows();
        int numberOfRowsSelected = ruleTable.getSelectedRowCount();
        if (numberOfRowsSelected == 0) {
            return;
        }

        List<StatisticSet> removees = new ArrayList<StatisticSet>();
        if (numberOfRowsSelected == 1) {
            int rowIndex = ruleTable.getSelectedRow();
            TreePath treePath = ruleTable.getPathForRow(rowIndex);
            DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
            Object o = node.getUserObject();
            if (!(o instanceof StatisticSet)) {
                return;
            }
            StatisticSet statisticSet = (StatisticSet) o;

            boolean remove = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor(panel),
                    Messages2.getMessage("colorrules.removecolorrule.title"),
                    Messages2.getMessage("colorrules.removecolorrule.description", statisticSet.getStatistic()),
                    Messages2.getMessage("button.yes"),
                    Messages2.getMessage("button.no"));
            if (!remove) {
                return;
            }
            removees.add(statisticSet);
        } else {
            boolean remove = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor(panel),
                    Messages2.getMessage("colorrules.removecolorrules.title"),
                    Messages2.getMessage("colorrules.removeselectedcolorrules.description"),
                    Messages2.getMessage("button.yes"),
                    Messages2.getMessage("button.no"));
            if (!remove) {
                return;
            }

            // Walks the selection from last to first; the order only affects the order of
            // removees, because removal below matches by object and not by row index.
            for (int i = selectedRows.length - 1; i >= 0; i--) {
                int rowIndex = selectedRows[i];

                Object o = ((DefaultMutableTreeTableNode) ruleTable.getPathForRow(rowIndex).getLastPathComponent()).getUserObject();
                if (o instanceof StatisticSet) {
                    removees.add((StatisticSet) o);
                }
            }
        }

        ImmutableList<StatisticSet> statisticSets = ColorRuleSettings.getRules();
        List<StatisticSet> statisticSetList = Lists.newArrayList(statisticSets);
        for (StatisticSet set : removees) {
            // List.remove(Object) drops the first element equal to each chosen set, so the result
            // depends on StatisticSet equality; a set with no match leaves the list unchanged.
            statisticSetList.remove(set);
        }
        ColorRuleSettings.saveRules(statisticSetList);
        refreshTree(ruleTable);
    }

    /**
     * Counts only rows whose node holds a StatisticSet. Selecting one category and two rules gives
     * a count of 2, which enables remove and disables edit, while a single rule enables both.
     */
    private void updateActionStates(final Action removeAction, final Action editAction) {
        int[] rows = ruleTable.getSelectedRows();
        int numberOfStatisticSetsSelected = 0;
        for (int row : rows) {
            Object object = ((DefaultMutableTreeTableNode) ruleTable.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (object instanceof StatisticSet) {
                numberOfStatisticSetsSelected++;
            }
        }

        removeAction.setEnabled(numberOfStatisticSetsSelected > 0);
        editAction.setEnabled(numberOfStatisticSetsSelected == 1);
    }

    /**
     * getSelectedRow gives the lowest selected row, so when several rows are selected the first
     * one is edited. A category row or an empty selection ends the method without opening a
     * dialog.
     */
    private void editSelectedRule() {
        int rowIndex = ruleTable.getSelectedRow();
        if (rowIndex < 0) {
            return;
        }
        Object o = ((DefaultMutableTreeTableNode) ruleTable.getPathForRow(rowIndex).getLastPathComponent()).getUserObject();
        if (!(o instanceof StatisticSet)) {
            return;
        }
        StatisticSet statisticSet = (StatisticSet) o;

        // setVisible(true) is expected to block until the dialog closes, because the result is
        // read on the next line.
        StatisticColorsDialog statisticColorsDialog = new StatisticColorsDialog(statisticSet);
        statisticColorsDialog.setVisible(true);
        if (statisticColorsDialog.isConfirmed()) {
            return;
        }

        StatisticSet newStatisticSet = statisticColorsDialog.getSelectedColors();

        ImmutableList<StatisticSet> statisticSets = ColorRuleSettings.getRules();
        // Builds a new list in the saved order, putting the dialog's set in place of every saved
        // set with the same statistic; all other sets stay as they were.
        List<StatisticSet> statisticSetList = new ArrayList<StatisticSet>();
        for (StatisticSet set : statisticSets) {
            if (set.getStatistic().equals(newStatisticSet.getStatistic())) {
                statisticSetList.add(newStatisticSet);
            } else {
                statisticSetList.add(set);
            }
        }
        ColorRuleSettings.saveRules(statisticSetList);
        refreshTree(ruleTable);
        // The model was just rebuilt, so the edited rule is found again by its user object and
        // reselected.
        this.ruleTable.selectUserObject(newStatisticSet);
    }

    private class RemoveRuleAction extends AbstractAction {
        public RemoveRuleAction() {
            super(null, Images.REMOVE_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.remove"));
        }

        public void actionPerformed(final ActionEvent actionEvent) {
            // The event source is used only as the component whose window becomes the confirmation
            // dialog's parent.
            removeSelectedRules((Component) actionEvent.getSource());
        }
    }

    private class EditRuleAction extends AbstractAction {
        public EditRuleAction() {
            super(null, Images.EDIT_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.edit"));
        }

        public void actionPerformed(final ActionEvent actionEvent) {
            editSelectedRule();
        }
    }

    private class AddRuleAction extends AbstractAction {
        public AddRuleAction() {
            super(null, Images.ADD_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.add"));
        }

        public void actionPerformed(final ActionEvent actionEvent) {
            // The popup offers the NONE and TIMESTAMP scale statistics minus the statistic of every
            // existing rule, so a statistic is not offered twice.
            ImmutableList<HUDStatistic> availableStatistics = ColorRulesPanel.getAvailableStatistics();
            List<HUDStatistic> availableStatisticList = new ArrayList<HUDStatistic>(availableStatistics);

            ImmutableList<StatisticSet> statisticSets = ColorRuleSettings.getRules();
            for (StatisticSet set : statisticSets) {
                availableStatisticList.remove(set.getStatistic());
            }

            // The chosen statistic starts as a rule with a single ColorMark.DEFAULT mark. It is
            // saved and shown, then selected so that editSelectedRule opens the dialog on it at
            // once.
            StatisticMenuBuilder.showStatisticsPopup((Component) actionEvent.getSource(), ImmutableList.copyOf(availableStatisticList), (statistic, popupEvent) -> {
                ColorMark colorMark = ColorMark.DEFAULT;
                StatisticSet statisticSet = StatisticSet.of(statistic, Lists.newArrayList(colorMark));

                List<StatisticSet> statisticSetList = Lists.newArrayList(ColorRuleSettings.getRules());
                statisticSetList.add(statisticSet);
                ColorRuleSettings.saveRules(statisticSetList);
                refreshTree(ruleTable);
                ruleTable.selectUserObject(statisticSet);
                editSelectedRule();
            });
        }
    }

    private class CollapseAllAction extends AbstractAction {
        public CollapseAllAction() {
            super(null, Images.COLLAPSE_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.collapseall"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            ruleTable.collapseAll();
        }
    }

    private class ExpandAllAction extends AbstractAction {
        public ExpandAllAction() {
            super(null, Images.EXPAND_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.expandall"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            ruleTable.expandAll();
        }
    }

    private class RuleRowClickListener extends MouseAdapter {

        public void mouseClicked(final MouseEvent event) {
            // Only a double-click with the primary button opens the editor; editSelectedRule then
            // acts on the current selection, not on the row under the pointer.
            if (event.getClickCount() != 2) {
                return;
            }

            if (event.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            editSelectedRule();
        }
    }

    public void setRestoreAction(final Action restoreAction) {
        this.restoreAction = restoreAction;
    }

    /**
     * The separator's label is found among its child components, and its font is set to the
     * heading font.
     */
    private JComponent appendSectionHeader(final DefaultFormBuilder builder, final String text) {
        JComponent separator = builder.appendSeparator(text);
        for (Component component : separator.getComponents()) {
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setFont(Fonts.getHeadingFont());
            }
        }
        return separator;
    }
}
