/*
 * Help-menu action that builds a new registration dialog on every trigger and packs and shows it
 * through WindowHelper. No dialog is kept between triggers.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RegisterAction extends AbstractAction
{
    public RegisterAction()
    {
        super(Translations.translate("menu.help.register"));
    }

    public void actionPerformed(ActionEvent e)
    {
        RegisterDialog form = new RegisterDialog();
        WindowHelper.packAndShow(form);
    }

}
