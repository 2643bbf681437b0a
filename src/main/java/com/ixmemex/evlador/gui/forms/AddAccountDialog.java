/*
 * Collects an account's e-mail address and password in a modal dialog. Both buttons go through
 * close, which stores whether it was a cancel, hides the dialog and only then calls the one
 * listener, so when the listener runs, the result and the fields are already final. The dialog is
 * hidden rather than disposed, so the same instance can be prefilled with setEmail and setPassword
 * and shown again.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for the e-mail address and password of a SharkScope account. OK and Cancel both
 * close it and then tell the listener, which reads isCancelled and the fields.
 */
public class AddAccountDialog extends JDialog {

    private final JTextField emailField = new JTextField(25);
    private final JPasswordField passwordField = new JPasswordField(25);
    private ActionListener actionListener;
    /**
     * Starts true, and the title-bar close never goes through close, so dismissing that way on the
     * first showing reads as cancelled. The value is never reset, so on a later showing it keeps
     * whatever the last button press set.
     */
    private boolean cancelled = true;

    public AddAccountDialog(JFrame owner) {
        super(owner, Translations.get("preferences.sharkscope.addaccount"), true);
        // Hiding rather than disposing keeps the typed values and lets the same dialog be shown
        // again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(false, e);
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(true, e);
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("preferences.sharkscope.email"), emailField);
        builder.append(Translations.get("preferences.sharkscope.password"), passwordField);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        // Pressing Enter in either field acts as OK.
        getRootPane().setDefaultButton(okButton);
    }

    private void close(boolean cancel, ActionEvent e) {
        // The flag is set and the dialog hidden before the listener runs. Hiding the modal dialog
        // also lets the caller's setVisible(true) return.
        cancelled = cancel;
        setVisible(false);
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    public String getEmail() {
        return emailField.getText().trim();
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public char[] getPassword() {
        // JPasswordField gives a char array, which the caller can overwrite once it has used it.
        return passwordField.getPassword();
    }
}
