/*
 * Edits the ordered icon rule list for one GameFilter. setRules stores the list and rebuilds a
 * scrolling grid with one row per rule: a selection checkbox, an icon combo box, a help label and
 * a highlighted expression field. Each edit changes the shared list in place and pushes the whole
 * list to IconRuleManager for the current filter. Adding, removing and moving rules also rebuild
 * the grid. Checkbox positions match rule indexes, and button enablement is recomputed from them.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.MousePressTooltip;
import com.ixmemex.evlador.gui.ScrollablePanel;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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

public class IconRulesController {

  /**
   * Upper bound on rows; updateButtons disables adding once the grid holds this many.
   */
  public static final int MAX_RULES = 20;

  private final JButton extraButton;
  private final JComponent view;
  /**
   * Rebuilt with the grid, one checkbox per row in rule order. Position i is rule i, which the
   * move and remove actions rely on.
   */
  private final List<JCheckBox> selectionBoxes = new ArrayList<>();
  private final Action addAction = new AddRuleAction();
  private final Action removeAction = new RemoveRuleAction();
  private final Action moveUpAction = new MoveUpAction();
  private final Action moveDownAction = new MoveDownAction();
  private final JScrollPane scrollPane = new JScrollPane();

  private GameFilter filter = GameFilter.ALL_TABLES;
  /**
   * Kept by reference from setRules and changed in place, so the caller's list sees every edit.
   */
  private List<IconRule> rules = new ArrayList<>();
  private JComponent rulesPanel;

  public IconRulesController(final JButton extraButton) {
    this.extraButton = extraButton;
    // Built before any setRules call, so it starts with no rows. The scroll pane receives a view
    // only on the first refresh.
    this.rulesPanel = buildRulesPanel();
    this.view = buildButtonBar();
  }

  @NotNull
  private JComponent buildButtonBar() {
    JPanel panel = new JPanel();
    panel.setBackground(ColorUtils.PANEL_BACKGROUND);
    panel.setOpaque(true);
    // The scroll pane spans all three columns in the growing first row. The segmented actions and
    // extraButton sit on the row beneath it.
    FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref:grow",
                "fill:pref:grow, pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    builder.append(scrollPane, 3);
    JComponent buttonGroup = SegmentedButtons
          .createSegmentedBar(addAction, removeAction, moveUpAction, moveDownAction);
    builder.append(buttonGroup, extraButton);
    builder.nextLine();
    return panel;
  }

  public JComponent getView() {
    return this.view;
  }

  /**
   * Builds a fresh panel from the current rules with one 50-pixel row per rule. Three rules give
   * the row spec "top:50px, top:50px, top:50px", and no rules give an empty spec. Each row holds
   * the checkbox, icon box, help label and field in that order.
   */
  private JComponent buildRulesPanel() {
    JPanel rulesPanel = createPanel();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < rules.size(); i ++) {
      if (rows.length() > 0) {
        rows.append(", ");
      }
      rows.append("top:50px");
    }
    FormLayout layout = new FormLayout("pref, 1dlu, pref, 1dlu, pref, 4dlu, pref:grow", rows.toString());
    rulesPanel.setLayout(new FormLayout());
    DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout, rulesPanel);
    formBuilder.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 5));
    // The old checkboxes are dropped, so every rebuild clears the selection; the move actions
    // check their row again afterwards.
    selectionBoxes.clear();

    for (int i = 0; i < rules.size(); i++) {
      final IconRule rule = rules.get(i);
      RuleIcon icon = rule.getIcon();
      // The icon box and field capture index i. That index stays correct only until the list is
      // reordered or shortened, so such changes must rebuild the panel.
      JComboBox<RuleIcon> iconComboBox = createIconBox(i, icon);
      iconComboBox.setFont(Fonts.getDefaultFont());
      JLabel label = createIconLabel(icon, iconComboBox);
      JComponent field = createRuleField(i, rule);
      JCheckBox checkBox = new JCheckBox();
      checkBox.addActionListener(new RuleCheckBoxListener());
      checkBox.setOpaque(false);
      selectionBoxes.add(checkBox);
      formBuilder.append(checkBox);
      formBuilder.append(iconComboBox);
      formBuilder.append(label);
      formBuilder.append(field);
    }
    return rulesPanel;
  }

  private ScrollablePanel createPanel() {
    ScrollablePanel rulesPanel = new ScrollablePanel();
    rulesPanel.setBorder(BorderFactory.createEmptyBorder());
    rulesPanel.setBackground(new Color(230, 230, 230));
    return rulesPanel;
  }

  @NotNull
  private JComboBox<RuleIcon> createIconBox(final int ruleIndex, RuleIcon icon) {
    final JComboBox<RuleIcon> iconComboBox = new JComboBox<>(RuleIcon.values());
    iconComboBox.setRenderer(new RuleIconRenderer());
    iconComboBox.setMaximumRowCount(16);
    iconComboBox.setSelectedItem(icon);
    iconComboBox.setToolTipText(icon.getLocalizedName() + " - " + icon.getDescription());
    // Registered after setSelectedItem, so building the row saves nothing. On a new choice it
    // updates the tooltip and replaces the rule at the captured index with one that keeps the
    // expression but uses the chosen icon. It then saves the whole list.
    iconComboBox.addActionListener(e -> {
      RuleIcon selectedItem = (RuleIcon) iconComboBox.getSelectedItem();
      if (selectedItem == null) {
        return;
      }
      iconComboBox.setToolTipText(selectedItem.getLocalizedName() + " - " + selectedItem.getDescription());

      IconRule oldRule = rules.get(ruleIndex);
      IconRule newRule = new IconRule(oldRule.getExpression(), selectedItem);
      rules.set(ruleIndex, newRule);
      IconRuleManager.getInstance().setRules(filter, rules);
    });
    return iconComboBox;
  }

  @NotNull
  private JLabel createIconLabel(RuleIcon icon, final JComboBox<RuleIcon> iconComboBox) {
    final JLabel label = new JLabel(Images.HELP_ICON);
    setTooltip(label, icon);
    // A second listener on the same box keeps the label's press tooltip in step with the chosen
    // icon.
    iconComboBox.addActionListener(e -> {
      RuleIcon selectedItem = (RuleIcon) iconComboBox.getSelectedItem();
      if (selectedItem != null) {
        setTooltip(label, selectedItem);
      }
    });
    MousePressTooltip.install(label);
    return label;
  }

  private JComponent createRuleField(int ruleIndex, IconRule rule) {
    HighlightedTextPane field = new HighlightedTextPane(rule.getExpression());
    // The listener holds the rule from build time, so Escape reverts to the text the row was built
    // with.
    field.addKeyListener(new RuleKeyListener(rule));
    // While the text fails to parse, the verifier keeps focus in the field.
    field.setInputVerifier(new ExpressionVerifier());
    field.addFocusListener(new RuleFocusListener(ruleIndex));
    field.setFont(Fonts.getDefaultFont());
    JScrollPane component = new JScrollPane(field);
    component.setPreferredSize(new Dimension(200, 40));
    return component;
  }

  private void setTooltip(JLabel label, RuleIcon icon) {
    label.putClientProperty("mousePressTooltip", icon.getLocalizedName() + " - " + icon.getDescription());
  }

  public void setRules(GameFilter filter, List<IconRule> rules) {
    this.filter = filter;
    this.rules = rules;
    refresh();
  }

  private void refresh() {
    // The scroll offset is saved before the panel is replaced and restored afterwards, so
    // rebuilding does not jump back to the top.
    int value = scrollPane.getVerticalScrollBar().getValue();
    rulesPanel = buildRulesPanel();
    scrollPane.setViewportView(rulesPanel);
    scrollPane.getViewport().setBackground(rulesPanel.getBackground());
    scrollPane.getVerticalScrollBar().setValue(value);
    updateButtons();
  }

  private class RuleCheckBoxListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      updateButtons();
    }
  }

  /**
   * Add needs fewer than MAX_RULES rows, and remove needs at least one checked row. Each move
   * needs exactly one checked row that is not already at the edge it would cross. With four rows
   * and only the first checked, up is off and down is on.
   */
  private void updateButtons() {
    int boxesSelected = 0;
    for (JCheckBox box : selectionBoxes) {
      if (box.isSelected()) {
        boxesSelected++;
      }
    }
    boolean anySelected = boxesSelected > 0;
    boolean oneSelected = boxesSelected == 1;
    boolean top = !selectionBoxes.isEmpty() && selectionBoxes.get(0).isSelected();
    boolean bottom = !selectionBoxes.isEmpty() && selectionBoxes.get(selectionBoxes.size() - 1).isSelected();
    addAction.setEnabled(selectionBoxes.size() < MAX_RULES);
    removeAction.setEnabled(anySelected);
    moveUpAction.setEnabled(oneSelected && !top);
    moveDownAction.setEnabled(oneSelected && !bottom);
  }

  private class MoveDownAction extends AbstractAction {

    public MoveDownAction() {
      super(null, Images.DOWN_ICON);
      putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.down"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Takes the first checked row, since the button is enabled only when exactly one row is
      // checked. Example: checked row 1 of 4 swaps with row 2, and after the rebuild box 2 is
      // checked again.
      int index = -1;
      for (int i = 0; i < selectionBoxes.size(); i++) {
        JCheckBox checkBox = selectionBoxes.get(i);
        if (checkBox.isSelected()) {
          index = i;
          break;
        }
      }
      if (index == -1 || index > rules.size() - 1) {
        return;
      }

      Collections.swap(rules, index, index + 1);
      IconRuleManager.getInstance().setRules(filter, rules);
      refresh();
      selectionBoxes.get(index + 1).setSelected(true);
      updateButtons();
    }
  }

  private class MoveUpAction extends AbstractAction {

    public MoveUpAction() {
      super(null, Images.UP_ICON);
      putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.up"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      int index = -1;
      for (int i = 0; i < selectionBoxes.size(); i++) {
        JCheckBox checkBox = selectionBoxes.get(i);
        if (checkBox.isSelected()) {
          index = i;
          break;
        }
      }
      // Covers both no checked row (-1) and the top row (0), which has nothing above it.
      if (index < 1) {
        return;
      }

      Collections.swap(rules, index, index - 1);

      IconRuleManager.getInstance().setRules(filter, rules);
      refresh();
      selectionBoxes.get(index - 1).setSelected(true);
      updateButtons();
    }
  }

  private class RemoveRuleAction extends AbstractAction {

    public RemoveRuleAction() {
      super(null, Images.REMOVE_ICON);
      putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.remove"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // Rule objects are collected before the confirmation; removeAll then drops every entry equal
      // to one of them.
      List<IconRule> rulesToRemove = new ArrayList<>();
      for (int i = 0; i < selectionBoxes.size(); i++) {
        JCheckBox checkBox = selectionBoxes.get(i);
        if (checkBox.isSelected()) {
          IconRule rule = rules.get(i);
          rulesToRemove.add(rule);
        }
      }

      if (rulesToRemove.isEmpty()) {
        return;
      }

      // The dialog is parented to the window holding the pressed button. Answering no leaves the
      // list and the selection as they were.
      if (!DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()),
            Messages2.getMessage("preferences.hud.removeiconrule.title"),
            Messages2.getMessage("preferences.hud.removeiconrule.description"),
            Messages2.getMessage("button.yes"), Messages2.getMessage("button.no"))) {
        return;
      }

      rules.removeAll(rulesToRemove);
      IconRuleManager.getInstance().setRules(filter, rules);

      // No row is rechecked afterwards, so remove and both move buttons end up disabled.
      refresh();
    }
  }

  private class RuleFocusListener extends FocusAdapter {
    private final int ruleIndex;

    public RuleFocusListener(int ruleIndex) {
      this.ruleIndex = ruleIndex;
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Writes the current text into a new rule at the captured index, keeping its icon, and saves
      // the list. Any failure, such as an index past the end, is logged rather than thrown from
      // the focus event.
      HighlightedTextPane field = (HighlightedTextPane) e.getComponent();
      String expression = field.getText();
      try {
        IconRule oldRule = rules.get(ruleIndex);
        IconRule newRule = new IconRule(expression, oldRule.getIcon());
        rules.set(ruleIndex, newRule);
        IconRuleManager.getInstance().setRules(filter, rules);
      } catch (Exception ex) {
        Log.error("IconRulesController", ex);
      }
    }
  }

  private static class RuleKeyListener extends KeyAdapter {
    private final IconRule rule;

    public RuleKeyListener(IconRule rule) {
      this.rule = rule;
    }

    @Override
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        HighlightedTextPane field = (HighlightedTextPane) e.getComponent();
        // setText also reruns highlighting for the restored text.
        field.setText(rule.getExpression());
      }
    }
  }

  private class AddRuleAction extends AbstractAction {
    public AddRuleAction() {
      super(null, Images.ADD_ICON);
      putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.add"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The rule count is not checked here; only the disabled button enforces MAX_RULES. After the
      // rebuild the scroll bar moves to its maximum so the new last row is visible.
      IconRule newRule = IconRuleManager.createDefaultRule();
      rules.add(newRule);
      IconRuleManager.getInstance().setRules(filter, rules);
      refresh();
      JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
      verticalScrollBar.setValue(verticalScrollBar.getMaximum());
    }
  }
}
