/*
 * Opens the export flow from the File menu. It builds a FilterSet from the filter source of the
 * main frame's source list and hands it, with the main frame, to a new ExportController, then
 * calls loadHandCounts.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterUtils;
import com.ixmemex.evlador.gui.exportdialogs.ExportController;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportAction extends AbstractAction {

    public ExportAction() {
        super(Translations.get("menu.file.export"));
    }

    public void actionPerformed(final ActionEvent e) {
        FilterSet filterSet = FilterUtils.buildFilter(Launcher.getInstance().getMainFrameController().getSourceListController().getFilterSource());
        // A new controller is built on every action, so no state is kept between exports.
        final ExportController controller = new ExportController(Launcher.getInstance().getMainFrame(), filterSet);
        controller.loadHandCounts();
    }
}
