/*
 * Builds a scrollable preferences page for HUD icon rules. It contains a note, an icon threshold
 * spinner, a combo of rule-set scopes from IconRuleStore with add and remove buttons, a help link,
 * and an IconRuleEditor showing the rules of the selected scope. Every selection change goes
 * through updateRuleSetSelection, which hands the scope's rules to the editor and enables removal
 * only past the first scope. Threshold changes are written to Preferences at once and the HUD is
 * asked to update. Restoring defaults resets the threshold and the store, then rebuilds the combo.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.SharkScopeFilterDialog;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.iconrule.IconRuleEditor;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

public class HudIconPreferencesPanel {
    private final AddRuleSetAction addRuleSetAction = new AddRuleSetAction();
    private final RemoveRuleSetAction removeRuleSetAction = new RemoveRuleSetAction();
    private final JSpinner thresholdSpinner = createThresholdSpinner();
    private final JComboBox<TableGroupFilter> ruleSetCombo = createRuleSetCombo();
    private final JButton restoreDefaultsButton = createRestoreButton();
    /**
     * The editor receives the restore button created on the line above and supplies the panel
     * placed at the bottom of the form. applyRules hands it the rules of each selected scope.
     */
    private final IconRuleEditor restoreDefaultsHelper = new IconRuleEditor(restoreDefaultsButton);

    @NotNull
    public JComponent buildPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        panel.setOpaque(true);

        final FormLayout layout = new FormLayout("right:pref, 4dlu, left:pref:grow",
                "pref, pref, pref, pref, fill:pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        builder.append(createNoteLabel(), 3);
        builder.nextLine();

        // append returns the JLabel it created for the text, so setFont styles that label, not the
        // spinner.
        builder.append(Translations.get("preferences.hud.iconthreshold"), thresholdSpinner).setFont(FontUtils.getDefaultFont());
        builder.nextLine();

        builder.append(Translations.get("preferences.hud.icons.rulesfor"), createRuleSetRow()).setFont(FontUtils.getDefaultFont());
        builder.nextLine();

        builder.append(createHelpLinkRow(), 3);
        builder.nextLine();

        builder.append(restoreDefaultsHelper.getPanel(), 3);
        builder.nextLine();

        // This runs last, once every component exists, so the threshold and the first scope's
        // rules can be loaded together.
        refreshThreshold();

        // The method returns the borderless scroll pane around the form, not the panel itself.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    private Box createHelpLinkRow() {
        JXHyperlink link = new JXHyperlink(new HelpLinkAction());
        link.setFont(FontUtils.getSmallFont());
        return BoxBuilder.create()
                .withBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0))
                .addGlue()
                .add(link)
                .build();
    }

    @NotNull
    private static JComponent createNoteLabel() {
        // The "<html>" prefix lets the translated note render as HTML inside the label.
        JLabel noteLabel = new JLabel("<html>" + Translations.get("preferences.hud.icons.note"));
        noteLabel.setFont(FontUtils.getDefaultFont());
        noteLabel.setIcon(Icons.errorIcon);
        noteLabel.setOpaque(true);
        noteLabel.setBackground(Color.WHITE);
        noteLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(127, 127, 127)),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        noteLabel.setPreferredSize(new Dimension(200, 50));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(noteLabel);
        // The 10-pixel bottom gap separates the note from the threshold row.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return panel;
    }

    private void applyRules(TableGroupFilter scope, List<IconRule> rules) {
        restoreDefaultsHelper.setRules(scope, rules);
    }

    @NotNull
    private JButton createRestoreButton() {
        JButton button = new JButton(new AbstractAction(Translations.get("preferences.hud.restoredefaults")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (MessageDialogs.confirmQuestion(
                        SwingUtilities.getWindowAncestor((Component) e.getSource()),
                        Translations.get("restoredefaults.mainmessage"),
                        Translations.get("preferences.hud.icons.restoredefaults.submessage"),
                        Translations.get("button.restore"),
                        Translations.get("button.cancel"))) {
                    restoreDefaults();
                }
            }
        });
        button.setFont(FontUtils.getDefaultFont());
        return button;
    }

    private void restoreDefaults() {
        // setValue fires the spinner's listener only when the value changes. The explicit setInt
        // below stores 25 even when the spinner already shows 25 and no event fires.
        thresholdSpinner.setValue(25);
        Preferences.setInt(UserDefaults.ICON_THRESHOLD, 25);

        IconRuleStore.getInstance().resetToDefaults();
        // A fresh DefaultComboBoxModel built from a non-empty list starts with its first element
        // selected.
        ruleSetCombo.setModel(createRuleSetModel());
        ruleSetCombo.setSelectedItem(0);
        // Loads the now-selected scope's rules into the editor and resets the remove button's
        // state.
        updateRuleSetSelection();
    }

    @NotNull
    private JComboBox<TableGroupFilter> createRuleSetCombo() {
        final JComboBox<TableGroupFilter> ruleSetCombo = new JComboBox<>(createRuleSetModel());
        // Every selection change runs this listener, including programmatic setSelectedItem calls
        // such as the one in AddRuleSetAction.
        ruleSetCombo.addActionListener(e -> updateRuleSetSelection());
        ruleSetCombo.setFont(FontUtils.getDefaultFont());
        return ruleSetCombo;
    }

    @NotNull
    private DefaultComboBoxModel<TableGroupFilter> createRuleSetModel() {
        // The store's scope order becomes the combo order. Index 0 is the rule set that cannot be
        // removed.
        List<TableGroupFilter> scopes = IconRuleStore.getInstance().getScopes();
        Vector<TableGroupFilter> v = new Vector<>();
        // The scopes are copied into a Vector because DefaultComboBoxModel takes a Vector or an
        // array.
        v.addAll(scopes);
        return new DefaultComboBoxModel<>(v);
    }

    private void updateRuleSetSelection() {
        TableGroupFilter scope = (TableGroupFilter) ruleSetCombo.getSelectedItem();
        // The selection is null when the combo is empty. The editor then keeps its previous rules.
        if (scope != null) {
            List<IconRule> rules = IconRuleStore.getInstance().getRules(scope);
            applyRules(scope, rules);
        }
        // The first rule set cannot be removed.
        boolean enabled = ruleSetCombo.getSelectedIndex() > 0;
        // For example, index 0 disables removal, index 2 enables it, and an empty combo (index -1)
        // disables it.
        removeRuleSetAction.setEnabled(enabled);
    }

    private JComponent createRuleSetRow() {
        JComponent segmentedButtons = SegmentedButtons.createToolbar(addRuleSetAction, removeRuleSetAction);
        return BoxBuilder.create()
                .add(ruleSetCombo)
                .addGap(5)
                .add(segmentedButtons)
                .withBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0))
                .build();
    }

    private JSpinner createThresholdSpinner() {
        // The spinner starts at 25, and its arrows step by 1 between 25 and 200.
        // getClampedThreshold keeps the stored value in the same range.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(25, 25, 200, 1));

        spinner.addChangeListener(e -> {
            // Each change is saved immediately and the HUD is told to update, so there is no
            // separate apply step.
            int value = (Integer) spinner.getValue();
            Preferences.setInt(UserDefaults.ICON_THRESHOLD, value);
            HudController.getInstance().update();
        });

        spinner.setFont(FontUtils.getDefaultFont());
        return spinner;
    }

    private void refreshThreshold() {
        // If the stored value is 300, the spinner moves from 25 to 200, its listener fires, and
        // 200 is saved. A stored 10 clamps to 25, which the spinner already shows, so no event
        // fires and the stored 10 stays.
        thresholdSpinner.setValue(getClampedThreshold());
        updateRuleSetSelection();
    }

    /**
     * For example, 10 becomes 25, 300 becomes 200, and 80 stays 80.
     */
    private int getClampedThreshold() {
        int value = Preferences.getInt(UserDefaults.ICON_THRESHOLD);
        if (value < 25) {
            return 25;
        }
        if (value > 200) {
            return 200;
        }
        return value;
    }

    private class AddRuleSetAction extends AbstractAction {
        public AddRuleSetAction() {
            super(null, Icons.addIcon);
            putValue(SHORT_DESCRIPTION, Translations.get("preferences.hud.addiconruleset.title"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            TableGroupFilter scope = SharkScopeFilterDialog.chooseFilter(SwingUtilities.getWindowAncestor(source));
            // A null result from the filter dialog ends the action with nothing added.
            if (scope == null) {
                return;
            }

            IconRuleStore.getInstance().addScope(scope);
            // The model is rebuilt from the store so it includes the new scope. Selecting that
            // scope then fires the combo listener, which loads its rules and enables removal if it
            // is not first.
            ruleSetCombo.setModel(createRuleSetModel());
            ruleSetCombo.setSelectedItem(scope);
        }
    }

    private class RemoveRuleSetAction extends AbstractAction {
        public RemoveRuleSetAction() {
            super(null, Icons.removeIcon);
            putValue(SHORT_DESCRIPTION, Translations.get("preferences.hud.removeiconruleset.title"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            removeSelectedRuleSet(source);
            // This runs even when the removal was declined or skipped, so the editor and the
            // remove button always match the current selection.
            updateRuleSetSelection();
        }
    }

    private void removeSelectedRuleSet(JComponent source) {
        // This guard matches the button's disabled state: index 0 (the first set) and -1 (nothing
        // selected) return at once.
        if (ruleSetCombo.getSelectedIndex() < 1) {
            return;
        }

        TableGroupFilter selectedItem = (TableGroupFilter) ruleSetCombo.getSelectedItem();
        if (!MessageDialogs.confirmQuestion(SwingUtilities.getWindowAncestor(source),
                Translations.get("preferences.hud.removeiconruleset.title"),
                Translations.get("preferences.hud.removeiconruleset.description", selectedItem),
                Translations.get("button.yes"),
                Translations.get("button.no"))) {
            return;
        }
        IconRuleStore.getInstance().removeScope(selectedItem);
        // The new model selects its first scope. The caller's updateRuleSetSelection then shows
        // that scope's rules and disables removal.
        ruleSetCombo.setModel(createRuleSetModel());
    }
}
