/*
 * Edits the ordered list of icon rules for one game-type filter as a scrollable grid of rows,
 * above a toolbar of add, remove, move-up and move-down actions. Each row has a selection check
 * box, an icon combo, a help label and an expression editor. setRules stores the list and game
 * type and rebuilds the grid through refreshRules. Every later edit changes that same list in
 * place and at once passes it to IconRuleStore.setRules. Check box i, combo i and editor i are
 * built in one loop from rules.get(i), so row positions double as list indexes, and any change in
 * structure rebuilds all rows and clears every selection.
 */
package com.ixmemex.evlador.gui.iconrule;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.MousePressTooltipManager;
import com.ixmemex.evlador.gui.ScrollablePanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class IconRuleEditor {

    /**
     * Upper bound on the row count: updateButtonStates disables the add action once there are this
     * many check boxes.
     */
    public static final int MAX_RULES = 20;

    private final JButton actionButton;
    private final JComponent panel;
    /**
     * One check box per displayed row, in row order; it is rebuilt with the grid, so index i
     * matches rules.get(i).
     */
    private final List<JCheckBox> checkBoxes = new ArrayList<>();
    private final Action addAction = new AddRuleAction();
    private final Action removeAction = new RemoveRuleAction();
    private final Action moveUpAction = new MoveUpAction();
    private final Action moveDownAction = new MoveDownAction();

    /**
     * Game-type key under which the list is saved to the store; it stays all until setRules
     * supplies one.
     */
    private TableGroupFilter gameType = TableGroupFilter.all;
    /**
     * Held by reference: the adds, removals, swaps and replacements made here change the list the
     * caller passed to setRules.
     */
    private List<IconRule> rules = new ArrayList<>();

    private final JScrollPane scrollPane = new JScrollPane();
    private JComponent rulesPanel;

    /**
     * The rules panel built here comes from the empty list and is not put into the scroll pane, so
     * no rows appear until setRules runs refreshRules.
     */
    public IconRuleEditor(JButton actionButton) {
        this.actionButton = actionButton;
        rulesPanel = buildRulesPanel();
        panel = buildButtonBar();
    }

    @NotNull
    private JComponent buildButtonBar() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        panel.setOpaque(true);
        // The scroll pane spans all three column slots on the first, growing row; the toolbar and
        // the supplied action button share the second row at left and right.
        FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref:grow", "fill:pref:grow, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.append(scrollPane, 3);
        builder.append(SegmentedButtons.createToolbar(addAction, removeAction, moveUpAction, moveDownAction), actionButton);
        builder.nextLine();
        return panel;
    }

    public JComponent getPanel() {
        return panel;
    }

    /**
     * Builds a fresh panel for the current rules on each refresh, so components and listeners from
     * earlier builds are discarded rather than updated.
     */
    private JComponent buildRulesPanel() {
        JPanel panel = createContainer();

        StringBuilder rows = new StringBuilder();
        // Makes one fixed 50-pixel row spec per rule, joined by commas: three rules give
        // "top:50px, top:50px, top:50px", and no rules give an empty spec.
        for (int i = 0; i < rules.size(); i++) {
            if (rows.length() > 0) {
                rows.append(", ");
            }
            rows.append("top:50px");
        }

        FormLayout layout = new FormLayout("pref, 1dlu, pref, 1dlu, pref, 4dlu, pref:grow", rows.toString());
        panel.setLayout(new FormLayout());

        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 5));

        // Cleared before the loop so the list holds only the new check boxes, keeping index i
        // aligned with row i.
        checkBoxes.clear();
        for (int i = 0; i < rules.size(); i++) {
            IconRule rule = rules.get(i);

            RuleIcon ruleIcon = rule.getIcon();
            JComboBox<RuleIcon> defaultIcon = createIconCombo(i, ruleIcon);
            defaultIcon.setFont(FontUtils.getNormalLabelFont());
            JLabel iconHelp = createIconLabel(ruleIcon, defaultIcon);
            JComponent ruleEditor = createRuleEditor(i, rule);
            JCheckBox checkBox = new JCheckBox();
            // Selection changes only re-evaluate which toolbar actions are enabled; they do not
            // touch the rules.
            checkBox.addActionListener(new CheckBoxListener());
            checkBox.setOpaque(false);
            checkBoxes.add(checkBox);

            builder.append(checkBox);
            builder.append(defaultIcon);
            builder.append(iconHelp);
            builder.append(ruleEditor);
        }

        return panel;
    }

    private ScrollablePanel createContainer() {
        ScrollablePanel panel = new ScrollablePanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setBackground(new Color(230, 230, 230));
        return panel;
    }

    @NotNull
    private JComboBox<RuleIcon> createIconCombo(final int row, final RuleIcon defaultIcon) {
        final JComboBox<RuleIcon> iconCombo = new JComboBox<>(RuleIcon.classicEditorChoices(defaultIcon).toArray(new RuleIcon[0]));
        iconCombo.setRenderer(new RuleIconRenderer());
        iconCombo.setMaximumRowCount(16);
        iconCombo.setSelectedItem(defaultIcon);
        iconCombo.setToolTipText(defaultIcon.getLocalizedName() + " - " + defaultIcon.getDescription());
        iconCombo.addActionListener(e -> {
            RuleIcon ruleIcon = (RuleIcon) iconCombo.getSelectedItem();
            if (ruleIcon == null) {
                return;
            }
            iconCombo.setToolTipText(ruleIcon.getLocalizedName() + " - " + ruleIcon.getDescription());
            // Rules are replaced rather than altered: a new IconRule keeps the row's current
            // expression and takes the chosen icon, and the whole list then goes back to the
            // store.
            IconRule existingIconRule = rules.get(row);
            IconRule iconRule = new IconRule(existingIconRule.getExpression(), ruleIcon);
            rules.set(row, iconRule);
            IconRuleStore.getInstance().setRules(gameType, rules);
        });
        return iconCombo;
    }

    @NotNull
    private JLabel createIconLabel(RuleIcon ruleIcon, JComboBox<RuleIcon> defaultIcon) {
        final JLabel iconHelp = new JLabel(Icons.helpIcon);
        updateTooltip(iconHelp, ruleIcon);
        // A second listener on the same combo keeps the help label's press tooltip in step with
        // the selection; a null selection leaves the old text.
        defaultIcon.addActionListener(e -> {
            RuleIcon selectedIcon = (RuleIcon) defaultIcon.getSelectedItem();
            if (selectedIcon != null) {
                updateTooltip(iconHelp, selectedIcon);
            }
        });
        MousePressTooltipManager.install(iconHelp);
        return iconHelp;
    }

    private JComponent createRuleEditor(final int row, final IconRule rule) {
        final KeywordTextPane ruleEditor = new KeywordTextPane(rule.getExpression());
        // The Escape listener gets the rule object from build time, so Escape restores the
        // expression as of the last rebuild, not the text last saved on focus loss.
        ruleEditor.addKeyListener(new RowKeyListener(rule));
        // Focus cannot leave the editor while its text fails to parse; see RuleInputVerifier.
        ruleEditor.setInputVerifier(new RuleInputVerifier());
        ruleEditor.addFocusListener(new RowFocusListener(row));
        ruleEditor.setFont(FontUtils.getNormalLabelFont());
        final JScrollPane scrollPane = new JScrollPane(ruleEditor);
        // The visible editor is sized at 200 by 40 pixels, and longer expressions scroll inside
        // it.
        scrollPane.setPreferredSize(new Dimension(200, 40));
        return scrollPane;
    }

    private void updateTooltip(JLabel iconHelp, RuleIcon ruleIcon) {
        // Stores the tooltip text as a client property rather than through setToolTipText;
        // MousePressTooltipManager was installed on this label.
        iconHelp.putClientProperty("mousePressTooltip", ruleIcon.getLocalizedName() + " - " + ruleIcon.getDescription());
    }

    /**
     * Entry point for loading a list: it replaces both the list and its game type, then rebuilds
     * the grid.
     */
    public void setRules(TableGroupFilter gameType, List<IconRule> rules) {
        this.gameType = gameType;
        this.rules = rules;
        refreshRules();
    }

    private void refreshRules() {
        // The scroll offset is saved and restored around the view swap so that a rebuild after an
        // edit does not jump the view; an offset of 120 stays 120 if the new panel is tall enough.
        int savedScrollPosition = scrollPane.getVerticalScrollBar().getValue();
        rulesPanel = buildRulesPanel();
        scrollPane.setViewportView(rulesPanel);
        scrollPane.getViewport().setBackground(rulesPanel.getBackground());
        scrollPane.getVerticalScrollBar().setValue(savedScrollPosition);
        // The new check boxes start unselected, so after a rebuild remove and both moves are
        // disabled and add depends only on the row count.
        updateButtonStates();
    }

    private class CheckBoxListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateButtonStates();
        }
    }

    /**
     * Counts the ticked boxes to decide what is enabled. With three rows and only the second
     * ticked, the count is 1 and neither end is ticked, so both moves are enabled; ticking the
     * first as well makes the count 2 and disables both.
     */
    private void updateButtonStates() {
        int countNumber = 0;

        for (JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                countNumber++;
            }
        }

        boolean hasSelection = countNumber > 0;
        boolean hasSingleSelection = countNumber == 1;

        boolean isFirst = !checkBoxes.isEmpty() && checkBoxes.get(0).isSelected();
        boolean isLast = !checkBoxes.isEmpty() && checkBoxes.get(checkBoxes.size() - 1).isSelected();

        addAction.setEnabled(checkBoxes.size() < MAX_RULES);
        removeAction.setEnabled(hasSelection);
        moveUpAction.setEnabled(hasSingleSelection && !isFirst);
        moveDownAction.setEnabled(hasSingleSelection && !isLast);
    }

    /**
     * Saves the edited expression when the editor loses focus, keeping the row's current icon; the
     * row index is fixed at build time.
     */
    private class RowFocusListener extends FocusAdapter {
        private final int rowIndex;

        public RowFocusListener(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public void focusLost(FocusEvent e) {
            String text = ((KeywordTextPane) e.getComponent()).getText();
            // If building the new rule throws, the row keeps its old rule; any exception here is
            // only logged.
            try {
                IconRule templateRule = rules.get(rowIndex);
                IconRule iconRule = new IconRule(text, templateRule.getIcon());
                rules.set(rowIndex, iconRule);
                IconRuleStore.getInstance().setRules(gameType, rules);
            } catch (Exception ex) {
                Log.warning("Icon rule editor exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Static because it needs only the rule it was built with, not the editor's state.
     */
    private static class RowKeyListener extends KeyAdapter {
        private final IconRule rule;

        public RowKeyListener(IconRule rule) {
            this.rule = rule;
        }

        public void keyPressed(KeyEvent e) {
            // Escape reverts the text, and setText also re-applies the keyword colouring.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                ((KeywordTextPane) e.getComponent()).setText(rule.getExpression());
            }
        }
    }

    private class AddRuleAction extends AbstractAction {

        public AddRuleAction() {
            super(null, Icons.addIcon);
            putValue(SHORT_DESCRIPTION, Translations.translate("button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            // A rule from IconRuleStore.fallbackRule is appended at the end and stored, then the
            // view is scrolled to the bottom so the new row is visible.
            rules.add(IconRuleStore.fallbackRule());
            IconRuleStore.getInstance().setRules(gameType, rules);
            refreshRules();
            // Scrolling has to come after refreshRules, which puts back the old offset.
            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
        }
    }

    private class RemoveRuleAction extends AbstractAction
    {
        public RemoveRuleAction() {
            super(null, Icons.removeIcon);
            putValue(SHORT_DESCRIPTION, Translations.translate("button.remove"));
        }

        /**
         * Collects the rules behind the ticked boxes first, then asks for confirmation; nothing
         * changes if no box is ticked or the user declines.
         */
        public void actionPerformed(ActionEvent evt) {
            List<IconRule> rulesToRemove = new ArrayList<>();
            for (int i = 0; i < checkBoxes.size(); i++) {
                if(checkBoxes.get(i).isSelected()) {
                    rulesToRemove.add(rules.get(i));
                }
            }

            if(rulesToRemove.size() <= 0) {
                return;
            }

            final Window source = SwingUtilities.getWindowAncestor((Component) evt.getSource());
            boolean result = MessageDialogs.confirmQuestion(
                    source,
                    Translations.translate("preferences.hud.removeiconrule.title"),
                    Translations.translate("preferences.hud.removeiconrule.description"),
                    Translations.translate("button.yes"),
                    Translations.translate("button.no")
            );
            if (!result) {
                return;
            }

            // removeAll drops every element equal to a collected rule; the shorter list is then
            // stored and the grid rebuilt.
            rules.removeAll(rulesToRemove);
            IconRuleStore.getInstance().setRules(gameType, rules);
            refreshRules();
        }
    }

    private class MoveUpAction extends AbstractAction {

        public MoveUpAction() {
            super(null, Icons.upIcon);
            putValue(SHORT_DESCRIPTION, Translations.translate("button.up"));
        }

        /**
         * Finds the first ticked row; the action is enabled only when exactly one row is ticked
         * and it is not the first.
         */
        public void actionPerformed(ActionEvent evt) {
            int selectedRow = -1;
            for (int i = 0; i < checkBoxes.size(); i++) {
                if (checkBoxes.get(i).isSelected()) {
                    selectedRow = i;
                    break;
                }
            }

            // Covers both no selection (-1) and the first row (0), which have nothing above them.
            if (selectedRow < 1) {
                return;
            }

            Collections.swap(rules, selectedRow, selectedRow - 1);
            IconRuleStore.getInstance().setRules(gameType, rules);
            refreshRules();
            // The rebuild cleared every check box, so the moved rule's new row is ticked again and
            // the actions re-evaluated, letting repeated clicks keep moving it.
            checkBoxes.get(selectedRow - 1).setSelected(true);
            updateButtonStates();
        }
    }

    private class MoveDownAction extends AbstractAction {

        public MoveDownAction() {
            super(null, Icons.downIcon);
            putValue(SHORT_DESCRIPTION, Translations.translate("button.down"));
        }

        public void actionPerformed(ActionEvent evt) {
            int selectedRow = -1;
            for (int i = 0; i < checkBoxes.size(); i++) {
                if (checkBoxes.get(i).isSelected()) {
                    selectedRow = i;
                    break;
                }
            }

            // Returns when nothing is ticked; the action is enabled only when a single row is
            // ticked and it is not the last.
            if (selectedRow == -1 || selectedRow > rules.size() - 1) {
                return;
            }

            // Swaps with the row below, for example rows 1 and 2, and ticks row 2 after the
            // rebuild.
            Collections.swap(rules, selectedRow, selectedRow + 1);
            IconRuleStore.getInstance().setRules(gameType, rules);
            refreshRules();
            checkBoxes.get(selectedRow + 1).setSelected(true);
            updateButtonStates();
        }
    }

}
