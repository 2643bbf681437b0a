/*
 * Builds a font preferences page with a read-only field showing the current UI font in its own
 * face, a button that opens a font chooser, a reset-to-default button and a restart notice.
 * Choosing or resetting a font writes its encoded form to the DEFAULT_FONT preference, updates the
 * field and reveals the notice, because the change takes effect only after a restart.
 * createContent must run before any button is clicked, since the listeners read the fontField and
 * fontNoticeLabel fields it sets.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.font.FontWindowDialog;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FontPreferencesPanel {

    private JTextField fontField;
    private JLabel fontNoticeLabel;
    private JButton defaultFontButton;

    /**
     * Shows the restart message, filled in with the application name, next to the error icon.
     */
    private JLabel createRestartNoticeLabel() {
        Icon icon = Images.ERROR_ICON;
        JLabel restartNoticeLabel = new JLabel(getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME), icon, SwingConstants.CENTER);
        ComponentStyles.applyCompactStyle(restartNoticeLabel);
        return restartNoticeLabel;
    }

    /**
     * The reset listener stores the default font JSON as the preference and decodes the same JSON
     * to show that font in the field. It never compares with the current setting, so the notice
     * appears even when the font was already the default.
     */
    private JButton createDefaultFontButton() {
        final JButton defaultFontButton = new JButton(getMessage("preferences.lookandfeel.default.font"));
        // A null preferred size makes Swing compute the button's size from its content again.
        defaultFontButton.setPreferredSize(null);
        defaultFontButton.setFont(Fonts.getSmallFont());
        defaultFontButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fontNoticeLabel.setVisible(true);

                Font defaultFont = Fonts.getFontCodec().decode(AppSettings.DEFAULT_UI_FONT_JSON);
                Preferences.setString(UserDefaults.DEFAULT_FONT, AppSettings.DEFAULT_UI_FONT_JSON);
                fontField.setText(Fonts.toDisplayName(defaultFont));
                fontField.setFont(defaultFont);
            }
        });
        ComponentStyles.applyCompactStyle((JComponent) defaultFontButton);
        getCurrentFont();
        return defaultFontButton;
    }

    public JComponent createContent() {
        JPanel panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);
        FormLayout layout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // The empty string fills the indent column, so the caption and the font row land in the
        // label and field columns.
        builder.append("");
        builder.append(getMessage("preferences.lookandfeel.font"), createFontRow());
        builder.nextLine();

        // Both are built after createFontRow, so fontField already exists. Their listeners read
        // these fields only when clicked.
        fontNoticeLabel = createRestartNoticeLabel();
        defaultFontButton = createDefaultFontButton();

        // Two empty strings step past the indent and label columns, so the notice sits under the
        // font field. The button and the recommendation rows below follow the same pattern.
        builder.append("");
        builder.append("");
        builder.append(fontNoticeLabel);
        builder.nextLine();
        builder.append("");
        builder.append("");
        builder.append(defaultFontButton);
        builder.nextLine();
        builder.append("");
        builder.append("");
        builder.append(new JLabel(getMessage("preferences.lookandfeel.recommended")));
        builder.nextLine();
        builder.append("");
        builder.append("");
        builder.append(new JLabel("- Segoe, Verdana, Calibri"));

        // The notice starts hidden and is shown only by the two font listeners.
        fontNoticeLabel.setVisible(false);

        return UiComponents.createScrollPane(panel);
    }

    public Font getCurrentFont() {
        return Fonts.getCurrentFont();
    }

    private JComponent createFontRow() {
        // The field shows the font's display name in that same font. It is not editable, so only
        // the buttons change it.
        fontField = new JTextField(Fonts.toDisplayName(getCurrentFont()));
        fontField.setFont(getCurrentFont());
        fontField.setPreferredSize(new Dimension(250, fontField.getHeight()));
        fontField.setBorder(BorderFactory.createBevelBorder(1));
        fontField.setHorizontalAlignment(JTextField.CENTER);
        fontField.setEditable(false);

        JButton button = new JButton(createSelectFontAction());
        return BoxBuilder.createHorizontal()
                .add(fontField)
                .add(button)
                .getBox();
    }

    private AbstractAction createSelectFontAction() {
        return new AbstractAction(getMessage("preferences.lookandfeel.font.select")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                Component eventSource = (Component) event.getSource();
                Window parent = SwingUtilities.getWindowAncestor(eventSource);
                // The dialog opens on the current font. The code after setVisible reads the
                // dialog's result, so it depends on setVisible returning only once the dialog has
                // closed.
                FontWindowDialog fontDialog = new FontWindowDialog(parent, getCurrentFont(), true);
                fontDialog.setResizable(false);
                fontDialog.pack();
                fontDialog.setLocationRelativeTo(null);
                fontDialog.setVisible(true);
                if (!fontDialog.isCancelled()) {
                    Font selectedFont = fontDialog.getSelectedFont();
                    // The choice is compared in encoded form with the stored preference. Picking
                    // the same font again saves nothing, updates nothing and leaves the notice as
                    // it was.
                    String s = Fonts.getFontCodec().encode(selectedFont);
                    if (!s.equals(Preferences.getString(UserDefaults.DEFAULT_FONT))) {
                        Preferences.setString(UserDefaults.DEFAULT_FONT, s);
                        fontField.setText(Fonts.toDisplayName(selectedFont));
                        fontField.setFont(selectedFont);
                        fontNoticeLabel.setVisible(true);
                        // Repacks the owning window so it grows to fit the newly shown notice and
                        // the new font.
                        parent.pack();
                    }
                }
                // The dialog is disposed whether it was cancelled or not.
                fontDialog.dispose();
            }
        };
    }

}
