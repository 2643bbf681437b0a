/*
 * Modal dialog that edits a colour scheme in a RangeEditorPanel and returns the edited scheme to
 * the caller after it closes. One constructor takes a ColorScheme directly; the other converts a
 * StatisticSet's marks into ColorMark entries first. getSelectedColors converts the panel's scheme
 * back into a StatisticSet. Both buttons dispose the dialog, so the caller reads isConfirmed and
 * the colours once setVisible returns.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.RangeEditorPanel;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.factories.Borders;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class StatisticColorsDialog extends JDialog {

    private boolean confirmed = true;
    private final RangeEditorPanel colorPanel;

    public StatisticColorsDialog(ColorScheme scheme) {
        setTitle(Translations.t("colorrules.statisticcolors"));
        WindowHelper.setWindowIcons(this);
        // Being modal, setVisible(true) blocks the caller until the dialog is disposed.
        setModal(true);
        setResizable(false);

        colorPanel = new RangeEditorPanel(scheme, false);

        JButton okButton = new JButton(new AbstractAction(Translations.t("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.t("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        // Glue before the buttons pushes OK and Cancel to the right edge of the bar.
        ButtonBarBuilder2 buttonBuilder = ButtonBarBuilder2.createLeftToRightBuilder();
        buttonBuilder.addGlue();
        buttonBuilder.addButton(okButton, cancelButton);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(Borders.DIALOG_BORDER);
        contentPanel.add(colorPanel.getPanel(), BorderLayout.CENTER);
        contentPanel.add(buttonBuilder.getPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);

        // Escape is bound through WindowHelper, so the dialog can be closed from the keyboard.
        WindowHelper.bindEscapeKey(this);

        // Packing sizes the fixed-size dialog to its content before it is centred on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Edits a rule of the older preference pages, which keep their colour marks as StatisticSet.
     */
    public StatisticColorsDialog(StatisticSet rule) {
        // Lists.transform returns a view, so each StatisticSet mark is converted to a ColorMark
        // when the scheme reads it.
        this(ColorScheme.of(rule.getStatistic(),
                Lists.transform(rule.getStatistics(), mark -> new ColorMark(mark.getColor(), mark.getThreshold()))));
    }

    private void onCancel() {
        confirmed = true;
        dispose();
    }

    private void onOk() {
        confirmed = false;
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns the scheme from the panel, so it reflects any edits the user made.
     */
    public ColorScheme getColorRules() {
        return colorPanel.getStatistic();
    }

    /**
     * The panel's current statistic as a StatisticSet, for the older preference pages.
     */
    public StatisticSet getSelectedColors() {
        ColorScheme scheme = getColorRules();
        // Maps each entry back to the color package's ColorMark, the mark type StatisticSet takes.
        return StatisticSet.of(scheme.getStatistic(), Lists.transform(scheme.getEntries(),
                mark -> new com.ixmemex.evlador.color.ColorMark(mark.getColor(), mark.getThreshold())));
    }

}
