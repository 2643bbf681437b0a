/*
 * Process-wide singleton that keeps the HUD settings as one JsonObject, loaded lazily from
 * hudSettings.json in the settings directory. On disk the object is wrapped under a "hudSettings"
 * key: loading unwraps it and saving wraps it again. A missing file, a missing key or any read or
 * parse error yields an empty object. Save failures are logged and rethrown as RuntimeException.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.File;

public class HudSettingsStore {
    private static final File settingsFile = new File(AppConstants.settingsDirectory, "hudSettings.json");
    private static final String HUD_SETTINGS_KEY = "hudSettings";

    public static final String STAT_SPECIFIC_COLOR_KEY = "statSpecificColorSettings";
    public static final String DEFAULT_COLOR_KEY = "defaultColorSettings";

    private static final HudSettingsStore instance = new HudSettingsStore();

    public static HudSettingsStore getInstance() {
        return instance;
    }

    private HudSettingsStore() {
    }

    /**
     * Null means not loaded yet. getSettings fills it on first use, and clear resets it, so the
     * next read goes back to the file.
     */
    private JsonObject settings = null;

    public JsonObject getSettings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }

    public boolean settingsFileExists() {
        return settingsFile.exists();
    }

    public void clear() {
        settings = null;
        // Deletion is tried only when the file exists. A failed delete throws, but the cache has
        // already been dropped by then.
        if (settingsFile.exists() && !settingsFile.delete()) {
            throw new IllegalStateException("Could not remove " + settingsFile);
        }
    }

    public void setSettings(JsonObject object) {
        // The cache is updated before saving, so if saving throws, the in-memory settings still
        // hold the new object.
        settings = object;
        saveSettings(object);
    }

    private JsonObject loadSettings() {
        if (!settingsFile.exists()) {
            return new JsonObject();
        }

        try {
            String json = Files.asCharSource(settingsFile, Charsets.UTF_8).read();
            // getAsJsonObject throws when the top-level JSON is not an object, and the catch below
            // turns that into empty defaults.
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            if (object.has(HUD_SETTINGS_KEY)) {
                return object.getAsJsonObject(HUD_SETTINGS_KEY);
            }
            return new JsonObject();
        } catch (Exception e) {
            Log.error("Unable to load HUD settings; using defaults", e);
            return new JsonObject();
        }
    }

    private void saveSettings(JsonObject object) {
        try {
            JsonObject json = new JsonObject();
            json.add(HUD_SETTINGS_KEY, object);
            String s = new GsonBuilder().setPrettyPrinting().create().toJson(json);
            // Creates the settings directory when needed, so the first save does not fail on a
            // missing folder.
            Files.createParentDirs(settingsFile);
            Files.asCharSink(settingsFile, Charsets.UTF_8).write(s);
        } catch (Exception e) {
            Log.error("Unable to save HUD settings", e);
            throw new RuntimeException(e);
        }
    }
}
