/*
 * Exports the hands that match the main window's current criteria. The criteria panel's values are
 * turned into a filter set, which is handed to a new export controller whose export is then
 * started. A fresh controller is built on each action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.export.ExportController;
import com.ixmemex.evlador.filter.FilterFactory;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportAction extends AbstractAction {

    public ExportAction() {
        super(Messages2.getMessage("menu.file.export"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final FilterSet filterSet = FilterFactory.fromCriteria(
                Launcher.getInstance().getMainFrameController().getCriteriaPanel().getCriteria());

        final ExportController exportController = new ExportController(filterSet);
        exportController.startExport();
    }

}
