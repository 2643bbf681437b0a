/*
 * Builds a blue banner with a message row above a row of buttons to register or buy a license.
 * setMessage and setShown update the view and then run the single onChange callback, if one is
 * set, so the holder can react to each change. showTrialStatus composes the trial text and the
 * days-left count into one message through setMessage.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.components.TextPaneFactory;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.util.BrowserUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.border.Border;

import static com.ixmemex.evlador.translations.Translations.translate;

public class TrialBanner {

    private final JComponent container;
    private final JEditorPane messageArea;
    /**
     * Starts as a single space to match the text pane's initial content; getMessage returns this
     * stored string, not text read back from the pane.
     */
    private String message = " ";
    private Runnable onChange;

    public TrialBanner() {
        final Font font = FontUtils.getNormalLabelFont().deriveFont(14.0f);
        final int padding = 10;

        messageArea = TextPaneFactory.create(" ", font);
        messageArea.setForeground(Color.WHITE);
        final Border messageBorder = BorderFactory.createEmptyBorder(padding, padding, padding, padding);
        messageArea.setBorder(messageBorder);

        // The height is capped at the font size plus both paddings plus 4, so 14 + 20 + 4 = 38
        // pixels, while the width keeps the pane's own maximum, so the message row cannot grow
        // taller than one padded line.
        final Dimension maximumSize = new Dimension(
                messageArea.getMaximumSize().width,
                font.getSize() + padding * 2 + 4);
        messageArea.setMaximumSize(maximumSize);

        final Color backgroundColor = new Color(10, 80, 208);

        final JButton buyNowButton = new JButton(new AbstractAction(translate("registration.buynow")) {
            public void actionPerformed(ActionEvent e) {
                openPurchasePage();
            }
        });
        buyNowButton.setFont(FontUtils.getNormalLabelFont().deriveFont(14.0f));

        final JLabel boughtALicenseLabel = new JLabel(translate("registration.boughtalicense"));
        boughtALicenseLabel.setForeground(Color.WHITE);
        boughtALicenseLabel.setFont(font);

        final ActionButton registerButton = new ActionButton(new AbstractAction(translate("registration.register")) {
            public void actionPerformed(ActionEvent e) {
                showRegisterForm();
            }
        });
        registerButton.setForeground(Color.WHITE);
        registerButton.setFont(font);

        // The matte border draws a 1-pixel gray line only along the top; the message fills the
        // first row, and the label, register link and buy button form the second.
        container = BoxBuilder.create()
                .border(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY))
                .fill(true)
                .background(backgroundColor)
                .add(messageArea)
                .nextRow()
                .add(boughtALicenseLabel).spacing(5)
                .add(registerButton).spacing(10)
                .add(buyNowButton).spacing(10)
                .build();
    }

    public JComponent getView() {
        return container;
    }

    public void setShown(final boolean visible) {
        container.setVisible(visible);
        notifyChange();
    }

    public void setMessage(final String message) {
        this.message = message;
        messageArea.setText(message);
        notifyChange();
    }

    public boolean isShown() {
        return container.isVisible();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each call creates and shows a new RegisterDialog.
     */
    public void showRegisterForm() {
        WindowHelper.packAndShow(new RegisterDialog());
    }

    public void openPurchasePage() {
        BrowserUtil.open(com.ixmemex.evlador.util.AppConstants.getPurchaseUrl());
    }

    /**
     * Only one callback is held: a new one replaces the previous one, and null turns notifications
     * off.
     */
    public void setOnChange(final Runnable runnable) {
        this.onChange = runnable;
    }

    private void notifyChange() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /**
     * Shows the trial message together with the number of days left.
     *
     * @param daysLeft how many days the user has left until trial ends
     */
    public void showTrialStatus(final long daysLeft) {
        // Example: a daysLeft of 3 produces the trial text, a space, the days-remaining text and "
        // 3"; the count is not checked, so zero or negative values are shown as given.
        final String message = translate("registration.trialfullaccessmessage") ;
        final String daysLeftMessage = translate("registration.daysremaining") + " " + daysLeft;
        setMessage(message + " " + daysLeftMessage);
    }

}
