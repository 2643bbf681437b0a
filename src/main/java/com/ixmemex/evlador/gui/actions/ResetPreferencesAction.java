/*
 * After a yes/no confirmation, restores preference defaults through
 * PreferenceDefaults.applyDefaults, shows a quitting notice and exits the process.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.defaults.PreferenceDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ResetPreferencesAction extends AbstractAction {

    public ResetPreferencesAction() {
        super(Translations.translate("menu.file.resetpreferences"));
    }

    @SuppressWarnings("CallToSystemExit")
    @Override
    public void actionPerformed(final ActionEvent e) {

        // The dialog's parent is the window that holds the event's source, so this action needs a
        // non-null event whose source is a Component. Any other source fails the cast with a
        // ClassCastException.
        final boolean result = MessageDialogs.confirmQuestion(SwingUtilities.getWindowAncestor((Component) e.getSource()),
                Translations.translate("resetpreferences.confirmation.mainmessage"),
                Translations.translate("resetpreferences.confirmation.submessage"),
                Translations.translate("button.yes"),
                Translations.translate("button.no"));

        if (result) {
            PreferenceDefaults.applyDefaults();
            MessageDialogs.showWarning(SwingUtilities.getWindowAncestor((Component) e.getSource()),
                    Translations.translate("resetpreferences.quitting.message"),
                    "",
                    Translations.translate("button.ok"));
            // The exit comes only after the notice dialog returns. Answering no changes nothing.
            System.exit(0);
        }

    }

}
