/*
 * A menu action labeled with the inactivity text for the configured session reset minutes; firing
 * it shows a new inactivity timer dialog through the centering helper.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.InactivityTimerDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.session.SessionMonitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SessionInactivityAction extends AbstractAction {

    public SessionInactivityAction() {
        // The label is computed only here, so a later change to the minutes preference does not
        // update it.
        super(SessionMonitor.inactivityText(Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES)));
    }

    public void actionPerformed(ActionEvent event) {
        WindowUtils.showCentered(new InactivityTimerDialog());
    }
}
