/*
 * Builds a sign-in panel with a user name field prefilled from preferences, a password field, a
 * red message line and two buttons with distinct action commands. A controller registers one
 * listener for both buttons with setListener and tells them apart by command. It reads the fields
 * with getUsername and getPassword, and reports a failure with showMessage and reset. Several
 * methods are aliases that forward to showMessage, reset or the focus handling.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * The SharkScope sign-in card: user name, password, a sign-in button and a Facebook button. The
 * buttons send their action commands ("signin_normal", "signin_facebook") to the listener; this
 * form checks nothing itself.
 */
public class SignInForm {

    private final JTextField usernameField = new JTextField(25);
    private final JPasswordField passwordField = new JPasswordField(25);
    private final JButton signInButton = new JButton(Translations.get("signin.signin"));
    private final JButton facebookButton = new JButton(Translations.get("signin.facebook"));
    private final JLabel messageLabel = new JLabel(" ");
    private final JPanel contentPanel;

    public SignInForm() {
        // defaultString turns a missing stored name into an empty field instead of null.
        usernameField.setText(StringUtils.defaultString(Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME)));
        signInButton.setActionCommand("signin_normal");
        facebookButton.setActionCommand("signin_facebook");
        messageLabel.setForeground(Color.RED);

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, 150dlu"));
        builder.setDefaultDialogBorder();
        builder.appendSeparator(Translations.get("signin.title"));
        builder.append(Translations.get("signin.username"), usernameField);
        builder.append(Translations.get("signin.password"), passwordField);
        builder.append("", messageLabel);
        builder.append("", ButtonBarFactory.buildRightAlignedBar(facebookButton, signInButton));
        contentPanel = builder.getPanel();
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /** The listener hears both buttons. */
    public void setListener(ActionListener listener) {
        // addActionListener adds rather than replaces, so each call to setListener puts one more
        // listener on both buttons.
        signInButton.addActionListener(listener);
        facebookButton.addActionListener(listener);
    }

    public String getUsername() {
        // Surrounding spaces are dropped, so a name made only of spaces counts as empty in
        // focusInputField.
        return usernameField.getText().trim();
    }

    public String getPassword() {
        // Builds a new String from the field's characters on every call.
        return new String(passwordField.getPassword());
    }

    public JButton getSignInButton() {
        return signInButton;
    }

    public void focusUsername() {
        usernameField.requestFocusInWindow();
    }

    /** Clears the password, leaving the user name for the next try. */
    public void reset() {
        passwordField.setText("");
    }

    /**
     * Shows why signing in failed, in red under the fields; the code is the sign-in service's
     * error code. An empty message clears the line.
     */
    public void showMessage(String message, int code) {
        // Null or empty text becomes a single space, so the row keeps its height.
        messageLabel.setText(StringUtils.isEmpty(message) ? " " : message);
    }

    public void showErrorMessage(String message, int code) {
        showMessage(message, code);
    }

    public void clearPassword() {
        reset();
    }

    /** Focuses the user name if it is empty, else the password. */
    public void focusInputField() {
        // Tests the trimmed name, so a field holding only spaces still gets focus back.
        if (getUsername().isEmpty()) {
            usernameField.requestFocusInWindow();
        } else {
            passwordField.requestFocusInWindow();
        }
    }
}
