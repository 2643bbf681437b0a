/*
 * saveBeforeReset reads every formula from CustomFormulaManager and writes them all as one JSON
 * array. restoreAfterReset reads that array back, saves each formula with no id, marks the manager
 * stale and deletes the file. The file is the only state passed between the two calls. Save must
 * therefore run before the database is deleted, and restore only once the new database accepts
 * writes.
 */
package com.ixmemex.evlador.customformulas;

import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the custom formulas across a database reset: they are written to a file before the
 * database is deleted and stored again, as new formulas, once the new database is up.
 */
public final class CustomFormulaBackup {

    /**
     * Not final and visible to the package, so code in this package can point the backup at
     * another file.
     */
    static File backupFile = new File(AppConstants.APP_DATA_DIR, "custom_formulas_backup.json");

    private CustomFormulaBackup() {
    }

    public static void saveBeforeReset() {
        try {
            JsonArray formulas = new JsonArray();
            for (CustomFormula formula : CustomFormulaManager.getFormulas()) {
                JsonObject json = new JsonObject();
                json.addProperty("name", formula.getName());
                json.addProperty("description", formula.getDescription());
                json.addProperty("equation", formula.getEquation());
                // The variables are flattened into one comma-separated string, and restore passes
                // that same string back to saveFormula.
                json.addProperty("variables", String.join(",", formula.getVariableList()));
                formulas.add(json);
            }
            // Creates the data directory if needed, and the write replaces any earlier backup.
            Files.createParentDirs(backupFile);
            Files.asCharSink(backupFile, StandardCharsets.UTF_8).write(new Gson().toJson(formulas));
            Log.info("Backed up " + formulas.size() + " custom formulas to " + backupFile);
        } catch (Exception e) {
            Log.error("Could not back up the custom formulas", e);
        }
    }

    /**
     * Does nothing without a backup file; the file is deleted once its formulas are stored.
     */
    public static void restoreAfterReset() {
        if (!backupFile.exists()) {
            return;
        }
        try {
            String text = Files.asCharSource(backupFile, StandardCharsets.UTF_8).read();
            int restored = 0;
            for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                // A null id makes each save a new formula rather than an update of an old one.
                CustomFormulaManager.saveFormula(null, json.get("name").getAsString(),
                        json.get("description").getAsString(), json.get("equation").getAsString(),
                        json.get("variables").getAsString());
                restored++;
            }
            // The manager is marked stale once, after all the saves, not once per formula.
            CustomFormulaManager.setStale(true);
            Log.info("Restored " + restored + " custom formulas from " + backupFile);
            // Deleting the file last means a failure above keeps it. Formulas saved before the
            // failure stay saved, and the next call starts again from the first formula and saves
            // those ones again.
            if (!backupFile.delete()) {
                Log.warning("Could not delete " + backupFile);
            }
        } catch (IOException | RuntimeException e) {
            Log.error("Could not restore the custom formulas from " + backupFile, e);
        }
    }
}
