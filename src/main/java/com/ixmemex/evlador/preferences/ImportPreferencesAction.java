/*
 * Imports preferences from a JSON file the user picks when the action fires, using the JFrame that
 * owns the event source as the parent of each dialog. importPreferences runs a fixed chain: choose
 * a .json file, reject directories and files over 1,000,000 bytes, read it as UTF-8, parse it with
 * the Gson built by createGson, require a matching product name, ask which categories to import,
 * warn on a version mismatch, then pass the model and categories to PreferencesImporter. Each
 * failure is logged and reported, and a successful import shows a notice and ends the process.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.FileChooser;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.time.LocalDate;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.Nullable;

public class ImportPreferencesAction
        extends AbstractAction {

    public ImportPreferencesAction() {
        super(Translations.getText("preferences.import"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFrame frame = getParentFrame(actionEvent);
        importPreferences(frame);
    }

    /**
     * Returns null when the event or its source is missing, when the source is not a Component, or
     * when its window is not a JFrame (a JDialog, for example); callers pass that null on as the
     * dialog parent.
     */
    static JFrame getParentFrame(ActionEvent actionEvent) {
        if (actionEvent != null && actionEvent.getSource() instanceof Component) {
            Component c = (Component) actionEvent.getSource();
            Window w = SwingUtilities.getWindowAncestor(c);
            return (w instanceof JFrame ? (JFrame) w : null);
        } else {
            return null;
        }
    }

    public void importPreferences(JFrame frame) {
        // Each early return below leaves preferences untouched; a cancelled file choice returns
        // silently, with no message.
        File file = chooseFile(frame);
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            Log.warning("Failed to import preferences: user tried to import directory instead of file.");
            showImportFailed(frame);
            return ;
        }

        // The limit is in bytes: a 1,000,001-byte file is refused, while one of exactly 1,000,000
        // bytes is read.
        if (file.length() > 1_000_000) {
            Log.warning("Failed to import preferences: file is too big.");
            showImportFailed(frame);
            return ;
        }

        String s;
        try {
            // Reading and parsing are guarded separately, so both I/O errors and malformed JSON
            // are logged with their exception before the shared failure dialog.
            s = Files.asCharSource(file, Charsets.UTF_8).read();
        } catch (Exception e) {
            Log.error("Failed to import preferences", e);
            showImportFailed(frame);
            return;
        }

        PreferencesModel pm;
        try {
            Gson gson = createGson();
            pm = gson.fromJson(s, PreferencesModel.class);
        } catch (Exception e) {
            Log.error("Failed to import preferences", e);
            showImportFailed(frame);
            return;
        }

        // Gson returns null for an empty document, so an empty file lands here and is reported as
        // the wrong product. So is a file whose product name differs or is absent, since
        // equals(null) is false.
        if (pm == null) {
            showWrongProduct(frame);
            return;
        } else if (!AppConstants.PRODUCT_NAME.equals(pm.getProductName())) {
            showWrongProduct(frame);
            return;
        }

        // Categories are chosen before the version check, so cancelling here aborts without any
        // version warning; a null result means the dialog was dismissed without confirming.
        SelectedImportCategories categories = selectImportCategories(frame);
        if (categories == null) {
            return ;
        }

        String version = pm.getVersion();
        // A missing version also differs from AppConstants.VERSION and reaches the confirmation,
        // which shows it as Unknown.
        if (!AppConstants.VERSION.equals(version)) {
            boolean nextStep = confirmWrongVersion(frame, version);
            if (!nextStep) {
                return;
            }
        }

        try {
            PreferencesImporter.importSelected(pm, categories);
        } catch (Exception e) {
            Log.error("Failed to import preferences", e);
            showImportFailed(frame);
            return;
        }

        MessageDialogs.showWarning(frame,
                Translations.getText("preferences.import.success.mainmessage"),
                Translations.getText("preferences.import.success.submessage"),
                Translations.getText("resetdatabase.secondconfirmation.exitpokercopilot", AppConstants.APP_NAME));
        // Ends the JVM once the notice is closed, so a successful import never returns to the
        // caller.
        System.exit(0);
    }

    /**
     * Registers the adapters for colours, colour marks, fonts and dates; nullSafe turns a JSON
     * null into a null LocalDate without reaching the date adapter.
     */
    static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Color.class, new ColorJsonAdapter())
                .registerTypeAdapter(ColorMark.class, new ConfigTypeAdapter())
                .registerTypeAdapter(Font.class, new FontJsonAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter().nullSafe())
                .create();
    }

    private void showImportFailed(JFrame frame) {
        MessageDialogs.showError(frame,
                Translations.getText("preferences.import.failed.mainmessage"),
                Translations.getText("preferences.import.failed.submessage"),
                Translations.getText("button.close"));
    }

    @Nullable
    private SelectedImportCategories selectImportCategories(JFrame frame) {
        ImportPreferencesDialog dialog = new ImportPreferencesDialog();
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        // The dialog is modal, so setVisible blocks until the dialog is disposed; only then is its
        // confirmed flag read.
        dialog.setVisible(true);

        boolean confirmed = dialog.isConfirmed();
        if (confirmed) {
            return dialog.buildCategories();
        } else {
            return null;
        }
    }

    @Nullable
    File chooseFile(JFrame frame) {
        FileDialog dialog = new FileDialog(frame);
        // The extension match ignores case, so settings.JSON is accepted as well as settings.json.
        dialog.setFilenameFilter((dir, name) -> name.toLowerCase().endsWith(".json"));
        dialog.setMode(FileDialog.LOAD);
        FileChooser.showFileDialog(dialog, false);
        String directory = dialog.getDirectory();
        String filename = dialog.getFile();

        // Either part is null when the dialog is cancelled; otherwise the path is a plain
        // concatenation of the directory and the file name.
        if (directory != null && filename != null) {
            return new File(directory + filename);
        } else {
            return null;
        }
    }

    private void showWrongProduct(JFrame frame) {
        MessageDialogs.showError(frame,
                Translations.getText("preferences.import.failed.mainmessage"),
                Translations.getText("preferences.import.wrongproduct.submessage", AppConstants.APP_NAME),
                Translations.getText("button.close"));
    }

    /**
     * Builds a four-line message that shows the file's version and the running version. The caller
     * continues the import only when this returns true.
     */
    private boolean confirmWrongVersion(JFrame parent, String version) {
        StringBuilder submessageBuilder = new StringBuilder();
        submessageBuilder.append(Translations.getText("preferences.import.wrongversion.line1", AppConstants.APP_NAME)).append("\n\n");
        submessageBuilder.append(Translations.getText("preferences.import.wrongversion.line2", (version == null ? "Unknown" : version))).append("\n");
        submessageBuilder.append(Translations.getText("preferences.import.wrongversion.line3", AppConstants.VERSION)).append("\n\n");
        submessageBuilder.append(Translations.getText("preferences.import.wrongversion.line4"));

        return com.ixmemex.evlador.gui.MessageDialogs.confirmQuestion(
                parent,
                Translations.getText("preferences.import.wrongversion.mainmessage", AppConstants.APP_NAME),
                submessageBuilder.toString(),
                Translations.getText("preferences.import.wrongversion.importanyway"),
                Translations.getText("button.cancel"));
    }
}
