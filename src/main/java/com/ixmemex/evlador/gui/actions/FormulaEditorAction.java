/*
 * Menu action labelled from the custom formula editor key that only delegates to
 * PreferencesAction.showCustomStatistics and holds no state.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FormulaEditorAction extends AbstractAction{

    public FormulaEditorAction(){
        super(Translations.translate("menu.hud.custom.formula.editor"));
    }

    public void actionPerformed(ActionEvent e) {
        PreferencesAction.showCustomStatistics();
    }
}
