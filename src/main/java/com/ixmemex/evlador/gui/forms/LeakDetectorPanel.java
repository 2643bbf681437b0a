/*
 * Builds a white vertical Swing panel for one leak detector: a title, an optional disclaimer and
 * description, start buttons, a hand-count line, a red warning line and a content area. The start
 * buttons, or the constructor itself, call the detector's render method with this panel and a
 * table type. The detector then reports back through setHandCount, setWarning and setContent. The
 * three fields initialised at their declaration exist before the constructor body runs, so those
 * callbacks work even when render is called from inside the constructor.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.actions.leakdetectors.LeakDetector;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LeakDetectorPanel {
    private final JComponent rootComponent;
    private final JLabel warningLabel = new JLabel("warning");
    /**
     * Built by createPanel during field initialisation; setContent replaces its child each time a
     * result arrives.
     */
    private final JPanel contentPanel = createPanel();
    private final JLabel handCountLabel = new JLabel("handCountLabel");
    /**
     * Set from the constructor's playerAgainst argument; when it is non-null, setHandCount puts
     * the player name in front of the count.
     */
    private String playerName = null;

    /**
     * render and tournament are unboxed, so a null for either throws NullPointerException. With
     * render true the panel shows the disclaimer, the description and both start buttons. With
     * render false it builds a compact form whose behaviour depends on the tournament flag and the
     * automatic-calculations preference.
     */
    public LeakDetectorPanel(final LeakDetector leakDetector, Boolean render, Boolean tournament, String playerAgainst) {
        playerName = playerAgainst;
        // The "<html>" prefix makes the label render HTML, and the 400px body width makes long
        // text wrap instead of widening the panel; without render the label is empty.
        JLabel disclaimer = render ? new JLabel("<html><body style='width:400px'>" + Translations.get("leakdetectors.disclaimer")) : new JLabel(""); 
        disclaimer.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        disclaimer.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JLabel description = render ? new JLabel("<html><body style='width:400px'>" + leakDetector.getDescription()) : new JLabel("");
        description.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        description.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel title = new JLabel(leakDetector.getName());
        title.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_TITLE_LABLE));
        title.setAlignmentX(Component.LEFT_ALIGNMENT);

        warningLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        warningLabel.setForeground(Color.RED);
        // A blank rather than empty text keeps the label one line tall before any warning is set.
        warningLabel.setText("  ");
        warningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        handCountLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        handCountLabel.setText(" ");
        handCountLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JButton start1;
        JButton start2;

        // Full mode offers both buttons so the user picks ring games or tournaments; each click
        // runs the detector again on this same panel.
        if (render) {
            start1 = new JButton(new AbstractAction(Translations.get("leakdetectors.startringgames")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    leakDetector.render(LeakDetectorPanel.this, TableType.RING_GAMES);
                }
            });
            start1.setAlignmentX(Component.LEFT_ALIGNMENT);
            start1.setFont(FontUtils.getNormalLabelFont());

            start2 = new JButton(new AbstractAction(Translations.get("leakdetectors.starttournaments")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    leakDetector.render(LeakDetectorPanel.this, TableType.TOURNAMENTS);
                }
            });
            start2.setAlignmentX(Component.LEFT_ALIGNMENT);
            start2.setFont(FontUtils.getNormalLabelFont());
        } else {
            // Automatic mode calculates at once, choosing the table type from the tournament flag,
            // and hides both buttons.
            if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
                Log.info("Calculating " + leakDetector.getName() + " leaks for player: " + playerAgainst);
                if (tournament) {
                    leakDetector.render(LeakDetectorPanel.this, TableType.TOURNAMENTS);
                } else {
                    leakDetector.render(LeakDetectorPanel.this, TableType.RING_GAMES);
                }

                // Hidden placeholder buttons are still created because both variables are added to
                // the box below.
                start1 = new JButton("");
                start1.setVisible(false);

                start2 = new JButton("");
                start2.setVisible(false);
            } else {
                // Manual compact mode shows only the button for the matching table type, labelled
                // with the generic start text; for example, tournament true shows start2 and hides
                // start1.
                if (tournament) {
                    start1 = new JButton("");
                    start1.setVisible(false);

                    start2 = new JButton(new AbstractAction(Translations.get("leakdetectors.start")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            leakDetector.render(LeakDetectorPanel.this, TableType.TOURNAMENTS);
                        }
                    });
                    start2.setAlignmentX(Component.LEFT_ALIGNMENT);
                    start2.setFont(FontUtils.getNormalLabelFont());
                } else {
                    start2 = new JButton("");
                    start2.setVisible(false);

                    start1 = new JButton(new AbstractAction(Translations.get("leakdetectors.start")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            leakDetector.render(LeakDetectorPanel.this, TableType.RING_GAMES);
                        }
                    });
                    start1.setAlignmentX(Component.LEFT_ALIGNMENT);
                    start1.setFont(FontUtils.getNormalLabelFont());
                }
            }
        }

        // The add calls give the top-to-bottom order on screen, and the gap calls separate the
        // groups. rootComponent is assigned only here, after any render call above, so
        // getComponent returns null until the constructor has finished.
        rootComponent = BoxBuilder.createVertical().
                border(BorderFactory.createEmptyBorder(10, 10, 10, 10)).
                opaque(true).
                background(Color.WHITE).
                gap(10).
                add(disclaimer).
                gap(10).
                add(title).
                add(description).
                gap(10).
                add(start1).
                add(start2).
                add(handCountLabel).
                add(warningLabel).
                gap(10).
                add(contentPanel).
                gap(10).
                build();
        ThemeManager.getInstance().applyTheme(rootComponent);
    }

    /**
     * Uses a left-aligned flow layout. The panel is non-opaque so the white root background shows
     * through, and its left X alignment lines it up with the labels in the vertical box.
     */
    private JPanel createPanel() {
        final FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        final JPanel p = new JPanel(flowLayout);
        p.setOpaque(false);
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        return p;
    }

    public JComponent getComponent() {
        return rootComponent;
    }

    public void setWarning(String message) {
        warningLabel.setText(message);
    }

    public JLabel getHandCountLabel() {
        return handCountLabel;
    }

    /**
     * Formats the count with the integer dash format and the translated hand-count text. With a
     * player name, the label becomes the translated player label, the name in single quotes, a
     * colon, then the count text.
     */
    public void setHandCount(long handCountLong) {
        String handCount = NumberFormats.getIntegerDashFormat().format(handCountLong);
        String label = Translations.get("leakdetectors.handcount", handCount);
        if (playerName != null) {
            label = Translations.get("filter.player") + " '" + playerName + "': " + label;
        }
        getHandCountLabel().setText(label);
    }

    /**
     * Removing everything first means only the latest result is shown; revalidate makes Swing lay
     * out the panel again for the new child.
     */
    public void setContent(JComponent component) {
        contentPanel.removeAll();
        contentPanel.add(component, BorderLayout.WEST);
        contentPanel.revalidate();
    }
}
