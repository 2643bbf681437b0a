/*
 * Shows either a plain white strip or a pink problem banner, switching through showProblem on the
 * name and action inside a NamedAction. A blank name clears the border, text, icon and button
 * action. A non-blank name adds a gray bottom rule and the error icon, shows the name as text
 * unless it equals troubleshooterTag, and binds the button when an action is present. Two shared
 * static actions are defined here: one shows the diagnostics view and the other opens the
 * configured troubleshooter URL in a browser.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.diagnostics.DiagnosticsState;
import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.services.NamedAction;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * A banner that shows the current problem message and an optional action button; with no problem
 * it turns plain white.
 */
public class ProblemHintPanel extends JPanel {

    /**
     * A light red fill, used only while a problem is shown.
     */
    private static final Color backgroundColor = new Color(255, 220, 220);

    /**
     * A single static instance shared by every panel, so any change to its state affects them all.
     */
    public static final AbstractAction howToFixAction = new AbstractAction(Messages2.getMessage("problems.howtofix")) {
        public void actionPerformed(ActionEvent e) {
            DiagnosticsState.getInstance().setVisible(true);
        }
    };
    public static final AbstractAction helpManualAction = new AbstractAction(Messages2.getMessage("problems.help.manual")) {
        public void actionPerformed(ActionEvent e) {
            // The link target is read from the troubleshooter_url property each time the action
            // fires.
            BrowserLauncher.open(AppConfig.getProperty("troubleshooter_url"));
        }
    };

    /**
     * This name shows the icon and action button but no message text.
     */
    public static final String troubleshooterTag = "TROUBLESHOOTER";

    private final JLabel messageLabel = new JLabel();
    /**
     * Despite its name, this field holds the clickable action button shown next to the message.
     */
    private final ActionButton problemText = new ActionButton();

    public ProblemHintPanel() {
        super();
        // The panel starts in the empty, no-problem state.
        showProblem(NamedAction.EMPTY);

        // Aligns the label's text and icon to its top edge.
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setVerticalTextPosition(SwingConstants.TOP);
        messageLabel.setFont(Fonts.getDefaultFont());

        problemText.setFont(Fonts.getDefaultFont());

        // Lays out left to right with 5-pixel horizontal gaps and no vertical gap.
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(messageLabel);
        add(problemText);
    }

    public void showProblem(NamedAction namedAction) {
        // A null action is rejected; a blank name clears the banner instead.
        Objects.requireNonNull(namedAction);
        String problemMessage = namedAction.getName();

        if (StringUtils.isBlank(problemMessage)) {
            setBorder(BorderFactory.createEmptyBorder());
            setBackground(Color.WHITE);
            messageLabel.setText(null);
            messageLabel.setIcon(null);
            problemText.setText("");
            // Detaching the action clears the button's action, so a cleared banner keeps no action
            // from an earlier problem.
            problemText.setAction(null);
        } else {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 0)));
            setBackground(backgroundColor);
            // The tag is compared with an exact, case-sensitive equals. Any other text is shown as
            // it is.
            messageLabel.setText((problemMessage.equals(troubleshooterTag)) ? "" : problemMessage);
            messageLabel.setIcon(Images.ERROR_ICON);
            // With no action, the button is cleared as in the blank state, but the banner stays
            // red with the icon and message.
            if (namedAction.getAction() == null) {
                problemText.setText("");
                problemText.setAction(null);
            } else {
                // The button text is set from the action's NAME before the action itself is
                // attached.
                problemText.setText((String) namedAction.getAction().getValue(Action.NAME));
                problemText.setAction(namedAction.getAction());
            }
        }
    }
}
