/*
 * Menu action whose label shows the current session inactivity reset time and which opens a
 * SessionInactivityForm when chosen.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.SessionInactivityForm;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.session.SessionMonitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SessionInactivityAction extends AbstractAction {

    public SessionInactivityAction() {
        // The label is computed once, here, from the minutes stored under
        // SESSION_INACTIVITY_RESET_IN_MINUTES.
        super(SessionMonitor.formatInactivityLabel(Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES)));
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        WindowHelper.packAndShow(new SessionInactivityForm());
    }

}
