/*
 * Imports preferences from a user-chosen JSON file in a fixed order. It picks the file, rejects
 * directories and files over 1,000,000 bytes, reads the file as UTF-8 and parses it with Gson into
 * a PreferencesModel. It then checks the product code, asks for categories, confirms any version
 * mismatch and hands everything to PreferencesImporter. Directory, size, read, parse and import
 * failures are logged and shown as one generic warning; a null model or foreign product code gets
 * its own warning, and cancelling any dialog stops without a message. A successful import shows an
 * info dialog and exits the JVM.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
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

public class ImportPreferencesAction
        extends AbstractAction
{
    public ImportPreferencesAction()
    {
        super(Messages2.getMessage("preferences.import"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The action's source must sit inside a JFrame, because its window ancestor is cast to
        // one.
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor((Component) e.getSource());

        File file = chooseFile(frame);
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            Log.warning("Failed to import preferences: user tried to import directory instead of file.");
            showImportFailedMessage(frame);
            return;
        }

        //about 1MB
        if (file.length() > 1_000_000) {
            Log.warning("Failed to import preferences: file is too big.");
            showImportFailedMessage(frame);
            return;
        }

        String rawContent;
        try {
            rawContent = Files.asCharSource(file, Charsets.UTF_8).read();
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailedMessage(frame);
            return;
        }

        PreferencesModel preferencesModel;
        try {
            // Custom adapters handle Color, ColorMark, Font and LocalDate; the LocalDate adapter
            // is wrapped with nullSafe so JSON nulls become null dates.
            preferencesModel = new GsonBuilder()
                    .registerTypeAdapter(Color.class, new ColorJsonAdapter())
                    .registerTypeAdapter(ColorMark.class, new ColorRuleJsonAdapter())
                    .registerTypeAdapter(Font.class, new FontJsonAdapter())
                    .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter().nullSafe())
                    .create().fromJson(rawContent, PreferencesModel.class);
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailedMessage(frame);
            return;
        }

        // Gson returns null for empty or whitespace-only input, which is reported as a
        // wrong-product file rather than a parse failure.
        if (preferencesModel == null) {
            showWrongProductMessage(frame);
            return;
        }

        if (!AppSettings.PRODUCT_CODE.equals(preferencesModel.getProductName())) {
            showWrongProductMessage(frame);
            return;
        }

        // Categories are chosen before the version check, so a cancelled category dialog never
        // shows the version prompt.
        SelectedImportCategories selectedImportCategories = chooseCategories(frame);
        if (selectedImportCategories == null) {
            return;
        }

        String importedVersion = preferencesModel.getVersion();
        // A missing version also differs from the running one and triggers the prompt, where it is
        // shown as "Unknown".
        if (!AppSettings.VERSION.equals(importedVersion)) {
            if (!confirmWrongVersion(frame, importedVersion)) {
                return;
            }
        }

        try {
            PreferencesImporter.importCategories(preferencesModel, selectedImportCategories);
        } catch (Exception ex) {
            Log.error("Failed to import preferences", ex);
            showImportFailedMessage(frame);
            return;
        }

        DialogUtils.showInfoDialog(
                frame,
                Messages2.getMessage("preferences.import.success.mainmessage"),
                Messages2.getMessage("preferences.import.success.submessage"),
                Messages2.getMessage("resetdatabase.secondconfirmation.exitpokercopilot", AppSettings.APP_NAME)
        );
        // The JVM exits as soon as showInfoDialog returns.
        System.exit(0);
    }

    private boolean confirmWrongVersion(JFrame frame, String importedVersion)
    {
        return DialogUtils.showConfirmDialog(
                frame,
                Messages2.getMessage("preferences.import.wrongversion.mainmessage", AppSettings.APP_NAME),
                Messages2.getMessage("preferences.import.wrongversion.line1", AppSettings.APP_NAME) +
                "\n\n" +
                Messages2.getMessage("preferences.import.wrongversion.line2", importedVersion == null ? "Unknown" : importedVersion) +
                "\n" +
                Messages2.getMessage("preferences.import.wrongversion.line3", AppSettings.VERSION) +
                "\n\n" +
                Messages2.getMessage("preferences.import.wrongversion.line4"),
                Messages2.getMessage("preferences.import.wrongversion.importanyway"),
                Messages2.getMessage("button.cancel")
        );
    }

    private void showWrongProductMessage(JFrame frame)
    {
        DialogUtils.showWarningDialog(
                frame,
                Messages2.getMessage("preferences.import.failed.mainmessage"),
                Messages2.getMessage("preferences.import.wrongproduct.submessage", AppSettings.APP_NAME),
                Messages2.getMessage("button.close")
        );
    }

    private void showImportFailedMessage(JFrame frame)
    {
        DialogUtils.showWarningDialog(
                frame,
                Messages2.getMessage("preferences.import.failed.mainmessage"),
                Messages2.getMessage("preferences.import.failed.submessage"),
                Messages2.getMessage("button.close")
        );
    }

    @Nullable
    private SelectedImportCategories chooseCategories(JFrame frame)
    {
        // A fresh dialog is built for each import, so every import starts with all categories
        // ticked. Because the dialog is modal, setVisible blocks until it closes.
        ImportCategoriesDialog dialog = new ImportCategoriesDialog();
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        if (dialog.isConfirmed()) {
            return dialog.buildCategories();
        }
        return null;
    }

    @Nullable
    private File chooseFile(JFrame frame)
    {
        FileDialog chooser = new FileDialog(frame);
        // Only names ending in .json, in any letter case, pass the filter.
        chooser.setFilenameFilter((dir, name) -> name.toLowerCase().endsWith(".json"));
        chooser.setMode(FileDialog.LOAD);
        chooser.setVisible(true);

        String directory = chooser.getDirectory();
        String fileName = chooser.getFile();
        // Either part is null when the file dialog was cancelled.
        if (directory == null || fileName == null) {
            return null;
        }
        return new File(directory + fileName);
    }
}
