/*
 * Singleton holding the HUD settings as a JsonObject. The object is read lazily from
 * hudSettings.json under the data root, where it is nested under the "hudSettings" key.
 * getSettings loads it on first call and caches it. setSettings replaces the cache and writes the
 * file immediately. The two public constants name sections inside the object for callers.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.File;

public class HudSettings {
    private static final File settingsFile = new File(AppSettings.DATA_ROOT, "hudSettings.json");
    private static final String rootKey = "hudSettings";

    public static final String STAT_SPECIFIC_COLOR_SETTINGS = "statSpecificColorSettings";
    public static final String DEFAULT_COLOR_SETTINGS = "defaultColorSettings";

    private static final HudSettings INSTANCE = new HudSettings();

    /**
     * Null means not yet loaded. loadSettings returns an object on every path, so this stays
     * non-null after the first getSettings.
     */
    private JsonObject settings = null;

    public static HudSettings getInstance() {
        return INSTANCE;
    }

    private HudSettings() {
    }

    public JsonObject getSettings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }

    public void setSettings(JsonObject settings) {
        this.settings = settings;
        saveSettings(settings);
    }

    private JsonObject loadSettings() {
        // A missing file, a missing root key, or any read or parse error all give an empty object.
        // That object is then cached, so a failed load is not retried.
        if (!settingsFile.exists()) return new JsonObject();

        try {
            String json = Files.asCharSource(settingsFile, Charsets.UTF_8).read();
            JsonObject all = JsonParser.parseString(json).getAsJsonObject();
            if (all.has(rootKey)) {
                return all.getAsJsonObject(rootKey);
            }
            return new JsonObject();
        } catch (Exception e) {
            Log.error("Unable to load HUD settings; using defaults", e);
            return new JsonObject();
        }
    }

    /**
     * Rewrites the whole file with only the root key, so any other top-level keys in it are
     * dropped. setSettings has already updated the cache, so on a write failure memory keeps the
     * new value while the error is logged and rethrown unchecked.
     */
    private void saveSettings(JsonObject settings) {
        try {
            JsonObject all = new JsonObject();
            all.add(rootKey, settings);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(all);
            // Creates missing parent directories so the first save works even before the data root
            // exists.
            Files.createParentDirs(settingsFile);
            Files.asCharSink(settingsFile, Charsets.UTF_8).write(json);
        } catch (Exception e) {
            Log.error("Unable to save HUD settings", e);
            throw new RuntimeException(e);
        }
    }
}
