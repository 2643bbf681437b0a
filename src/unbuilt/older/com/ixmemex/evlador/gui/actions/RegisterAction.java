/*
 * A help-menu action that builds a new registration dialog each time it fires and shows it through
 * the shared centering helper.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RegisterAction extends AbstractAction {

    public RegisterAction() {
        super(Messages2.getMessage("menu.help.register"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        WindowUtils.showCentered(new RegisterDialog());
    }
}
