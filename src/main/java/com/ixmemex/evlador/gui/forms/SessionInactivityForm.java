/*
 * Builds a modal dialog with a minutes spinner and OK and Cancel buttons. The spinner starts from
 * the stored preference, with negative values shown as 0. OK writes the value back and passes the
 * raw minutes to SessionTracking.updateInactivityPeriod, then closes. Cancel just closes.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Asks after how many idle minutes the session starts anew; 0 turns the reset off. OK stores the
 * choice and applies it to the running session.
 */
public class SessionInactivityForm extends JDialog {

    /**
     * The range is 0 to 1440 minutes, which is one day, in steps of 5, starting at 0.
     */
    private final JSpinner minutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 24 * 60, 5));

    public SessionInactivityForm() {
        setTitle(Translations.get("resetsessioninactivity.title"));
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Math.max turns the stored -1, or any other negative value, into 0 so the spinner never
        // starts below its minimum.
        minutesSpinner.setValue(Math.max(0, Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES)));

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A SpinnerNumberModel built from int bounds holds Integer values, so the cast
                // holds.
                int minutes = (Integer) minutesSpinner.getValue();
                // Off is stored as -1, as the session monitor keeps it.
                Preferences.setInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES, minutes > 0 ? minutes : -1);
                // Receives the spinner value itself, so "off" reaches SessionTracking as 0 while
                // the preference holds -1.
                SessionTracking.updateInactivityPeriod(minutes);
                dispose();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, 4dlu, pref"));
        builder.setDefaultDialogBorder();
        // The label, the spinner and the unit label fill the layout's label, value and unit
        // columns.
        builder.append(Translations.get("resetsessioninactivity.after"), minutesSpinner, new JLabel(Translations.get("periodformatter.minutes")));
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        // Spans all five columns, so the buttons line up under the whole row.
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 5);
        setContentPane(builder.getPanel());
        getRootPane().setDefaultButton(okButton);
    }
}
