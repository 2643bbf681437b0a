/*
 * Builds a font preferences panel with a read-only field that shows the current default font in
 * its own face, a button that opens a font chooser, and a button that resets to the application's
 * default font name. Either change writes the font name to Preferences under DEFAULT_FONT, updates
 * the field's text and font, and shows a restart notice that is hidden when the panel is built.
 * The click handlers use fontField and restartNoticeLabel, which createFontRow and buildPanel
 * assign, so buildPanel must run before either button can be used. The finished form is returned
 * inside a scroll pane.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.gui.fonts.FontUtils.formatFont;
import static com.ixmemex.evlador.gui.fonts.FontUtils.getNormalLabelFont;
import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.fontchooser.FontChooserDialog;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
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
import javax.swing.border.BevelBorder;

public class FontPreferencesPanel {

    /**
     * Assigned in buildPanel and hidden there; both the reset button and the chooser action make
     * it visible after a change.
     */
    private JLabel restartNoticeLabel;
    private JButton fontButton;
    /**
     * Created in createFontRow; its text is the formatFont string and its font is the font itself,
     * so the field doubles as a preview.
     */
    private JTextField fontField;

    /**
     * Label with the error icon and a translated message that takes the application name as its
     * argument.
     */
    private JLabel createRestartNoticeLabel() {
        Icon warningIcon = Icons.errorIcon;
        String message = Translations.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.APP_NAME);
        JLabel label = new JLabel(message, warningIcon, SwingConstants.CENTER);
        WindowHelper.styleComponent(label);
        return label;
    }

    /**
     * Reset handler: looks up the font by AppConstants.DEFAULT_FONT_NAME, stores that name and
     * refreshes the field. Unlike the chooser path, it writes the preference and shows the notice
     * even when the stored value is already the default.
     */
    private JButton createFontButton() {
        JButton button = new JButton(Translations.translate("preferences.lookandfeel.default.font"));
        // A null preferred size makes Swing compute the button's size from its text and font
        // again.
        button.setPreferredSize(null);
        button.setFont(getNormalLabelFont());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                restartNoticeLabel.setVisible(true);
                Font font = FontUtils.getFontManager().getFont(AppConstants.DEFAULT_FONT_NAME);
                Preferences.setString(UserDefaults.DEFAULT_FONT, AppConstants.DEFAULT_FONT_NAME);
                fontField.setText(formatFont(font));
                fontField.setFont(font);
            }
        });
        WindowHelper.styleComponent(button);
        getDefaultFont();
        return button;
    }

    /**
     * Columns are a 10dlu indent, a right-aligned caption column and a growing content column,
     * separated by 4dlu gaps. Rows after the first append two empty strings to fill the indent and
     * caption columns, so each later component lines up under the font field.
     */
    public JComponent buildPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);

        FormLayout formLayout  = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
        builder.setDefaultDialogBorder();

        // Fills the indent column so the caption and font row land in the caption and content
        // columns.
        builder.append("");
        builder.append(translate("preferences.lookandfeel.font"), createFontRow()); builder.nextLine();
        // Created here rather than in a constructor, so the field stays null until buildPanel
        // runs.
        restartNoticeLabel = createRestartNoticeLabel();
        fontButton = createFontButton();
        builder.append(""); builder.append(""); builder.append(restartNoticeLabel); builder.nextLine();
        builder.append(""); builder.append(""); builder.append(fontButton); builder.nextLine();
        builder.append(""); builder.append(""); builder.append(new JLabel(translate("preferences.lookandfeel.recommended"))); builder.nextLine();
        builder.append(""); builder.append(""); builder.append(new JLabel("- Segoe, Verdana, Calibri"));

        // The label is laid out with the other rows but stays hidden until a font change shows it.
        restartNoticeLabel.setVisible(false);

        return ComponentFactory.createScrollPane(panel);
    }

    /**
     * Gives both the initial field contents and the font the chooser opens with.
     */
    public Font getDefaultFont() {
        return FontUtils.getDefaultFont();
    }

    private JComponent createFontRow() {
        fontField = new JTextField(formatFont(getDefaultFont()));
        fontField.setFont(getDefaultFont());
        // Fixes the preferred width at 250 so long font descriptions do not resize the row.
        fontField.setPreferredSize(new Dimension(250, fontField.getHeight()));
        fontField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        fontField.setHorizontalAlignment(SwingConstants.CENTER);
        // Read-only, so the text changes only through the chooser or the reset button.
        fontField.setEditable(false);
        JButton fontButton = new JButton(createFontSelectAction());

        return BoxBuilder.horizontal()
                .add(fontField)
                .add(fontButton)
                .build();
    }

    /**
     * Opens the chooser, then saves and displays the selection only when the dialog was not
     * cancelled and the chosen name differs from the stored one.
     */
    private AbstractAction createFontSelectAction() {
        return new AbstractAction(translate("preferences.lookandfeel.font.select")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The owner is the window that holds the clicked button; it parents the dialog and
                // is repacked after a change.
                Window owner = SwingUtilities.getWindowAncestor((Component) event.getSource());
                FontChooserDialog fontChooser = new FontChooserDialog(owner, getDefaultFont(), true);
                fontChooser.setResizable(false);
                fontChooser.pack();
                // A null reference component centres the dialog on the screen.
                fontChooser.setLocationRelativeTo(null);

                // The result is read right after this call, so the dialog has to be closed by the
                // time it returns.
                fontChooser.setVisible(true);
                if (!fontChooser.isCancelled()) {
                    Font selectedFont = fontChooser.getSelectedFont();
                    // The font manager turns the Font into the name string that is stored and
                    // compared with the saved preference.
                    String selectedFontName = FontUtils.getFontManager().toFontName(selectedFont);

                    // Don't bother saving it if it's the same as before.
                    if (!selectedFontName.equals(Preferences.getString(UserDefaults.DEFAULT_FONT))) {
                        Preferences.setString(UserDefaults.DEFAULT_FONT, selectedFontName);
                        fontField.setText(formatFont(selectedFont));
                        fontField.setFont(selectedFont);
                        restartNoticeLabel.setVisible(true);
                        // Repacks the preferences window because the field's new font and the now
                        // visible notice can change the preferred size.
                        owner.pack();
                    }
                }
                // Runs on both the cancelled and the accepted path, so the dialog is always
                // released.
                fontChooser.dispose();
            }
        };
    }
}
