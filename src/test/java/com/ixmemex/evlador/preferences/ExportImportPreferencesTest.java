/*
 * Round-trips preferences through the export and import JSON paths and checks that the import
 * writes the chosen categories back. Each test builds a model from the live preferences with
 * PreferencesModelBuilder and serialises it with the export Gson. It then parses the JSON with the
 * import Gson and hands the result, with a SelectedImportCategories, to
 * PreferencesImporter.importSelected. The preference store is moved to a fresh temporary folder
 * once for the class, so both tests share that store.
 */
package com.ixmemex.evlador.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.preferences.export.IconRuleSetModel;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportImportPreferencesTest {

    /**
     * This has to run before the first Preferences call, because the store's location is taken
     * from this system property.
     */
    @BeforeAll
    static void privatePreferences() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    }

    @Test
    void exportedPreferencesImportBack() {
        // Values set here differ from those set after the export, so each assertion can pass only
        // if the import wrote its value back.
        Preferences.setString(UserDefaults.CURRENCY_SYMBOL, "EUR");
        Preferences.setInt(UserDefaults.STARTING_BANKROLL, 12345);
        Preferences.setBoolean(UserDefaults.HUD_ENABLED, false);
        String json = ExportPreferencesAction.createGson().toJson(PreferencesModelBuilder.createPreferencesModel());

        Preferences.setString(UserDefaults.CURRENCY_SYMBOL, "$");
        Preferences.setInt(UserDefaults.STARTING_BANKROLL, 0);
        Preferences.setBoolean(UserDefaults.HUD_ENABLED, true);
        PreferencesModel model = ImportPreferencesAction.createGson().fromJson(json, PreferencesModel.class);
        SelectedImportCategories categories = new SelectedImportCategories();
        // Only these two categories are selected, and all three keys are expected back from
        // importing just them.
        categories.setGeneral(true);
        categories.setHudGeneral(true);
        PreferencesImporter.importSelected(model, categories);

        assertEquals("EUR", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        assertEquals(12345, Preferences.getInt(UserDefaults.STARTING_BANKROLL));
        assertFalse(Preferences.getBoolean(UserDefaults.HUD_ENABLED));
    }

    @Test
    void aPlayerIconRuleSetWithoutATableSizeIsDroppedAndTheOthersImported() {
        // The scope count before the import is the baseline: importing the store's own rules plus
        // one incomplete set must leave it unchanged.
        int scopes = IconRuleStore.getInstance().getScopes().size();
        String json = ExportPreferencesAction.createGson().toJson(PreferencesModelBuilder.createPreferencesModel());
        PreferencesModel model = ImportPreferencesAction.createGson().fromJson(json, PreferencesModel.class);
        // The set copies the first rule set's game types and list but never gets a table size;
        // inserted at index 0, the importer meets it before the valid sets.
        IconRuleSetModel noTableSize = new IconRuleSetModel();
        noTableSize.setGameTypeIds(model.getHudPlayerIcons().getRuleSets().get(0).getGameTypeIds());
        noTableSize.setList(model.getHudPlayerIcons().getRuleSets().get(0).getList());
        model.getHudPlayerIcons().getRuleSets().add(0, noTableSize);
        SelectedImportCategories categories = new SelectedImportCategories();
        categories.setHudPlayerIcons(true);
        PreferencesImporter.importSelected(model, categories);

        assertEquals(scopes, IconRuleStore.getInstance().getScopes().size(), "the player icon rules are still there");
    }
}
