/*
 * Lets the user pick a JSON file, reads it as UTF-8 and parses it with Gson into a
 * PreferencesModel, using custom adapters for Color, Font, LocalDate and ProductSettings. It then
 * checks the product name, asks which categories to import and, if the version differs, asks the
 * user to confirm. Only then does it hand the model and categories to PreferencesImporter. Each
 * failing step logs, shows an error dialog and returns early; after a successful import the
 * process exits.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.settings.ProductSettings;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.time.LocalDate;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class ImportPreferencesAction extends AbstractAction {
    public ImportPreferencesAction() {
        super(Translations.get("preferences.import"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both casts require the event source to be a Component whose window is a JFrame; any
        // other source throws ClassCastException before any dialog appears.
        Component comp = (Component) e.getSource();
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(comp);

        File file = chooseImportFile(frame);
        if (file == null) return; // user didn't select a file, nothing to do!

        // extra check
        if (file.isDirectory()) {
            Log.warning("Failed to import preferences: user tried to import directory instead of file.");
            showImportFailed(frame);
            return;
        }

        // read contents of file
        String fileContents;
        try {
            // Reads the whole file into memory at once; any I/O failure, including a missing or
            // unreadable file, falls into the catch and shows the generic failure dialog.
            fileContents = Files.asCharSource(file, Charsets.UTF_8).read();
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailed(frame);
            return;
        }

        // parse JSON
        PreferencesModel preferencesModel;
        try {
            // A fresh Gson is built for each import. The LocalDate adapter is wrapped with
            // nullSafe so a JSON null becomes a null field instead of reaching the adapter.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Color.class, new ColorTypeAdapter())
                    .registerTypeAdapter(ProductSettings.class, new CustomTypeAdapter())
                    .registerTypeAdapter(Font.class, new FontTypeAdapter())
                    .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter().nullSafe())
                    .create();
            // Gson returns null rather than throwing for empty or whitespace-only input, which the
            // null check below handles.
            preferencesModel = gson.fromJson(fileContents, PreferencesModel.class);
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailed(frame);
            return;
        }

        // check exported preferences are compatible with this version of the application
        if (preferencesModel == null) {
            showWrongProduct(frame);
            return;
        }
        // The product name must match exactly; a file with no product name gives null here, which
        // equals rejects.
        if (!AppConstants.PRODUCT_NAME.equals(preferencesModel.getProductName())) {
            showWrongProduct(frame);
            return;
        }
        // Categories are asked for only after the product check passes and before the version
        // prompt.
        SelectedImportCategories selectedImportCategories = chooseImportCategories(frame);
        if (selectedImportCategories == null) return; // user didn't select categories to import, nothing to do.
        String version = preferencesModel.getVersion();
        // A version mismatch is not fatal, since the user may import anyway. A missing version
        // also counts as a mismatch and is shown as "Unknown".
        if (!AppConstants.VERSION.equals(version)) {
            if (!confirmWrongVersion(frame, version)) {
                return; // user cancelled due to incompatible version, nothing to do.
            }
        }

        // perform import
        try {
            PreferencesImporter.importPreferences(preferencesModel, selectedImportCategories);
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailed(frame);
            return;
        }

        // show success message!
        MessageDialogs.showInfo(frame,
                Translations.get("preferences.import.success.mainmessage"),
                Translations.get("preferences.import.success.submessage"),
                Translations.get("resetdatabase.secondconfirmation.exitpokercopilot", AppConstants.APP_DISPLAY_NAME)
        );

        // Ends the process with status 0 once the success dialog call returns; this line is
        // reached only after a successful import.
        System.exit(0);
    }

    private void showImportFailed(JFrame frame) {
        MessageDialogs.showError(frame,
                Translations.get("preferences.import.failed.mainmessage"),
                Translations.get("preferences.import.failed.submessage"),
                Translations.get("button.close"));
    }

    @Nullable
    private SelectedImportCategories chooseImportCategories(JFrame frame) {
        // The selection is read right after setVisible, so this relies on the dialog blocking
        // until the user closes it.
        ImportCategoriesDialog dialog = new ImportCategoriesDialog();
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        if (dialog.isImportConfirmed()) {
            return dialog.getSelectedImportCategories();
        } else {
            return null; // user clicked cancel
        }
    }

    @Nullable
    private File chooseImportFile(JFrame frame) {
        // An AWT FileDialog blocks in setVisible until the user picks or cancels. The filter
        // matches ".json" without regard to case.
        FileDialog fileDialog = new FileDialog(frame);
        fileDialog.setFilenameFilter((dir, name) -> name.toLowerCase().endsWith(".json"));
        fileDialog.setMode(FileDialog.LOAD);
        fileDialog.setVisible(true);
        String directory = fileDialog.getDirectory();
        String filename = fileDialog.getFile();
        // Both values are null when the dialog is cancelled; the path is formed by joining them
        // directly.
        if (directory != null && filename != null) {
            return new File(directory + filename);
        } else {
            return null;
        }
    }

    /**
     * Uses the same headline as a failed import, but with a sub-message naming the application.
     */
    private void showWrongProduct(JFrame frame) {
        MessageDialogs.showError(frame,
                Translations.get("preferences.import.failed.mainmessage"),
                Translations.get("preferences.import.wrongproduct.submessage", AppConstants.APP_DISPLAY_NAME),
                Translations.get("button.close"));
    }

    /**
     * Returns true only when the user chooses to import anyway. The body shows the application's
     * version against the exported one, with a blank line between sections.
     */
    private boolean confirmWrongVersion(JFrame frame, String exportedVersion) {
        return MessageDialogs.confirm(frame,
                Translations.get("preferences.import.wrongversion.mainmessage", AppConstants.APP_DISPLAY_NAME),
                Translations.get("preferences.import.wrongversion.line1", AppConstants.APP_DISPLAY_NAME) + "\n\n" +
                Translations.get("preferences.import.wrongversion.line2", exportedVersion == null ?
                        "Unknown" : exportedVersion) + "\n" +
                Translations.get("preferences.import.wrongversion.line3", AppConstants.VERSION) + "\n\n" +
                Translations.get("preferences.import.wrongversion.line4"),
                Translations.get("preferences.import.wrongversion.importanyway"),
                Translations.get("button.cancel"));
    }

}
