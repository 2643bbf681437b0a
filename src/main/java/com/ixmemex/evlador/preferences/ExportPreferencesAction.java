/*
 * Swing action that writes the current preferences to a JSON file the user chooses. The parent
 * frame is found through ImportPreferencesAction.getParentFrame, and a save dialog picks the file.
 * PreferencesModelBuilder then builds the model, and a Gson with custom adapters for colors, color
 * marks, fonts and dates turns it into pretty-printed text written as UTF-8. On success, a dialog
 * shows the absolute path. An IOException is logged and reported in an error dialog.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.FileChooserDialogs;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.dialogs.ExportFinishedDialog;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ExportPreferencesAction extends AbstractAction {
    public ExportPreferencesAction() {
        super(Translations.get("preferences.export"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFrame parentFrame = ImportPreferencesAction.getParentFrame(e);
        export(parentFrame);
    }

    public void export(JFrame parentFrame) {
        File outputFile = chooseExportFile(parentFrame);
        if (outputFile == null) {
            // No file was chosen.
            return;
        }

        // The JSON is built before the file is opened, so a failure while building it leaves the
        // chosen file untouched.
        String preferencesJson = buildPreferencesJson();

        try {
            // Guava's CharSink.write replaces any existing content of the file.
            Files.asCharSink(outputFile, Charsets.UTF_8).write(preferencesJson);
            showExportFinished(parentFrame, outputFile);
        } catch (IOException e) {
            Log.error("Failed to export preferences", e);
            MessageDialogs.showError(parentFrame,
                    Translations.get("preferences.export.failed.mainmessage"),
                    Translations.get("preferences.import.failed.submessage"),
                    Translations.get("button.close"));
        }
    }

    File chooseExportFile(JFrame parentFrame) {
        // The suggested file name is the application name followed by _preferences.json.
        return FileChooserDialogs.chooseSaveFile(parentFrame, AppConstants.appName + "_preferences.json", "json");
    }

    private String buildPreferencesJson() {
        PreferencesModel preferencesModel = PreferencesModelBuilder.createPreferencesModel();
        return createGson().toJson(preferencesModel);
    }

    /**
     * Builds a new Gson on each call. The registered adapters decide how Color, ColorMark, Font
     * and LocalDate are written. HTML escaping is turned off, so characters such as <, > and =
     * appear literally in the output.
     */
    static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Color.class, new ColorJsonAdapter())
                .registerTypeAdapter(ColorMark.class, new ConfigTypeAdapter())
                .registerTypeAdapter(Font.class, new FontJsonAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .create();
    }

    private void showExportFinished(JFrame parentFrame, File outputFile) {
        ExportFinishedDialog dialog = new ExportFinishedDialog(parentFrame, Translations.get("export.finished"));
        dialog.setFilePath(outputFile.getAbsolutePath());
        // The dialog is packed before it is positioned, so its size is known when it is placed
        // relative to the parent frame.
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        WindowHelper.setWindowIcons(dialog);
        dialog.setVisible(true);
    }
}
