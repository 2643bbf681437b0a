/*
 * Shows a one-line problem banner with an error icon, a message and an optional link button.
 * Callers pass a NamedAction to setProblem, which either clears the banner to the plain theme
 * background or applies warning colours picked by the current day or night mode. The two shared
 * actions can be handed in as link targets: one opens the diagnostics view and the other opens the
 * configured troubleshooter address in a browser.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.actions.DiagnosticsAction;
import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.services.NamedAction;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.Icons;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Banner that shows the current problem with an error icon and an optional fix link, styled for
 * day or night view.
 */
public class TroubleshooterPanel extends JPanel {

    /**
     * Day-mode banner fill; the night-mode fill, text, border and link colours follow.
     */
    private static final Color lightBackground = new Color(255, 220, 220);
    private static final Color darkBackground = new Color(0x3a1e1e);
    private static final Color darkForeground = new Color(0xffbebe);
    private static final Color darkBorder = new Color(0x603434);
    private static final Color darkLinkColor = new Color(0x7EB6FF);

    /**
     * The label is looked up once, when the class loads, so it does not change if the translation
     * does later.
     */
    public static final AbstractAction howToFixAction = new AbstractAction(Translations.getString("problems.howtofix")) {
        @Override public void actionPerformed(ActionEvent actionEvent) {
            DiagnosticsAction.show();
        }
    };

    /**
     * The address comes from the troubleshooter_url config property each time the action runs.
     */
    public static final AbstractAction helpManualAction = new AbstractAction(Translations.getString("problems.help.manual")) {
        @Override public void actionPerformed(ActionEvent actionEvent) {
            BrowserUtil.openUrl(AppConfig.getProperty("troubleshooter_url"));
        }
    };

    /**
     * setProblem compares with equals, so only this exact, case-sensitive text hides the message.
     */
    public static final String PLACEHOLDER_TEXT = "TROUBLESHOOTER";

    private final JLabel messageLabel = new JLabel();
    private final ActionButton linkLabel = new ActionButton();

    /**
     * setProblem runs before the fonts and layout are set, so the banner state is applied to
     * labels that are not yet added to the panel.
     */
    public TroubleshooterPanel() {
        super();
        // Starts with no problem, so the panel is blank until setProblem is called.
        setProblem(NamedAction.EMPTY);

        messageLabel.setVerticalAlignment(JLabel.TOP);
        messageLabel.setVerticalTextPosition(JLabel.TOP);
        messageLabel.setFont(FontUtils.getNormalLabelFont());

        linkLabel.setFont(FontUtils.getNormalLabelFont());

        // Left-aligned flow with a 5-pixel horizontal gap and no vertical gap.
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(messageLabel);
        add(linkLabel);
    }

    /**
     * A blank name clears the banner. Otherwise the theme colours are applied, and the link
     * follows the action's name, or is empty when there is no action.
     */
    public void setProblem(final NamedAction namedAction) {
        // A null argument fails here with NullPointerException before anything changes.
        Objects.requireNonNull(namedAction);
        final String label = namedAction.getName();
        final boolean nightViewMode = ThemeManager.getInstance().isNightViewMode();
        // isBlank treats null, empty and whitespace-only names alike, so a name of "  " clears the
        // banner.
        if (StringUtils.isBlank(label)) {
            setBorder(BorderFactory.createEmptyBorder());
            setBackground(nightViewMode ? AppConstants.NIGHT_BACKGROUND : Color.WHITE);
            messageLabel.setText(null);
            messageLabel.setIcon(null);
            linkLabel.setText("");
            linkLabel.setAction(null);
        } else {
            // A one-pixel bottom line plus 5-pixel padding on the top, left and bottom, with none
            // on the right.
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, nightViewMode ? darkBorder : Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 0))
            );
            setBackground(nightViewMode ? darkBackground : lightBackground);
            // Day mode takes the look and feel's standard label colour rather than a fixed one.
            messageLabel.setForeground(nightViewMode ? darkForeground : UIManager.getColor("Label.foreground"));
            linkLabel.setForeground(nightViewMode ? darkLinkColor : Color.BLUE);
            // The placeholder name keeps the banner visible but shows no message text.
            messageLabel.setText(!label.equals(PLACEHOLDER_TEXT) ? label : "");
            messageLabel.setIcon(Icons.errorIcon);
            if (namedAction.getAction() == null) {
                linkLabel.setText("");
                linkLabel.setAction(null);
            } else {
                // The link text is the action's NAME value, cast to String.
                linkLabel.setText((String) namedAction.getAction().getValue(Action.NAME));
                linkLabel.setAction(namedAction.getAction());
            }
        }
    }
}
