/*
 * Builds the preferences section for the default colour rule. It has a statistic header with a
 * chooser popup, a bordered preview of the thresholds with an edit button, and an explanation
 * line. Every change path saves through ColorRuleSettings.saveDefaultRule first and then refreshes
 * headerLabel, statisticPanel or explanationLabel. Those three fields are set only in buildPanel,
 * so buildPanel must run before resetToDefault or any refresh.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.StatisticColorsDialog;
import com.ixmemex.evlador.gui.HudStatisticLabelFactory;
import com.ixmemex.evlador.gui.LabelMouseListener;
import com.ixmemex.evlador.gui.StatisticMenuBuilder;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ColorRulesPanel2 {

    private JLabel explanationLabel;
    private JPanel statisticPanel;
    private JLabel headerLabel;

    public JPanel buildPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);

        // The authentication flag only selects which message key is used for the section title.
        boolean authenticated = AppSettings.SHARKSCOPE_AUTHENTICATED;
        // Columns are a 10dlu indent, a gap, a label column, a gap and a growing column. Each
        // empty append below fills the indent, so the next component lands in the following data
        // column.
        FormLayout layout = new FormLayout("10dlu, 4dlu, left:pref, 4dlu, left:pref:grow", "pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        final String defaultColorKey = authenticated
                ? "colorrules.defaultcolour"
                : "colorrules.defaultcolour.no.dashboard";
        String defaultColorLabel = Messages2.getMessage(defaultColorKey);

        appendSection(builder, defaultColorLabel);
        StatisticSet statisticSet = ColorRuleSettings.getDefaultRule();
        final ImmutableList<HUDStatistic> statistics = ColorRulesPanel.getAvailableStatistics();
        headerLabel = HudStatisticLabelFactory.createStatisticLabel(statisticSet.getStatistic(), createStatisticChooser(statistics));
        builder.append("");
        builder.append(headerLabel);

        final JButton editButton = WindowUtils.createIconButton(new EditAction());
        statisticPanel = new JPanel(new BorderLayout());
        statisticPanel.setBorder(BorderFactory.createEmptyBorder());
        final Box box = createStatisticBox(statisticSet);
        statisticPanel.add(box);
        // A double-click on the preview runs the edit button's action, the same as clicking the
        // button.
        statisticPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editButton.doClick();
                }
            }
        });
        // The preview sits inside statisticPanel so that refreshBox can swap its content without
        // rebuilding this row.
        Box editBox = BoxBuilder.createHorizontal().add(statisticPanel).addHorizontalStrut(2).add(editButton).getBox();
        builder.append(editBox);
        builder.nextLine();

        explanationLabel = new JLabel();
        explanationLabel.setFont(Fonts.getExplanationFont());
        updateExplanation(statisticSet);

        builder.append("");
        // The explanation spans three columns, from the label column through the growing column.
        builder.append(explanationLabel, 3);

        return panel;
    }

    private JComponent appendSection(DefaultFormBuilder builder, String defaultColorsLabel) {
        JComponent separator = builder.appendSeparator(defaultColorsLabel);
        for (Component eachComponent : separator.getComponents()) {
            if (eachComponent instanceof JLabel) {
                eachComponent.setFont(Fonts.getSectionFont());
            }
        }
        return separator;
    }

    /**
     * Updates the header text as well as the box and explanation, because a reset may change the
     * statistic itself.
     */
    private void refreshDisplay(StatisticSet statisticSet) {
        headerLabel.setText(statisticSet.getStatistic().getAbbreviationWithText());
        refreshBox(statisticSet);
        updateExplanation(statisticSet);
    }

    /**
     * Saves the built-in default before refreshing, so the stored rule and the displayed rule
     * match.
     */
    public void resetToDefault() {
        StatisticSet statisticSet = ColorRuleSettings.getBuiltinDefaultRule();
        ColorRuleSettings.saveDefaultRule(statisticSet);

        refreshDisplay(statisticSet);
    }

    @NotNull
    private Box createStatisticBox(StatisticSet statisticSet) {
        // The colours are fixed for the unselected state, so only the black foreground takes
        // effect. The 400-pixel width caps how many thresholds appear before the ellipsis.
        Box box = ColorRuleCellRenderer.createRuleBox(false, Color.WHITE, Color.BLACK, Color.WHITE, 400, statisticSet.getStatistics());
        box.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(127, 127, 127)),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        box.setOpaque(true);
        box.setBackground(Color.WHITE);
        return box;
    }

    /**
     * Uses only the first entry of the statistics, so the set must hold at least one. The colour
     * becomes lowercase hex, for example (255, 128, 0) gives "#ff8000". The "<html>" prefix makes
     * the JLabel render the message as HTML.
     */
    private void updateExplanation(StatisticSet statisticSet) {
        String statistic = statisticSet.getStatistic().getAbbreviation();
        String threshold = String.valueOf(statisticSet.getStatistics().get(0).getThresholdValue());
        Color color = statisticSet.getStatistics().get(0).getColor();
        String hexColor = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());

        String explanation = Messages2.getMessage("colorrules.default.explanation", statistic, threshold, hexColor);
        explanation = "<html>" + explanation;
        explanationLabel.setText(explanation);
    }

    /**
     * On a click it shows the statistics popup. A pick rebuilds the currently saved default rule
     * with the new statistic, saves it, and updates the clicked label and the explanation; the
     * preview box is not rebuilt here.
     */
    private LabelMouseListener createStatisticChooser(ImmutableList<HUDStatistic> statistics) {
        return (label, event) -> {
            StatisticMenuBuilder.showStatisticsPopup(event.getComponent(), statistics, (statistic, e) -> {
                StatisticSet statisticSet = ColorRuleSettings.getDefaultRule().withStatistic(statistic);
                ColorRuleSettings.saveDefaultRule(statisticSet);

                label.setText(statistic.getAbbreviationWithText());
                updateExplanation(statisticSet);
            });
        };
    }

    /**
     * Opens the colours dialog seeded with the saved default rule. A saved result refreshes the
     * preview and the explanation but not the header.
     */
    private class EditAction extends AbstractAction {

        public EditAction() {
            super("", Images.EDIT_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StatisticSet currentDefaultRule = ColorRuleSettings.getDefaultRule();
            StatisticColorsDialog statisticColorsDialog = new StatisticColorsDialog(currentDefaultRule);
            statisticColorsDialog.setVisible(true);
            if (statisticColorsDialog.isConfirmed()) {
                return;
            }

            StatisticSet statisticSet = statisticColorsDialog.getSelectedColors();
            ColorRuleSettings.saveDefaultRule(statisticSet);

            refreshBox(statisticSet);
            updateExplanation(statisticSet);
        }

    }

    /**
     * Replaces the preview with a freshly built box. revalidate lets the layout pick up the new
     * preferred size.
     */
    private void refreshBox(StatisticSet statisticSet) {
        final Box box = createStatisticBox(statisticSet);
        statisticPanel.removeAll();
        statisticPanel.add(box);
        statisticPanel.revalidate();
    }
}
