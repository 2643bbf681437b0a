/*
 * Builds a general preferences page with a language chooser, a hidden restart notice and a
 * language advice note. Picking a language stores its locale tag under OVERRIDDEN_LOCALE and
 * reveals the notice, because the change applies only after a restart. Both labels are built in
 * the constructor, so the combo box listener created later in createContent can refer to them.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

import com.ixmemex.evlador.gui.components.WindowsSeatRenderer;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

public class GeneralPreferencesPanel2 {

    /**
     * Final and created before createContent, so the language listener always has a label to show.
     */
    private final JLabel restartNoticeLabel;
    private final JLabel languageAdviceLabel;

    public GeneralPreferencesPanel2() {
        restartNoticeLabel = createRestartNoticeLabel();
        languageAdviceLabel = createLanguageAdviceLabel();
    }

    private JLabel createRestartNoticeLabel() {
        Icon icon = Images.ERROR_ICON;
        JLabel restartNoticeLabel = new JLabel(getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME), icon, SwingConstants.CENTER);
        ComponentStyles.applyCompactStyle(restartNoticeLabel);
        return restartNoticeLabel;
    }

    private JLabel createLanguageAdviceLabel() {
        Icon icon = Images.HELP_ICON;
        JLabel languageAdviceLabel = new JLabel(getMessage("preferences.general.language.china.japan.advice"), icon, SwingConstants.CENTER);
        ComponentStyles.applyCompactStyle(languageAdviceLabel);
        return languageAdviceLabel;
    }

    public JComponent createContent() {
        JPanel panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);
        FormLayout layout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        builder.append("");
        // append returns the label it creates, so setFont gives the caption the small font. The
        // combo box sets its own font.
        builder.append(getMessage("preferences.general.language"), createLanguageComboBox()).setFont(Fonts.getSmallFont());
        builder.nextLine();

        // Leading empty strings step past the indent and label columns so the notice sits under
        // the combo box, and the trailing one fills the row before nextLine.
        builder.append("");
        builder.append("");
        builder.append(restartNoticeLabel);
        builder.append("");
        builder.nextLine();

        builder.append("");
        builder.append("");
        builder.append(languageAdviceLabel);
        builder.append("");
        builder.nextLine();

        // The notice stays hidden until the user picks a language.
        restartNoticeLabel.setVisible(false);

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    private JComboBox createLanguageComboBox() {
        // Items are AUTO first, then one entry for each locale returned by
        // Messages2.getAvailableLocales, in that order.
        Vector<OverriddenLocale> availableLanguages = new Vector<>();
        availableLanguages.add(OverriddenLocale.AUTO);
        for (Locale locale : Messages2.getAvailableLocales()) {
            availableLanguages.add(OverriddenLocale.of(locale));
        }
        final JComboBox<OverriddenLocale> languageComboBox = new JComboBox<>(availableLanguages);
        // The stored tag is restored before the listener is attached, so this selection does not
        // show the restart notice.
        languageComboBox.setSelectedItem(OverriddenLocale.fromString(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE)));
        languageComboBox.setFont(Fonts.getSmallFont());
        languageComboBox.addActionListener(e -> {
            OverriddenLocale item = (OverriddenLocale) languageComboBox.getSelectedItem();
            // A null selection saves nothing, but the restart notice is still shown.
            if (item != null) {
                Preferences.setString(UserDefaults.OVERRIDDEN_LOCALE, item.getLocaleTag());
            }
            restartNoticeLabel.setVisible(true);
        });
        // On Windows the combo box uses WindowsSeatRenderer for its cells.
        if (SystemUtils.IS_OS_WINDOWS) {
            languageComboBox.setRenderer(new WindowsSeatRenderer());
        }
        return languageComboBox;
    }

}
