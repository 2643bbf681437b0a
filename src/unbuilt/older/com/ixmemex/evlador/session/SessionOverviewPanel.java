/*
 * Builds a white panel with one right-aligned vertical column. It holds a play money check box, a
 * reset session button, the elapsed-time clock, the inactivity button and its label, and five
 * statistic values, each followed by a smaller caption. The value labels start as "--" and are
 * exposed through getters so another object can fill them. The only text the panel sets itself
 * after construction is the inactivity button caption, through setResetText.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.gui.actions.ResetSessionAction;
import com.ixmemex.evlador.gui.actions.SessionInactivityAction;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class SessionOverviewPanel {

    /**
     * Value labels, filled from outside; each is styled and gets its caption while the constructor
     * builds the column.
     */
    private final JLabel handsPlayedLabel = new JLabel("");
    private final JLabel handsPlayedAltLabel = new JLabel("");
    private final JLabel tournamentsPlayedLabel = new JLabel("");
    private final JLabel handsPerHourLabel = new JLabel("");
    private final JLabel dollarsWonLabel = new JLabel("");
    private final JLabel elapsedTimeLabel = new JLabel("");
    /**
     * Assigned in createResetPanel during construction; it stays null until then.
     */
    private JLabel resetLabel;
    /**
     * Field initializers run before the constructor body, so the check box exists when the builder
     * adds it.
     */
    private final JCheckBox playMoneyCheckBox = createPlayMoneyCheckBox();
    private final JComponent panel;
    /**
     * Created by createResetPanel; setResetText depends on construction having finished.
     */
    private JButton resetButton = null;

    public SessionOverviewPanel() {
        // Order matters: each value label comes directly before the caption that describes it, so
        // swapping adds would mislabel a value.
        Box buttons = BoxBuilder.createVertical()
                .add(playMoneyCheckBox)
                .addVerticalStrut(10)
                .add(createResetButton())
                .addVerticalStrut(10)
                .add(styleValueLabel(elapsedTimeLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.elapsedtime")))
                .addVerticalStrut(10)
                .add(createResetPanel())
                .addVerticalStrut(10)
                .add(styleValueLabel(handsPlayedLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.handsplayed")))
                .addVerticalStrut(10)
                .add(styleValueLabel(handsPlayedAltLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.tournamentsplayed")))
                .addVerticalStrut(10)
                .add(styleValueLabel(tournamentsPlayedLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.handsplayedperhour")))
                .addVerticalStrut(10)
                .add(styleValueLabel(handsPerHourLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.dollarswon")))
                .addVerticalStrut(10)
                .add(styleValueLabel(dollarsWonLabel))
                .add(createCaptionLabel(Messages2.getMessage("sessionoverview.dollarswonperhour")))
                .addVerticalStrut(10)
                .addVerticalGlue()
                .setOpaque(false)
                .getBox();
        // Caps the column at 200 pixels wide so the horizontal glue takes the remaining width.
        buttons.setMaximumSize(new Dimension(200, 2000));

        // The column is placed first and the glue after it, so the statistics stay on the left
        // with a 10-pixel empty border around the panel.
        panel = BoxBuilder.createHorizontal()
                .add(buttons)
                .addHorizontalGlue()
                .setOpaque(true)
                .setBackground(Color.WHITE)
                .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10))
                .getBox();
    }

    private JCheckBox createPlayMoneyCheckBox() {
        JCheckBox playMoneyCheckBox = new JCheckBox(
                Messages2.getMessage("chiptype.playmoney"));
        playMoneyCheckBox.setSelected(false);
        playMoneyCheckBox.setFont(Fonts.defaultFont());
        playMoneyCheckBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
        playMoneyCheckBox.setOpaque(true);
        playMoneyCheckBox.setBackground(Color.WHITE);
        return playMoneyCheckBox;
    }

    @NotNull
    private JLabel styleValueLabel(JLabel label) {
        label.setFont(Fonts.defaultFont().deriveFont(16f));
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        label.setText("--");
        return label;
    }

    @NotNull
    private JLabel createCaptionLabel(String text) {
        JLabel label = new JLabel(text);
        // Captions use 9-point text under the 16-point values.
        label.setFont(Fonts.defaultFont().deriveFont(9f));
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return label;
    }

    public JLabel getHandsPlayedLabel() {
        return handsPlayedLabel;
    }

    public JLabel getHandsPlayedAltLabel() {
        return handsPlayedAltLabel;
    }

    public JLabel getHandsPerHourLabel() {
        return handsPerHourLabel;
    }

    public JLabel getDollarsWonLabel() {
        return dollarsWonLabel;
    }

    public JLabel getElapsedTimeLabel() {
        return elapsedTimeLabel;
    }

    public JLabel getResetLabel() {
        return resetLabel;
    }

    public JCheckBox getPlayMoneyCheckBox() {
        return playMoneyCheckBox;
    }

    public JLabel getTournamentsPlayedLabel() {
        return tournamentsPlayedLabel;
    }

    public void setResetText(String text) {
        // The button is changed on the Swing thread, so any thread may call this; the text may be
        // HTML, as produced by SessionMonitor.inactivityText.
        SwingUtilities.invokeLater(() -> resetButton.setText(text));
    }

    private JButton createResetButton() {
        // The action supplies the button's text and behavior.
        JButton button = new JButton(new ResetSessionAction());
        button.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return button;
    }

    private Box createResetPanel() {
        // Assigns resetButton and resetLabel as a side effect of building the box.
        resetButton = new JButton(new SessionInactivityAction());
        resetButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        resetLabel = new JLabel();
        return BoxBuilder.createVertical()
                .add(resetButton)
                .addVerticalStrut(10)
                .add(resetLabel)
                .getBox();
    }

    public JComponent getPanel() {
        return panel;
    }


}
