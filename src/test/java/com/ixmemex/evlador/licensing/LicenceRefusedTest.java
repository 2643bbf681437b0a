/*
 * Drives the Register dialog on the Swing event thread in one pass: every text field gets the
 * name, every text area gets the key, the button whose text is the translated register label is
 * clicked, and the text of any red label is taken as the error shown. The same name and key then
 * go straight to LicenseClient.signIn, whose status code must not be 10000.
 */
package com.ixmemex.evlador.licensing;

import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A key typed into the Register dialog passes none of the checks the dialog applies, so the
 * dialog shows its error; the licence server refuses to sign the same key in.
 */
class LicenceRefusedTest {

    private static final String NAME = "someone@example.com";
    /**
     * Used unchanged by both halves of the test, so the dialog and the licence client judge the
     * same key.
     */
    private static final String KEY = "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVphYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5ejAxMjM0NTY3ODkrLw==";

    @Test
    void aKeyTypedIntoTheRegisterDialogIsRefused() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // Carries the label text out of the event-thread lambda; it stays null when no red label
        // is found, and the assertion then fails.
        AtomicReference<String> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            RegisterDialog dialog = new RegisterDialog();
            List<Component> components = find(dialog.getContentPane(), Component.class);
            for (Component component : components) {
                if (component instanceof JTextField field) {
                    field.setText(NAME);
                } else if (component instanceof JTextArea area) {
                    area.setText(KEY);
                }
            }
            // Filling, clicking and reading run as three passes over one list, so the click sees
            // the field and the area already set.
            for (Component component : components) {
                if (component instanceof JButton button && button.getText().equals(Translations.get("registration.register"))) {
                    button.doClick();
                }
            }
            for (Component component : components) {
                if (component instanceof JLabel label && label.getForeground().equals(java.awt.Color.RED)) {
                    error.set(label.getText());
                }
            }
            dialog.dispose();
        });
        assertEquals(Translations.get("registration.invalidkey"), error.get());

        // Called for its effect before the sign-in; the returned object isn't needed here.
        StandInServices.get();
        assertNotEquals(10000, LicenseClient.signIn(NAME, KEY).statusCode);
    }
}
