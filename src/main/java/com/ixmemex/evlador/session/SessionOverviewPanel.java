/*
 * Builds the session sidebar, a right-aligned Swing column. It holds the play-money checkbox, the
 * reset and inactivity buttons, the elapsed clock and five statistic value labels, each with a
 * small caption. Everything is coloured for night view when that mode was on at construction. It
 * implements SessionView by writing pushed text into those components, so those methods are
 * expected on the event thread, as SessionMonitor calls them. getRootComponent returns the padded
 * panel to embed.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.actions.ResetSessionAction;
import com.ixmemex.evlador.gui.actions.SessionInactivityAction;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class SessionOverviewPanel implements SessionView {

    /**
     * Read once. It must stay declared before playMoneyCheckBox, because field initializers run in
     * order and createPlayMoneyCheckBox reads it.
     */
    private final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

    private final JLabel handsPlayedLabel = new JLabel("");
    private final JLabel tournamentsPlayedLabel = new JLabel("");
    private final JLabel handsPerHourLabel = new JLabel("");
    private final JLabel dollarsWonLabel = new JLabel("");
    private final JLabel dollarsWonPerHourLabel = new JLabel("");
    private final JLabel elapsedTimeLabel = new JLabel("");
    /**
     * Assigned by createToggleRow while the constructor runs.
     */
    private JLabel statusLabel;

    private final JCheckBox playMoneyCheckBox = createPlayMoneyCheckBox();

    private final JComponent rootComponent;

    /**
     * The explicit null initializer runs before the constructor body, so the button that
     * createToggleRow assigns there is kept.
     */
    private JButton toggleButton = null;

    public SessionOverviewPanel() {
        Box statisticsBox = BoxBuilder.box()
                .add(playMoneyCheckBox)
                .gap(10)
                .add(createSessionButton())
                .gap(10)
                .add(styleValueLabel(elapsedTimeLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.elapsedtime")))
                .gap(10)
                .add(createToggleRow())
                .gap(10)
                .add(styleValueLabel(handsPlayedLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.handsplayed")))
                .gap(10)
                .add(styleValueLabel(tournamentsPlayedLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.tournamentsplayed")))
                .gap(10)
                .add(styleValueLabel(handsPerHourLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.handsplayedperhour")))
                .gap(10)
                .add(styleValueLabel(dollarsWonLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.dollarswon")))
                .gap(10)
                .add(styleValueLabel(dollarsWonPerHourLabel))
                .add(createCaptionLabel(Translations.get("sessionoverview.dollarswonperhour")))
                .gap(10)
                .glue()
                .opaque(false)
                .build();
        // Caps the column at 200 pixels wide; the large height leaves its vertical size
        // effectively free.
        statisticsBox.setMaximumSize(new Dimension(200, 2000));
        if (darkMode) {
            statisticsBox.setBackground(AppConstants.NIGHT_BACKGROUND);
            statisticsBox.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        // The outer panel carries the background and the 10-pixel padding. The inner column is
        // non-opaque, so that background shows through.
        this.rootComponent = BoxBuilder.panel()
                .add(statisticsBox)
                .fill()
                .opaque(true)
                .background(darkMode ? AppConstants.NIGHT_BACKGROUND : Color.WHITE)
                .border(BorderFactory.createEmptyBorder(10, 10, 10, 10))
                .build();
    }

    private JCheckBox createPlayMoneyCheckBox() {
        JCheckBox checkBox = new JCheckBox(Translations.get("chiptype.playmoney"));
        // Starts unselected, matching the CASH chip type that SessionMonitor begins with.
        checkBox.setSelected(false);
        checkBox.setFont(FontUtils.getDefaultFont());
        checkBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
        checkBox.setOpaque(true);
        if (darkMode) {
            checkBox.setBackground(AppConstants.NIGHT_BACKGROUND);
            checkBox.setForeground(AppConstants.NIGHT_FOREGROUND);
        } else {
            checkBox.setBackground(Color.WHITE);
        }
        return checkBox;
    }

    @NotNull
    private JLabel styleValueLabel(JLabel label) {
        label.setFont(FontUtils.getDefaultFont().deriveFont(16.0f));
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        // Placeholder until the first update arrives.
        label.setText("--");
        if (darkMode) {
            label.setBackground(AppConstants.NIGHT_BACKGROUND);
            label.setForeground(AppConstants.NIGHT_FOREGROUND);
        }
        return label;
    }

    @NotNull
    private JLabel createCaptionLabel(String text) {
        JLabel label = new JLabel(text);
        // Captions use 9 pt, under their 16 pt value labels.
        label.setFont(FontUtils.getDefaultFont().deriveFont(9.0f));
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        if (darkMode) {
            label.setBackground(AppConstants.NIGHT_BACKGROUND);
            label.setForeground(AppConstants.NIGHT_FOREGROUND);
        }
        return label;
    }

    public JLabel getHandsPlayedLabel() {
        return handsPlayedLabel;
    }

    public JLabel getTournamentsPlayedLabel() {
        return tournamentsPlayedLabel;
    }

    public JLabel getDollarsWonLabel() {
        return dollarsWonLabel;
    }

    public JLabel getDollarsWonPerHourLabel() {
        return dollarsWonPerHourLabel;
    }

    public JLabel getElapsedTimeLabel() {
        return elapsedTimeLabel;
    }

    public JLabel getStatusLabel() {
        return statusLabel;
    }

    public JCheckBox getPlayMoneyCheckBox() {
        return playMoneyCheckBox;
    }

    public JLabel getHandsPerHourLabel() {
        return handsPerHourLabel;
    }

    public void setToggleButtonText(String text) {
        // The text is set on the event thread, so this can be called from any thread. It needs
        // createToggleRow to have run, which the constructor ensures.
        SwingUtilities.invokeLater(() -> toggleButton.setText(text));
    }

    private JButton createSessionButton() {
        // The action object supplies the button's text and click behaviour.
        JButton button = new JButton(new ResetSessionAction());
        button.setAlignmentX(Component.RIGHT_ALIGNMENT);
        if (darkMode) {
            button.setBackground(AppConstants.NIGHT_BACKGROUND);
            button.setForeground(AppConstants.NIGHT_FOREGROUND);
            button.setOpaque(true);
        }
        return button;
    }

    /** The inactivity button together with its adjacent status label. */
    private Box createToggleRow() {
        toggleButton = new JButton(new SessionInactivityAction());
        toggleButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        if (darkMode) {
            toggleButton.setBackground(AppConstants.NIGHT_BACKGROUND);
            toggleButton.setForeground(AppConstants.NIGHT_FOREGROUND);
        }
        // Created empty; setStatus writes to the toggle button, not to this label.
        statusLabel = new JLabel();
        if (darkMode) {
            statusLabel.setBackground(AppConstants.NIGHT_BACKGROUND);
            statusLabel.setForeground(AppConstants.NIGHT_FOREGROUND);
        }
        return BoxBuilder.box()
                .add(toggleButton)
                .gap(10)
                .add(statusLabel)
                .build();
    }

    @Override
    public void setSessionStats(String hands, String tournaments, String hoursPerHour,
                                String won, String wonPerHour) {
        // Plain label writes, so the caller must be on the event thread.
        handsPlayedLabel.setText(hands);
        tournamentsPlayedLabel.setText(tournaments);
        handsPerHourLabel.setText(hoursPerHour);
        dollarsWonLabel.setText(won);
        dollarsWonPerHourLabel.setText(wonPerHour);
    }

    @Override
    public void setClock(int hours, int minutes, int seconds, boolean stopped) {
        StringBuilder sb = new StringBuilder("<html>");
        sb.append("&nbsp;".repeat(11));
        // Example: 1, 5, 9 gives eleven non-breaking spaces, then 01:05:09. The newline is plain
        // HTML whitespace, so only the br below starts a second line.
        sb.append(String.format("%02d:%02d:%02d\n", hours, minutes, seconds));
        if (stopped) {
            String paused = Translations.get("sessionoverview.stopped");
            sb.append("<br>");
            // Right-aligns the stopped caption under the time by padding it to 18 characters, so a
            // 7-character caption gets 11 spaces. Math.max avoids a negative count, which
            // String.repeat rejects, for captions longer than 18.
            sb.append("&nbsp;".repeat(Math.max(0, 18 - paused.length())));
            sb.append(paused);
        }
        sb.append("</html>");
        elapsedTimeLabel.setText(sb.toString());
    }

    @Override
    public void setStatus(String inactivityText) {
        // The status text goes onto the inactivity button, via invokeLater.
        setToggleButtonText(inactivityText);
    }

    @Override
    public void onPlayMoneyToggled(Consumer<Boolean> handler) {
        // Each call adds another listener. The handler gets the selection state after the click,
        // with true meaning play money.
        playMoneyCheckBox.addActionListener(e -> handler.accept(playMoneyCheckBox.isSelected()));
    }

    public JComponent getRootComponent() {
        return rootComponent;
    }
}
