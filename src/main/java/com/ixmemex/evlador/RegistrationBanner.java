/*
 * Builds a horizontal strip with a gray top line and a solid colored background, holding a
 * one-line message pane on the left and, pushed to the right, a label, a register button and a
 * buy-now button. The buy action opens the configured purchase URL in a browser, and the register
 * action shows a registration dialog centered on screen. Callers embed the component from
 * getPanel, show or hide it with setVisible, and change its text through setMessage or
 * updateTrialMessage, both of which write to the same message pane.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.components.PaneFactory;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

public class RegistrationBanner {

    private final JComponent panel;

    private final JEditorPane messagePane;

    public RegistrationBanner() {
        // A 14-point font shared by the message pane, the label and the register button; the
        // buy-now button derives its own 14-point font separately.
        Font font = Fonts.baseFont().deriveFont((float)14);

        int padding = 10;
        messagePane = PaneFactory.createEditorPane(" ", font);
        messagePane.setForeground(Color.WHITE);
        messagePane.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));

        // Caps the height so the box layout cannot stretch the pane vertically: a 14-point font
        // with padding 10 gives 14 + 20 + 4 = 38 pixels, while the width keeps the pane's existing
        // maximum.
        Dimension paneMaxSize = new Dimension(messagePane.getMaximumSize().width, font.getSize() + padding * 2 + 4);
        messagePane.setMaximumSize(paneMaxSize);

        Color backgroundColor = new Color(10, 80, 208);

        Action buyNowAction = new AbstractAction(Messages2.getMessage("registration.buynow")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.open(AppSettings.getBuyUrl());
            }
        };
        JButton buyNowButton = new JButton(buyNowAction);
        buyNowButton.setFont(Fonts.baseFont().deriveFont(14f));

        JLabel alreadyBoughtLabel = new JLabel(Messages2.getMessage("registration.boughtalicense"));
        alreadyBoughtLabel.setForeground(Color.WHITE);
        alreadyBoughtLabel.setFont(font);

        Action registerAction = new AbstractAction(Messages2.getMessage("registration.register")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new dialog is created on each click, so no dialog state carries over between
                // openings.
                RegisterDialog registerDialog = new RegisterDialog();
                WindowUtils.showCentered(registerDialog);
            }
        };
        ActionButton registerButton = new ActionButton(registerAction);
        registerButton.setForeground(Color.WHITE);
        registerButton.setFont(font);

        // The order of the add calls fixes the left-to-right layout; the glue after the message
        // pane takes up spare width, which keeps the label and buttons right-aligned with 5- and
        // 10-pixel gaps.
        panel = BoxBuilder.createHorizontal().
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY)).
            setOpaque(true).
            setBackground(backgroundColor).
            add(messagePane).addHorizontalGlue().
            add(alreadyBoughtLabel).addHorizontalStrut(5).
            add(registerButton).addHorizontalStrut(10).
            add(buyNowButton).addHorizontalStrut(10).getBox();
    }

    public JComponent getPanel() {
        return panel;
    }

    public void setVisible(boolean visible) {
        panel.setVisible(visible);
    }

    public void setMessage(String message) {
        messagePane.setText(message);
    }

    /**
     * Joins the two localized strings and the count with single spaces, so 5 days gives
     * "<full-access text> <days-remaining text> 5"; the number itself is neither localized nor
     * pluralized.
     */
    public void updateTrialMessage(long daysRemaining) {
        String message1 = Messages2.getMessage("registration.trialfullaccessmessage");
        String message2 = Messages2.getMessage("registration.daysremaining") + " " + daysRemaining;

        setMessage(message1 + " " + message2);
    }

}
