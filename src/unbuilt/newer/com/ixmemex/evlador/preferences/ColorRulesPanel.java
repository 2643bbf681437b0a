/*
 * Builds the preferences section for the default color scheme. It holds a clickable statistic
 * label, a preview of the scheme's color marks with an edit button, and a one-line explanation.
 * The scheme is read from ColorRuleStore. Each change, whether a statistic picked from the menu,
 * an edit in StatisticColorsDialog or a reset to defaults, is saved to the store first and then
 * reflected in the panel. The three component fields are assigned only in buildPanel, so
 * buildPanel must run before refresh, resetDefaults, the statistic menu or the edit action touch
 * them.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.StatisticColorsDialog;
import com.ixmemex.evlador.gui.HUDStatisticMenuBuilder;
import com.ixmemex.evlador.gui.LabelClickHandler;
import com.ixmemex.evlador.gui.StatisticLabels;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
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
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ColorRulesPanel {
    private JLabel ruleLabel;
    private JPanel previewPanel;
    private JLabel explanationLabel;

    public JPanel buildPanel() {
        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        // The empty-string appends fill the 10dlu indent column. This puts the statistic label in
        // the third column and the preview row in the fifth, and on the next line the explanation
        // spans columns three to five.
        final FormLayout layout = new FormLayout("10dlu, 4dlu, left:pref, 4dlu, left:pref:grow", "pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        appendFontSeparator(builder, Translations.get("colorrules.defaultcolour"));

        ColorScheme colorScheme = ColorRuleStore.getColorScheme();
        ImmutableList<HUDStatistic> statistics = ColorRuleDefaults.getStatistics();
        // Clicking the label opens the statistic menu built in createStatisticListener.
        ruleLabel = StatisticLabels.create(colorScheme.getStatistic(), createStatisticListener(statistics));
        builder.append("");
        builder.append(ruleLabel);

        final Action editRuleAction = new EditRuleAction();
        final JButton editButton = WindowHelper.createIconButton(editRuleAction);
        previewPanel = new JPanel(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createEmptyBorder());
        Box box = createPreviewBox(colorScheme);
        previewPanel.add(box);
        // Registered on previewPanel, not on the box, because updatePreviewBox swaps only the box
        // and the panel keeps this listener. A double click calls doClick, which runs the same
        // EditRuleAction as the button.
        previewPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editButton.doClick();
                }
            }
        });

        builder.append(BoxBuilder.create().add(previewPanel).addGap(2).add(editButton).build());
        builder.nextLine();

        explanationLabel = new JLabel();
        explanationLabel.setFont(FontUtils.getSmallFont());

        // This must come after explanationLabel is created, since updateExplanation writes its
        // text there.
        updateExplanation(colorScheme);

        builder.append("");
        builder.append(explanationLabel, 3);

        return panel;
    }

    private JComponent appendFontSeparator(DefaultFormBuilder builder, String title) {
        JComponent jc = builder.appendSeparator(title);
        for (Component c : jc.getComponents()) {
            if (c instanceof JLabel) {
                c.setFont(FontUtils.getSeparatorFont());
            }
        }
        return jc;
    }

    private void refresh(ColorScheme colorScheme) {
        // Unlike the edit action, this refresh also resets the statistic label text, because a
        // reset can change the statistic.
        ruleLabel.setText(colorScheme.getStatistic().getAbbreviationWithText());
        updatePreviewBox(colorScheme);
        updateExplanation(colorScheme);
    }

    public void resetDefaults() {
        ColorScheme defaultColorScheme = ColorRuleStore.getDefaultColorScheme();
        // The scheme is saved before the panel is refreshed, so the store and the panel show the
        // same scheme.
        ColorRuleStore.saveColorScheme(defaultColorScheme);
        refresh(defaultColorScheme);
    }

    @NotNull
    private Box createPreviewBox(ColorScheme scheme) {
        // A Box is not opaque by default, so setOpaque(true) below is needed for the white
        // background to be painted inside the grey border with 2- and 5-pixel padding.
        Box box = ColorRulePreview.createPreviewBox(false, Color.WHITE, Color.BLACK, Color.WHITE, 400, scheme.getColorMarks());
        box.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(127, 127, 127)),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        box.setOpaque(true);
        box.setBackground(Color.WHITE);
        return box;
    }

    private void updateExplanation(ColorScheme defaultColorScheme) {
        String label = defaultColorScheme.getStatistic().getAbbreviation();
        // Needs at least one color mark. Only the first mark's operator and color appear in the
        // explanation.
        String operator = String.valueOf(defaultColorScheme.getColorMarks().get(0).getOperator());
        Color c = defaultColorScheme.getColorMarks().get(0).getColor();
        // Formats the color as lowercase hex. For example, Color(255, 128, 0) gives "#ff8000".
        String colorName = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
        // The "<html>" prefix makes the JLabel render the translated text as HTML.
        String s = "<html>" +
                Translations.get("colorrules.default.explanation", label, operator, colorName);
        explanationLabel.setText(s);
    }

    private LabelClickHandler createStatisticListener(final ImmutableList<HUDStatistic> statistics) {
        // Picking a statistic reloads the stored scheme, replaces only its statistic, saves it,
        // and updates the label and the explanation. The preview is not rebuilt here.
        return (label, event) -> HUDStatisticMenuBuilder.showMenu(event.getComponent(), statistics, (statistic, event1) -> {
            ColorScheme colorScheme = ColorRuleStore.getColorScheme().withStatistic(statistic);
            ColorRuleStore.saveColorScheme(colorScheme);
            label.setText(statistic.getAbbreviationWithText());
            updateExplanation(colorScheme);
        });
    }

    private class EditRuleAction extends AbstractAction {

        public EditRuleAction() {
            super("", Icons.editIcon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ColorScheme colorScheme = ColorRuleStore.getColorScheme();
            StatisticColorsDialog dialog = new StatisticColorsDialog(colorScheme);
            dialog.setVisible(true);
            // A cancelled dialog leaves both the store and the panel unchanged.
            if (dialog.isCancelled()) {
                return;
            }
            ColorScheme newColorScheme = dialog.getColorRules();
            ColorRuleStore.saveColorScheme(newColorScheme);
            updatePreviewBox(newColorScheme);
            updateExplanation(newColorScheme);
        }
    }

    private void updatePreviewBox(final ColorScheme scheme) {
        Box box = createPreviewBox(scheme);
        previewPanel.removeAll();
        previewPanel.add(box);
        // revalidate makes the layout recompute around the newly added box.
        previewPanel.revalidate();
    }
}
