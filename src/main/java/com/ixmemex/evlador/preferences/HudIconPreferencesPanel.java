/*
 * Builds the HUD icon preferences screen: a threshold spinner, a combo of rule-set keys with add
 * and remove buttons, a restore-defaults link, and an IconRulesController view that shows the
 * rules of the selected key. The IconRuleManager singleton holds the rule sets. Add, remove and
 * reset each change the manager first. The combo model is then rebuilt from the manager's key
 * list, and refreshSelection pushes the selected key's rules into the details view and sets
 * whether removal is enabled. Threshold edits go straight to Preferences and are followed by a HUD
 * update.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.eval.IconRulesController;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.SharkScopeFilterDialog2;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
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
import javax.swing.Action;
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

import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.JXHyperlink;

public class HudIconPreferencesPanel
{
    private final AddRuleSetAction addAction = new AddRuleSetAction();
    private final RemoveRuleSetAction removeAction = new RemoveRuleSetAction();
    private final JSpinner thresholdSpinner = createThresholdSpinner();
    private final JComboBox<GameFilter> ruleSetComboBox = createRuleSetComboBox();
    private final JButton restoreDefaultsButton = createRestoreDefaultsButton();
    /**
     * Fields initialize in declaration order, so restoreDefaultsButton must stay above this line
     * because the controller receives it at construction.
     */
    private final IconRulesController ruleDetailsPanel = new IconRulesController(restoreDefaultsButton);

    @NotNull
    public JComponent createContent()
    {
        JPanel contentPanel = new JPanel();
        contentPanel.setBackground(ColorUtils.PANEL_BACKGROUND);
        contentPanel.setOpaque(true);
        // There are two columns, right-aligned labels and growing fields, separated by a 4dlu gap;
        // rows appended with span 3 cover all three. The last row grows and fills, so the rule
        // details view takes the spare height.
        FormLayout layout = new FormLayout("right:pref, 4dlu, left:pref:grow", "pref, pref, pref, pref, fill:pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, contentPanel);
        builder.setDefaultDialogBorder();
        builder.append(createNotePanel(), 3);
        builder.nextLine();
        builder.append(Messages2.getMessage("preferences.hud.iconthreshold"), thresholdSpinner).setFont(Fonts.getStandardFont());
        builder.nextLine();
        builder.append(Messages2.getMessage("preferences.hud.icons.rulesfor"), createRuleSetRow()).setFont(Fonts.getStandardFont());
        builder.nextLine();
        builder.append(createRestoreLinkPanel(), 3);
        builder.nextLine();
        builder.append(ruleDetailsPanel.getView(), 3);
        builder.nextLine();

        // This runs after layout so that the stored threshold and the first rule set's rules are
        // shown once the view exists.
        initializeControls();

        JScrollPane contentPane = new JScrollPane(contentPanel);
        contentPane.setBorder(BorderFactory.createEmptyBorder());
        return contentPane;
    }

    private Box createRestoreLinkPanel()
    {
        JXHyperlink restoreDefaultsHyperlink = new JXHyperlink(new StatisticAbbreviationsAction());
        restoreDefaultsHyperlink.setFont(Fonts.getLinkFont());
        // The glue pushes the link to the right edge, and the 5-pixel bottom border separates it
        // from the rule details.
        return BoxBuilder.createHorizontal()
                .setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0))
                .addHorizontalGlue()
                .add(restoreDefaultsHyperlink)
                .getBox();
    }

    @NotNull
    private static JComponent createNotePanel()
    {
        // The "<html>" prefix makes the label render the message as HTML, which lets long text
        // wrap inside the 200 by 50 preferred size set below.
        JLabel approximationsLabel = new JLabel("<html>" + Messages2.getMessage("preferences.hud.icons.note"));
        approximationsLabel.setFont(Fonts.getStandardFont());
        approximationsLabel.setIcon(Images.ERROR_ICON);
        approximationsLabel.setOpaque(true);
        approximationsLabel.setBackground(Color.WHITE);
        approximationsLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(127, 127, 127)),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)
        ));
        approximationsLabel.setPreferredSize(new Dimension(200, 50));
        JPanel notePanel = new JPanel(new BorderLayout());
        notePanel.setOpaque(false);
        notePanel.add(approximationsLabel);
        notePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return notePanel;
    }

    private void updateRules(GameFilter ruleKey, List<IconRule> rules)
    {
        ruleDetailsPanel.setRules(ruleKey, rules);
    }

    @NotNull
    private JButton createRestoreDefaultsButton()
    {
        // Restoring asks for confirmation in the window holding the clicked button; declining
        // leaves everything unchanged.
        JButton button = new JButton(new AbstractAction(Messages2.getMessage("preferences.hud.restoredefaults"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (DialogUtils.showConfirmDialog(
                        SwingUtilities.getWindowAncestor((Component) e.getSource()),
                        Messages2.getMessage("restoredefaults.mainmessage"),
                        Messages2.getMessage("preferences.hud.icons.restoredefaults.submessage"),
                        Messages2.getMessage("button.restore"),
                        Messages2.getMessage("button.cancel"))) {
                    restoreDefaults();
                }
            }
        });
        button.setFont(Fonts.getStandardFont());
        return button;
    }

    private void restoreDefaults()
    {
        // The spinner only notifies listeners when its value changes, so the preference is also
        // written directly. Otherwise a spinner already at 25 would keep a different stored value,
        // such as a clamped-up 10.
        thresholdSpinner.setValue(25);
        Preferences.setInt(UserDefaults.ICON_THRESHOLD, 25);
        // Defaults are reset in the manager before the model is rebuilt, so the combo lists the
        // default keys.
        IconRuleManager.getInstance().resetToDefaults();
        ruleSetComboBox.setModel(createRuleSetModel());
        ruleSetComboBox.setSelectedItem(0);
        refreshSelection();
    }

    @NotNull
    private JComboBox<GameFilter> createRuleSetComboBox()
    {
        // The listener is added after the model is installed, so building the combo fires no
        // refresh. Later selections, including setSelectedItem calls, rerun refreshSelection.
        JComboBox<GameFilter> comboBox = new JComboBox<>(createRuleSetModel());
        comboBox.addActionListener(event -> refreshSelection());
        comboBox.setFont(Fonts.getStandardFont());
        return comboBox;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    private DefaultComboBoxModel<GameFilter> createRuleSetModel()
    {
        // The keys are copied into a Vector for DefaultComboBoxModel, which selects the first key
        // when the list is non-empty and nothing when it is empty.
        List<GameFilter> ruleSets = IconRuleManager.getInstance().getRuleSetKeys();
        Vector<GameFilter> vector = new Vector<>(ruleSets);
        return new DefaultComboBoxModel<>(vector);
    }

    private void refreshSelection()
    {
        // A null key means the model is empty; the details view then keeps its previous rules.
        GameFilter key = (GameFilter) ruleSetComboBox.getSelectedItem();
        if (key != null) {
            updateRules(key, IconRuleManager.getInstance().getRules(key));
        }

        // Index 0 is never removable. For example, with keys [A, B, C], selecting A disables
        // removal, B enables it, and no selection (-1) disables it.
        boolean editable = ruleSetComboBox.getSelectedIndex() > 0;
        removeAction.setEnabled(editable);
    }

    private JComponent createRuleSetRow()
    {
        JComponent segmentedButtons = SegmentedButtons.createSegmentedBar(addAction, removeAction);

        return BoxBuilder.createHorizontal()
                .add(ruleSetComboBox)
                .addHorizontalStrut(5)
                .add(segmentedButtons)
                .setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0))
                .getBox();
    }

    private JSpinner createThresholdSpinner()
    {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(25, 25, 200, 1));
        // Each change is saved at once and the HUD is updated, with no separate apply step. A
        // programmatic setValue to a different value triggers this as well.
        spinner.addChangeListener(e -> {
            int value = (Integer) spinner.getValue();
            Preferences.setInt(UserDefaults.ICON_THRESHOLD, value);
            HudController.getInstance().update();
        });
        spinner.setFont(Fonts.getStandardFont());
        return spinner;
    }

    private void initializeControls()
    {
        // If the clamped value differs from the initial 25, this fires the spinner listener, which
        // stores it back and updates the HUD.
        int threshold = getClampedThreshold();
        thresholdSpinner.setValue(threshold);

        refreshSelection();
    }

    private int getClampedThreshold()
    {
        int threshold = Preferences.getInt(UserDefaults.ICON_THRESHOLD);
        // Out-of-range stored values are pulled to the nearest bound: 10 becomes 25, 350 becomes
        // 200, and 80 stays 80.
        return threshold < 25 ? 25 : Math.min(threshold, 200);
    }

    private class AddRuleSetAction
            extends AbstractAction
    {
        public AddRuleSetAction()
        {
            // The action has no name, only an icon; the localized text becomes its tooltip.
            super(null, Images.ADD_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("preferences.hud.addiconruleset.title"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // A null result means no filter was chosen, so nothing is added.
            GameFilter key = SharkScopeFilterDialog2.show(SwingUtilities.getWindowAncestor((JComponent) e.getSource()));
            if (key == null) {
                return;
            }

            IconRuleManager.getInstance().addRuleSet(key);
            // The model is rebuilt from the manager, then the new key is selected, which fires the
            // combo listener and shows that key's rules.
            ruleSetComboBox.setModel(createRuleSetModel());
            ruleSetComboBox.setSelectedItem(key);
        }
    }

    private class RemoveRuleSetAction
            extends AbstractAction
    {
        public RemoveRuleSetAction()
        {
            super(null, Images.REMOVE_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("preferences.hud.removeiconruleset.title"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            removeSelectedRuleSet((JComponent) e.getSource());
            // This also runs when removal was declined. After a removal it shows the rules of
            // whichever key the new model selects.
            refreshSelection();
        }
    }

    private void removeSelectedRuleSet(JComponent parentComponent)
    {
        // Index 0 and no selection (-1) are left alone, matching the enabled rule in
        // refreshSelection.
        if (ruleSetComboBox.getSelectedIndex() < 1) {
            return;
        }

        GameFilter filter = (GameFilter) ruleSetComboBox.getSelectedItem();

        if (!DialogUtils.showConfirmDialog(
                SwingUtilities.getWindowAncestor(parentComponent),
                Messages2.getMessage("preferences.hud.removeiconruleset.title"),
                Messages2.getMessage("preferences.hud.removeiconruleset.description", filter),
                Messages2.getMessage("button.yes"),
                Messages2.getMessage("button.no"))) {
            return;
        }

        // Rebuilding the model makes the first remaining key selected, if any remain.
        IconRuleManager.getInstance().removeRuleSet(filter);
        ruleSetComboBox.setModel(createRuleSetModel());
    }
}
