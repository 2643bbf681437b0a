/*
 * Exports the preferences to a user-chosen JSON file. It asks for a save location, builds the
 * model from PreferencesModelFactory, serializes it with Gson and custom adapters, and writes it
 * as UTF-8. On success it shows a dialog with the file path. A write failure is logged and shown
 * as a warning dialog.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.FileSaveChooser;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.dialogs.FileLocationDialog;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ExportPreferencesAction extends AbstractAction {

    public ExportPreferencesAction() {
        super(Messages2.getMessage("preferences.export"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a Component whose window ancestor is a JFrame, otherwise the
        // cast fails.
        JFrame parentFrame = (JFrame) SwingUtilities.getWindowAncestor((Component) e.getSource());

        // The suggested file name is PRODUCT_CODE followed by "_preferences.json".
        String initialFilename = AppSettings.PRODUCT_CODE + "_preferences.json";
        var fileName = FileSaveChooser.chooseSaveFile(parentFrame, initialFilename, "json");
        // A null result means the user cancelled, and nothing is written.
        if (fileName == null) {
            return;
        }

        // Serialization runs outside the try, so only IOException from the write is caught and
        // reported.
        String json = serializeSettings();
        try {
            Files.asCharSink(fileName, Charsets.UTF_8).write(json);
            showExportDone(parentFrame, fileName);

        } catch (IOException e1) {
            Log.error("Failed to export preferences", e1);
            DialogUtils.showWarningDialog(parentFrame,
                    Messages2.getMessage("preferences.export.failed.mainmessage"),
                    Messages2.getMessage("preferences.import.failed.submessage"),
                    Messages2.getMessage("button.close"));
        }
    }

    private String serializeSettings() {
        PreferencesModel model = PreferencesModelFactory.createPreferencesModel();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Color.class, new ColorJsonAdapter())
                .registerTypeAdapter(ColorMark.class, new ColorRuleJsonAdapter())
                .registerTypeAdapter(Font.class, new FontJsonAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .create();

        var json = gson.toJson(model);
        return json;
    }

    /**
     * Shows the absolute path of the written file. The dialog is packed and centred on the parent
     * before it is made visible.
     */
    private void showExportDone(JFrame parentFrame, File fileName) {
        final FileLocationDialog dialog = new FileLocationDialog(parentFrame,
                Messages2.getMessage("export.finished"));
        dialog.setFilePath(fileName.getAbsolutePath());
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        WindowUtils.setWindowIcons(dialog);
        dialog.setVisible(true);
    }

}
