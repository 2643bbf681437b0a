/*
 * After a yes/no confirmation, restores all preferences to their defaults, shows a quitting notice
 * and exits, so the reset values only take effect from the next start.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.defaults.PreferenceDefaults;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ResetPreferencesAction extends AbstractAction {

    public ResetPreferencesAction() {
        super(Messages2.getMessage("menu.file.resetpreferences"));
    }

    public void actionPerformed(ActionEvent event) {
        // The event source must be a Component: both dialogs are parented to its window ancestor,
        // and a null event would throw here.
        boolean confirmed = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) event.getSource()),
                Messages2.getMessage("resetpreferences.confirmation.mainmessage"),
                Messages2.getMessage("resetpreferences.confirmation.submessage"),
                Messages2.getMessage("button.yes"),
                Messages2.getMessage("button.no"));
        if (confirmed) {
            // Answering no skips this block and leaves the preferences untouched.
            PreferenceDefaults.resetToDefaults();
            DialogUtils.showInfoDialog(SwingUtilities.getWindowAncestor((Component) event.getSource()),
                    Messages2.getMessage("resetpreferences.quitting.message"),
                    "",
                    Messages2.getMessage("button.ok"));
            // The exit comes after the info dialog, so the user sees the notice first.
            System.exit(0);
        }
    }
}
