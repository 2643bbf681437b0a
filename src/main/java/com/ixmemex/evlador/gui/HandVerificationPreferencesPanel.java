/*
 * Builds the hand verification preferences tab as a single column of four checkbox options, each
 * followed by a wrapped explanation and a gap. Every checkbox starts from its stored boolean
 * preference. Toggling one either records language sampling consent, or stores the preference and
 * tells the hand analyzer which setting changed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.loader.language.LanguageSampling;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HandVerificationPreferencesPanel {

    public JPanel createPanel() {
        JPanel panel = new JPanel();
        // One growing column with no declared rows; DefaultFormBuilder appends a row whenever a
        // component is added on a new line.
        FormLayout columnLayout = new FormLayout("pref:grow", "");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(columnLayout, panel);
        formBuilder.setDefaultDialogBorder();
        addCheckBoxRow(formBuilder, UserDefaults.HAND_VERIFICATION_AUTO_VERIFY,
                "preferences.handverification.autoverify",
                "preferences.handverification.autoverify.explanation");
        addCheckBoxRow(formBuilder, UserDefaults.HAND_VERIFICATION_EXCLUDE_INVALID_FROM_STATS,
                "preferences.handverification.excludefromstats",
                "preferences.handverification.excludefromstats.explanation");
        addCheckBoxRow(formBuilder, UserDefaults.HAND_VERIFICATION_AUTO_REPORT,
                "preferences.handverification.autoreport",
                "preferences.handverification.autoreport.explanation");
        addCheckBoxRow(formBuilder, UserDefaults.LANGUAGE_SAMPLING_ALLOWED,
                "preferences.languagesampling",
                "preferences.languagesampling.explanation");
        return panel;
    }

    private void addCheckBoxRow(DefaultFormBuilder formBuilder,
                                final UserDefaults userDefaults,
                                String labelKey,
                                String explanationKey) {
        JCheckBox checkBox = new JCheckBox(new AbstractAction(Translations.translate(labelKey)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                // Language sampling consent goes through LanguageSampling.setConsent rather than
                // Preferences, and the analyzer is not notified. Every other key is stored
                // directly and then announced to the analyzer.
                if (userDefaults == UserDefaults.LANGUAGE_SAMPLING_ALLOWED) {
                    com.ixmemex.evlador.loader.language.LanguageSampling.setConsent(selected);
                } else {
                    Preferences.setBoolean(userDefaults, selected);
                    com.ixmemex.evlador.analysis.HandAnalyzer.getInstance().onSettingChanged(userDefaults);
                }
            }
        });
        checkBox.setFont(FontUtils.getNormalLabelFont());
        // setSelected fires no action event, so loading the stored value here does not write it
        // back or notify the analyzer.
        checkBox.setSelected(Preferences.getBoolean(userDefaults));
        formBuilder.append(checkBox);
        formBuilder.nextLine();
        // The fixed 380 px body width makes the HTML label wrap long explanations instead of
        // widening the panel.
        JLabel explanationLabel =
                new JLabel("<html><body style='width: 380px'>" + Translations.translate(explanationKey) + "</body></html>");
        explanationLabel.setFont(FontUtils.getNormalLabelFont());
        formBuilder.append(explanationLabel);
        formBuilder.nextLine();
        // Each option uses three rows: the checkbox, the explanation, then an unrelated-components
        // gap that separates it from the next option.
        formBuilder.appendUnrelatedComponentsGapRow();
        formBuilder.nextLine();
    }
}
