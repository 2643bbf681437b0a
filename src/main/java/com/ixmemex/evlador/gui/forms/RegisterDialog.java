/*
 * Builds a modal dialog with a name field, a wrapping key area and a red error line, with Register
 * as the default button. register normalises the input and asks LicenseManager whether any of four
 * licence checks accepts it. Only then does it write both values to Preferences, have
 * LicenseManager update its status and close. A rejected input only sets the error line.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Help > Register: the user types the licence holder's name and the licence key. The key is
 * stored only if the program's licence check accepts it for that name; otherwise the dialog says
 * so and stays open. Modal, so callers read the licence state once it closes.
 */
public class RegisterDialog extends JDialog {

    private final JTextField nameField = new JTextField(30);
    private final JTextArea keyArea = new JTextArea(6, 30);
    /**
     * A single space keeps the error row at full height, so the dialog does not resize when the
     * message appears.
     */
    private final JLabel errorLabel = new JLabel(" ");

    public RegisterDialog() {
        setTitle(Translations.get("registration.register"));
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        keyArea.setLineWrap(true);
        errorLabel.setForeground(Color.RED);

        JButton registerButton = new JButton(new AbstractAction(Translations.get("registration.register")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                register();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("registration.name"), nameField);
        builder.append(Translations.get("registration.licencekey"), new JScrollPane(keyArea));
        // The empty label places the error line in the value column, under the fields.
        builder.append("", errorLabel);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        // Spans three columns, so the button bar stretches across the label, the gap and the
        // field.
        builder.append(ButtonBarFactory.buildOKCancelBar(registerButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        // Enter triggers Register from the name field. The key area takes Enter for itself.
        getRootPane().setDefaultButton(registerButton);
    }

    private void register() {
        // Outer spaces of the name are dropped, and null text becomes empty.
        String name = StringUtils.trimToEmpty(nameField.getText());
        // All whitespace is removed, including line breaks from wrapping or pasting. For example,
        // "AB CD\nEF" becomes "ABCDEF".
        String key = StringUtils.deleteWhitespace(keyArea.getText());
        // An empty name or key is rejected before any check runs, so a name is required even for
        // the trial check, which looks at the key alone. The checks run in order and stop at the
        // first one that accepts.
        boolean accepted = !name.isEmpty() && !key.isEmpty()
                && (LicenseManager.isFullLicenseValid(name, key)
                || LicenseManager.isSmallStakesLicenseValid(name, key)
                || LicenseManager.isMicroStakesLicenseValid(name, key)
                || LicenseManager.isTrialLicenseValid(key));
        if (!accepted) {
            errorLabel.setText(Translations.get("registration.invalidkey"));
            return;
        }
        // Both values are written before updateLicenseStatus is called, and the dialog closes only
        // after that call returns.
        Preferences.setString(UserDefaults.USERNAME, name);
        Preferences.setString(UserDefaults.LICENSE_KEY, key);
        LicenseManager.updateLicenseStatus();
        dispose();
    }
}
