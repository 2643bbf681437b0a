package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * "No access yet" screen, shown when the user has no SharkScope access
 * (no subscription, or an expired one): a centered, bordered white card
 * with a title, a message, a "plans" button, a "check again" button and
 * a button to use another account.
 *
 * <p>All copy comes from the {@code desktopgate.*} translation keys.
 */
public final class DesktopGatePanel {

    /** The desktop gate's view reactions; the listener owns the behavior. */
    public interface DesktopGateListener {
        void onPlans();

        void onCheckAgain();

        /** Called when the user chooses to use another account. */
        void onOtherAccount();
    }

    /**
     * The text wrap width in pixels. The card's maximum width adds 64, which is the 32-pixel left
     * and right padding of the empty border.
     */
    private static final int WIDTH = 460;

    private final JPanel root = new JPanel(new GridBagLayout());
    private final JLabel titleLabel = new JLabel();
    private final JLabel bodyLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();
    private final JButton plansButton = new JButton(Translations.translate("desktopgate.plans"));
    private final JButton checkAgainButton = new JButton(Translations.translate("desktopgate.checkagain"));
    private final JButton otherAccountButton = new JButton(Translations.translate("desktopgate.otheraccount"));

    public DesktopGatePanel(DesktopGateListener listener) {
        root.setOpaque(false);

        JPanel card = new JPanel();
        card.setLayout(new BoxLayout(card, BoxLayout.Y_AXIS));
        card.setBackground(Color.WHITE);
        card.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(0xD8DCE2)),
                BorderFactory.createEmptyBorder(28, 32, 28, 32)));

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 19f));
        titleLabel.setForeground(new Color(0x1B1F24));
        bodyLabel.setFont(bodyLabel.getFont().deriveFont(13.5f));
        bodyLabel.setForeground(new Color(0x3A4048));
        statusLabel.setFont(statusLabel.getFont().deriveFont(12.5f));
        statusLabel.setForeground(new Color(0x8A5A00));
        statusLabel.setVisible(false);

        plansButton.addActionListener(e -> listener.onPlans());
        checkAgainButton.addActionListener(e -> listener.onCheckAgain());
        otherAccountButton.addActionListener(e -> listener.onOtherAccount());

        JPanel actions = new JPanel();
        actions.setOpaque(false);
        actions.setLayout(new BoxLayout(actions, BoxLayout.X_AXIS));
        actions.add(plansButton);
        actions.add(Box.createHorizontalStrut(8));
        actions.add(checkAgainButton);

        // BoxLayout lines children up by their alignmentX. If the values differed, the rows would
        // be offset from one another.
        for (JComponent component : new JComponent[]{titleLabel, bodyLabel, statusLabel, actions, otherAccountButton}) {
            component.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        card.add(titleLabel);
        card.add(Box.createVerticalStrut(12));
        card.add(bodyLabel);
        card.add(Box.createVerticalStrut(10));
        card.add(statusLabel);
        card.add(Box.createVerticalStrut(18));
        card.add(actions);
        card.add(Box.createVerticalStrut(10));
        card.add(otherAccountButton);
        card.setMaximumSize(new Dimension(WIDTH + 64, Integer.MAX_VALUE));

        root.add(card);
    }

    public JPanel getComponent() {
        return root;
    }

    /**
     * Resets the status line and the "check again" button each time a new block is shown, so no
     * "still none" note stays over from an earlier check.
     */
    public void showBlock(SharkScopeAccess.Block block, String subscriptionType, String validUntil) {
        String[] texts = buildMessages(block, subscriptionType, validUntil);
        titleLabel.setText(texts[0]);
        // The fixed-width div makes the JLabel wrap its HTML. The body is inserted without
        // escaping, because buildMessages already escaped the values it contains.
        bodyLabel.setText("<html><div style='width:" + WIDTH + "px'>" + texts[1] + "</div></html>");
        statusLabel.setVisible(false);
        setChecking(false);
    }

    public void setChecking(boolean checking) {
        checkAgainButton.setEnabled(!checking);
        // The button stays disabled while checking. showBlock and showStillNone both re-enable it.
        checkAgainButton.setText(Translations.translate(checking ? "desktopgate.checking" : "desktopgate.checkagain"));
    }

    public void showStillNone() {
        setChecking(false);
        statusLabel.setText("<html><div style='width:" + WIDTH + "px'>"
                + StringEscapeUtils.escapeHtml4(Translations.translate("desktopgate.stillnone")) + "</div></html>");
        statusLabel.setVisible(true);
    }

    /**
     * Builds the headline and body text for a denial; a missing subscription
     * and an expired one differ only in their translation keys. Type and date
     * are inserted HTML-escaped; the support contact is escaped in the body
     * only. Returns {headline, body}.
     */
    static String[] buildMessages(SharkScopeAccess.Block block, String subscriptionType, String validUntil) {
        // Any block other than EXPIRED, including null, uses the no-subscription keys.
        String prefix = block == SharkScopeAccess.Block.EXPIRED ? "desktopgate.expired" : "desktopgate.nosubscription";
        // A null type or date becomes an empty string before escaping, so the translations never
        // receive null.
        String type = StringEscapeUtils.escapeHtml4(subscriptionType == null ? "" : subscriptionType);
        String date = StringEscapeUtils.escapeHtml4(validUntil == null ? "" : validUntil);
        String email = StringEscapeUtils.escapeHtml4(AppConstants.SUPPORT_CONTACT);
        String headline = Translations.translate(prefix + ".title", type, date, AppConstants.SUPPORT_CONTACT);
        String body = Translations.translate(prefix + ".body", type, date, email);
        return new String[]{headline, body};
    }
}
