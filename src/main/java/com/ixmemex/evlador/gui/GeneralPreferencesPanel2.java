/*
 * Builds the General preferences tab: a language combo box, a hidden restart notice and a language
 * advice line, in the same five-column form as the actions tab. Choosing a language stores its
 * locale tag at once under OVERRIDDEN_LOCALE and reveals the restart notice. The notice is kept as
 * a field so that the combo box listener, built later in createLanguageComboBox, can reach it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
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

import org.apache.commons.lang3.SystemUtils;

public class GeneralPreferencesPanel2 {

    /**
     * Field initializers run before any constructor body, so both labels already exist, translated
     * and styled, when createPanel or the combo box listener uses them.
     */
    private final JLabel restartNoticeLabel = createRestartNoticeLabel();
    private final JLabel languageAdviceLabel = createLanguageAdviceLabel();

    private JLabel createRestartNoticeLabel() {
        final Icon icon = Icons.errorIcon;
        final JLabel restartNoticeLabel = new JLabel(Translations.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.restartNoticeArgs), icon, JLabel.CENTER);
        WindowHelper.styleComponent(restartNoticeLabel);
        return restartNoticeLabel;
    }

    private JLabel createLanguageAdviceLabel() {
        final Icon icon = Icons.helpIcon;
        final JLabel languageAdviceLabel = new JLabel(Translations.translate("preferences.general.language.china.japan.advice"), icon, JLabel.CENTER);
        WindowHelper.styleComponent(languageAdviceLabel);
        return languageAdviceLabel;
    }

    public JComponent createPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        FormLayout columnLayout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(columnLayout, panel);
        formBuilder.setDefaultDialogBorder();
        // language
        formBuilder.append("");
        // append(String, Component) returns the label it created, so this setFont styles the
        // language label; the combo box gets its font in createLanguageComboBox.
        formBuilder.append(Translations.translate("preferences.general.language"), createLanguageComboBox()).setFont(FontUtils.getNormalLabelFont());
        formBuilder.nextLine();
        // restart notice row
        formBuilder.append("");
        // Blank labels take the earlier cells of the row, so the notice lines up in the same
        // column as the combo box.
        formBuilder.append("");
        formBuilder.append(restartNoticeLabel);
        formBuilder.append("");
        formBuilder.nextLine();
        // language advice row
        formBuilder.append("");
        formBuilder.append("");
        formBuilder.append(languageAdviceLabel);
        formBuilder.append("");
        formBuilder.nextLine();
        // The notice stays hidden until the combo box listener shows it after a language choice.
        restartNoticeLabel.setVisible(false);

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    private JComboBox createLanguageComboBox() {
        Vector<OverriddenLocale> locales = new Vector<OverriddenLocale>();
        // AUTO is always the first entry, followed by the locales Translations offers, in the
        // order it returns them.
        locales.add(OverriddenLocale.AUTO);
        for (Locale locale : Translations.availableLocales()) {
            locales.add(OverriddenLocale.fromLocale(locale));
        }
        final JComboBox languageComboBox = new JComboBox(locales);
        // The stored tag is parsed back into an OverriddenLocale. On a non-editable combo box,
        // setSelectedItem leaves the selection unchanged when no entry equals the value, so an
        // unmatched tag keeps AUTO, the first item, selected.
        languageComboBox.setSelectedItem(OverriddenLocale.parse(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE)));
        languageComboBox.setFont(FontUtils.getNormalLabelFont());
        // The listener is added after the initial selection, so restoring the stored value neither
        // writes it back nor shows the restart notice.
        languageComboBox.addActionListener(e -> {
            OverriddenLocale overriddenLocale = (OverriddenLocale) languageComboBox.getSelectedItem();
            // getSelectedItem can return null; then nothing is stored, but the notice is still
            // shown.
            if (overriddenLocale != null) {
                Preferences.setString(UserDefaults.OVERRIDDEN_LOCALE, overriddenLocale.getTag());
            }
            restartNoticeLabel.setVisible(true);
        });
        // Only on Windows does the combo box get the custom cell renderer.
        if (SystemUtils.IS_OS_WINDOWS) {
            languageComboBox.setRenderer(new ComboCellRenderer());
        }
        return languageComboBox;
    }

}
