/*
 * Builds a JSON snapshot of the HUD settings for the web preferences page, and applies the actions
 * that page sends back. buildConfig gathers each table type's layouts and statistic grid, the
 * import manager's state, export data, library entries, statistic categories, background colour
 * and opacity, presets and translated labels. handleAction dispatches on the action name, changes
 * preferences or the import manager, and for most actions then asks the HUD controller to update.
 * The one piece of shared state, lastSavedName, is written by a successful or failed export and
 * read back by the next buildConfig. The background colour is stored as JSON that carries its
 * alpha, alongside a separate alpha preference that both opacity paths keep in step.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.gui.hud.HudPreset;
import com.ixmemex.evlador.gui.hud.HudPreset.SharkScopeDesktopPreset;
import com.ixmemex.evlador.gui.hud.HudPreset.SharkScopeHudPreset;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.hud.HudLayout;
import com.ixmemex.evlador.hudconfig.DefaultHudEnvironment;
import com.ixmemex.evlador.hudconfig.HudConfigManager;
import com.ixmemex.evlador.hudconfig.HudConfigs;
import com.ixmemex.evlador.hudconfig.HudLibrary;
import com.ixmemex.evlador.hudconfig.HudLibrary.HudLibraryEntry;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NightViewColors;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads and changes the HUD preferences for the web preferences window.
 */
final class HudWebBridge {

    /**
     * Upper bound for renamed layout labels: renameLayout keeps only the first 35 characters, so a
     * 40-character name loses its last 5.
     */
    static final int maxLabelLength = 35;

    /**
     * File name of the last export, set on a successful write and cleared on a failed one;
     * buildConfig reports it as "savedTo". Being volatile, a write here is seen by any thread that
     * later reads it.
     */
    private static volatile String lastSavedName;

    private HudWebBridge() {
    }

    /**
     * Each call rebuilds the whole snapshot from current preferences and singletons, so the page
     * can call it again after any action to refresh.
     */
    static JsonObject buildConfig() {
        JsonObject config = new JsonObject();

        JsonArray tables = new JsonArray();
        tables.add(buildTableConfig(TableType.RING_GAMES, "preferences.hud.layoutringgames"));
        tables.add(buildTableConfig(TableType.TOURNAMENTS, "preferences.hud.layouttournaments"));
        config.add("tables", tables);

        // The import section is whatever the manager serialises, so preview and undo state show up
        // here without extra work in this class.
        config.add("import", HudConfigManager.getInstance().toJson());

        JsonObject export = new JsonObject();
        export.add("layouts", HudConfigs.toLayoutJson(new DefaultHudEnvironment()));
        // "savedTo" is left out until an export has succeeded, and is dropped again after an
        // export fails.
        if (lastSavedName != null) {
            export.addProperty("savedTo", lastSavedName);
        }
        config.add("export", export);

        HudLibrary library = HudLibrary.getInstance();
        // When the library singleton is null, the "library" key is left out entirely rather than
        // sent empty, so the page must cope with its absence.
        if (library != null) {
            JsonObject json = new JsonObject();
            JsonArray entries = new JsonArray();
            for (HudLibraryEntry entry : library.getEntries()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", entry.getId());
                item.addProperty("title", entry.getTitle());
                item.addProperty("description", entry.getDescription());
                entries.add(item);
            }
            json.add("entries", entries);
            json.addProperty("outOfDate", library.isOutOfDate());
            config.add("library", json);
        }

        config.add("statistics", HudStatisticLists.buildCategories(true, false));
        config.addProperty("none", HUDStatistic.NONE.name());
        config.addProperty("noneLabel", HUDStatistic.NONE.getText());

        Color background = loadBackgroundColor();
        // Only RGB goes into the hex string; for example red 18, green 52, blue 255 gives
        // "#1234ff". Alpha is sent separately as "opacity".
        config.addProperty("background", String.format("#%02x%02x%02x", background.getRed(),
                background.getGreen(), background.getBlue()));
        config.addProperty("opacity", getBackgroundOpacity());

        JsonArray presets = new JsonArray();
        // The "presets" array is always present but stays empty when presets are switched off.
        // Each id is the preset's simple class name, which the "layoutPreset" action matches
        // against.
        if (AppConstants.hudPresetsAvailable) {
            for (HudPreset preset : listPresets()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", preset.getClass().getSimpleName());
                item.addProperty("name", preset.getName());
                item.addProperty("description", preset.getDescription());
                presets.add(item);
            }
        }
        config.add("presets", presets);

        config.addProperty("positionsSetAside", HudLayout.hasLayoutsSetAside());

        JsonObject labels = new JsonObject();
        labels.addProperty("positions", Translations.get("preferences.hud.positions"));
        labels.addProperty("positionsNote", Translations.get("preferences.hud.positions.note"));
        labels.addProperty("positionsReset", Translations.get("menu.hud.resethudlayouts"));
        labels.addProperty("positionsRestore", Translations.get("preferences.hud.positions.restore"));
        labels.addProperty("background", Translations.get("preferences.hud.background"));
        labels.addProperty("opacity", Translations.get("preferences.hud.background.opacity"));
        labels.addProperty("rename", Translations.get("button.rename"));
        labels.addProperty("importTitle", Translations.get("preferences.hud.import"));
        labels.addProperty("importButton", Translations.get("preferences.hud.import.button"));
        labels.addProperty("importDrop", Translations.get("preferences.hud.import.drop"));
        labels.addProperty("importPreview", Translations.get("preferences.hud.import.preview"));
        labels.addProperty("importLayoutNew", Translations.get("preferences.hud.import.layout.new"));
        labels.addProperty("importLayoutReplace", Translations.get("preferences.hud.import.layout.replace"));
        labels.addProperty("importColours", Translations.get("preferences.hud.import.colours"));
        labels.addProperty("importIcons", Translations.get("preferences.hud.import.icons"));
        labels.addProperty("importLabels", Translations.get("preferences.hud.import.labels"));
        labels.addProperty("importDisplay", Translations.get("preferences.hud.import.display"));
        labels.addProperty("importApply", Translations.get("preferences.hud.import.apply"));
        labels.addProperty("importApplied", Translations.get("preferences.hud.import.applied"));
        labels.addProperty("importUndo", Translations.get("preferences.hud.import.undo"));
        labels.addProperty("importProblems", Translations.get("preferences.hud.import.problems"));
        labels.addProperty("libraryTitle", Translations.get("preferences.hud.library"));
        labels.addProperty("libraryPreview", Translations.get("preferences.hud.library.preview"));
        labels.addProperty("libraryOutOfDate", Translations.get("preferences.hud.library.outofdate"));
        labels.addProperty("libraryEmpty", Translations.get("preferences.hud.library.empty"));
        labels.addProperty("exportTitle", Translations.get("preferences.hud.export"));
        labels.addProperty("exportName", Translations.get("preferences.hud.export.name"));
        labels.addProperty("exportLayouts", Translations.get("preferences.hud.export.layouts"));
        labels.addProperty("exportEverything", Translations.get("preferences.hud.export.everything"));
        labels.addProperty("exportSave", Translations.get("preferences.hud.export.save"));
        labels.addProperty("exportSaved", Translations.get("preferences.hud.export.saved"));
        labels.addProperty("cancel", Translations.get("button.cancel"));
        // Drops a trailing ASCII or full-width colon and any whitespace after it, so "Ring games:
        // " becomes "Ring games".
        labels.addProperty("ringGames", Translations.get("preferences.hud.layoutringgames").replaceAll("[:：]\\s*$", ""));
        labels.addProperty("tournaments", Translations.get("preferences.hud.layouttournaments").replaceAll("[:：]\\s*$", ""));
        labels.addProperty("restore", Translations.get("preferences.hud.restoredefaults"));
        labels.addProperty("presets", Translations.get("preferences.hud.wizard.description"));
        config.add("labels", labels);

        return config;
    }

    /**
     * Builds one table type's section: its id, heading, the active layout, the list of layouts to
     * choose from, and the statistic grid of the active layout.
     */
    private static JsonObject buildTableConfig(TableType tableType, String sectionKey) {
        JsonObject section = new JsonObject();
        section.addProperty("id", tableType.name());
        section.addProperty("label", Translations.get(sectionKey));

        HudConfiguration active = HudConfiguration.getActivePreset(tableType);
        // "active" holds the internal name, which matches a layout's "id" rather than its display
        // "name", and is what "layoutActive" sends back.
        section.addProperty("active", active.getName());

        JsonArray presets = new JsonArray();
        for (HudConfiguration preset : HudConfiguration.loadPresets(tableType)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", preset.getName());
            item.addProperty("name", preset.getDisplayName());
            presets.add(item);
        }
        section.add("layouts", presets);

        JsonArray grid = new JsonArray();
        for (HUDStatistic statistic : Preferences.getInstance().getHUDStatistics(tableType, active)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", HudStatisticLists.toId(statistic));
            // The NONE entry gets an empty abbreviation so empty grid cells show no text.
            item.addProperty("abbr", statistic == HUDStatistic.NONE ? "" : statistic.getAbbreviation());
            item.addProperty("label", statistic.getText());
            grid.add(item);
        }
        section.add("grid", grid);
        return section;
    }

    /**
     * Handles one action from the web preferences page. Returns false if the action is not a
     * HUD action.
     */
    static boolean handleAction(String type, JsonObject payload, Window dialogParent) {
        // Actions that change settings fall through to the HUD update after the switch; import,
        // library and export actions return early and skip it. The payload must carry the fields
        // each case reads, since a missing field makes the Gson accessors fail.
        switch (type) {
            case "layoutActive": {
                // A name that matches no layout is ignored and the active layout stays as it was.
                HudConfiguration preset = HudConfiguration.findByName(payload.get("value").getAsString());
                if (preset != null) {
                    HudConfiguration.setActivePreset(readTableType(payload), preset);
                }
                break;
            }
            case "layoutRename":
                renameLayout(readTableType(payload), payload.get("value").getAsString());
                break;
            case "layoutStatistic":
                setStatistic(readTableType(payload), payload.get("index").getAsInt(),
                        payload.get("value").getAsString());
                break;
            case "layoutBackground": {
                // A colour that cannot be parsed is ignored; a valid one is saved with the current
                // opacity so alpha is kept.
                Color color = parseColor(payload.get("value").getAsString());
                if (color != null) {
                    saveBackgroundColor(color, getBackgroundOpacity());
                }
                break;
            }
            case "layoutOpacity": {
                // Opacity is clamped, for example 300 to 255 and 0 to 1, then written both to the
                // alpha preference and into the stored colour so the two agree.
                int opacity = clampOpacity(payload.get("value").getAsInt());
                Preferences.setInt(UserDefaults.HUD_BACKGROUND_ALPHA, opacity);
                saveBackgroundColor(loadBackgroundColor(), opacity);
                break;
            }
            case "layoutPreset": {
                String id = payload.get("value").getAsString();
                // Asks for confirmation before applying the preset whose class name matches the
                // id; an unknown id does nothing.
                for (HudPreset preset : listPresets()) {
                    if (preset.getClass().getSimpleName().equals(id)) {
                        boolean ok = MessageDialogs.confirmQuestion(dialogParent,
                                Translations.get("preferences.hud.wizard.confirm", preset.getName()),
                                Translations.get("preferences.hud.wizard.confirm.description"),
                                Translations.get("button.ok"), Translations.get("button.cancel"));
                        if (ok) {
                            preset.applyPreferences();
                        }
                    }
                }
                break;
            }
            case "layoutPositionsReset":
                // Setting the current positions aside needs confirmation; "layoutPositionsRestore"
                // brings them back without asking. Both force the HUD to recalculate and repaint.
                if (MessageDialogs.confirmQuestion(dialogParent,
                        Translations.get("menu.hud.resethudlayouts"),
                        Translations.get("preferences.hud.positions.note"),
                        Translations.get("button.ok"), Translations.get("button.cancel"))) {
                    HudLayout.setLayoutsAside();
                    HudController.getInstance().forceRecalculateAndRepaint();
                }
                break;
            case "layoutPositionsRestore":
                HudLayout.restoreLayouts();
                HudController.getInstance().forceRecalculateAndRepaint();
                break;
            case "hudImportOpen": {
                File file = chooseImportFile(dialogParent);
                if (file != null) {
                    importFile(file);
                }
                // Loading a file only fills the import preview, so no HUD update is needed yet.
                return true;
            }
            case "hudImportText":
                HudConfigManager.getInstance()
                        .load(payload.get("name").getAsString(), payload.get("text").getAsString());
                return true;
            case "hudImportApply":
                // Applying and undoing an import change live settings, so these cases fall through
                // to the HUD update.
                HudConfigManager.getInstance().apply();
                break;
            case "hudImportCancel":
                HudConfigManager.getInstance().clearPreview();
                return true;
            case "hudImportUndo":
                HudConfigManager.getInstance().undo();
                break;
            case "hudLibraryOpen": {
                HudLibrary library = HudLibrary.getInstance();
                if (library != null) {
                    String id = payload.get("id").getAsString();
                    // An id that matches no library entry loads nothing. If reading the entry
                    // fails, an empty text is passed to the manager under the entry's title.
                    for (HudLibraryEntry entry : library.getEntries()) {
                        if (entry.getId().equals(id)) {
                            String text;
                            try {
                                text = library.read(id);
                            } catch (IOException e) {
                                text = "";
                            }
                            HudConfigManager.getInstance().load(entry.getTitle(), text);
                        }
                    }
                }
                return true;
            }
            case "hudExport":
                exportLayouts(dialogParent, payload);
                return true;
            case "layoutRestore":
                if (MessageDialogs.confirmQuestion(dialogParent,
                        Translations.get("preferences.hud.layouts.restoredefaults"), "",
                        Translations.get("button.restore"), Translations.get("button.cancel"))) {
                    restoreDefaults();
                }
                break;
            default:
                return false;
        }
        // Common tail for every settings-changing action.
        HudController.getInstance().update();
        return true;
    }

    /**
     * Builds the export text before the file is chosen, so the content reflects the payload's
     * layout selection at the moment of the request.
     */
    private static void exportLayouts(Window dialogParent, JsonObject payload) {
        DefaultHudEnvironment environment = new DefaultHudEnvironment();
        // "title" and "everything" are optional: the description defaults to empty and
        // "everything" to false, while "layouts" is read as given.
        String description = payload.has("title") ? payload.get("title").getAsString() : "";
        String jsonText = HudConfigs.buildConfigText(environment, description,
                payload.getAsJsonArray("layouts"),
                payload.has("everything") && payload.get("everything").getAsBoolean());
        File file = chooseExportFile(dialogParent, HudConfigs.fileNameFor(description));
        // A cancelled chooser writes nothing and leaves lastSavedName unchanged.
        if (file == null) {
            return;
        }
        // The check ignores case, so "mine.SSHUD" is kept as it is while "mine" becomes
        // "mine.sshud" in the same folder.
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".sshud")) {
            file = new File(file.getParentFile(), file.getName() + ".sshud");
        }
        try {
            Files.writeString(file.toPath(), jsonText, StandardCharsets.UTF_8);
            lastSavedName = file.getName();
        } catch (IOException e) {
            Log.warning("Could not save HUD configuration to " + file + ": " + e.getMessage());
            lastSavedName = null;
            // After logging, the error dialog shows the exception message.
            MessageDialogs.showError(dialogParent,
                    Translations.get("preferences.hud.export.failed"), e.getMessage(),
                    Translations.get("button.ok"));
        }
    }

    /**
     * Prefers the native chooser when available; otherwise falls back to an AWT save dialog, owned
     * by the parent only when that parent is a Frame.
     */
    private static File chooseExportFile(Window dialogParent, String suggestion) {
        String title = Translations.get("preferences.hud.export");
        if (NativeChooser.isAvailable()) {
            String path = NativeChooser.choose("save", title, suggestion);
            return path == null ? null : new File(path);
        }
        FileDialog dialog = new FileDialog(
                dialogParent instanceof Frame frame ? frame : null, title, FileDialog.SAVE);
        dialog.setFile(suggestion);
        dialog.setVisible(true);
        // The AWT dialog returns a null file name when cancelled, which becomes a null result.
        return dialog.getFile() == null ? null : new File(dialog.getDirectory(), dialog.getFile());
    }

    private static File chooseImportFile(Window dialogParent) {
        String title = Translations.get("preferences.hud.import.button");
        if (NativeChooser.isAvailable()) {
            // The native open chooser is given no suggested name.
            String path = NativeChooser.choose("file", title, null);
            return path == null ? null : new File(path);
        }
        FileDialog dialog = new FileDialog(
                dialogParent instanceof Frame frame ? frame : null, title, FileDialog.LOAD);
        // The extension filter applies only to the AWT fallback dialog.
        dialog.setFilenameFilter((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".sshud"));
        dialog.setVisible(true);
        return dialog.getFile() == null ? null : new File(dialog.getDirectory(), dialog.getFile());
    }

    private static void importFile(File file) {
        String text;
        try {
            // An oversized file is passed on as an oversized text so the manager rejects it
            text = file.length() > HudConfigManager.MAX_BYTES
                    ? "x".repeat(HudConfigManager.MAX_BYTES + 1)
                    : Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that cannot be read is loaded as empty text under its own name, so the
            // failure still reaches the manager.
            text = "";
        }
        HudConfigManager.getInstance().load(file.getName(), text);
    }

    /**
     * Any table value other than "TOURNAMENTS", including an unknown one, maps to ring games.
     */
    private static TableType readTableType(JsonObject payload) {
        return TableType.TOURNAMENTS.name().equals(payload.get("table").getAsString())
                ? TableType.TOURNAMENTS : TableType.RING_GAMES;
    }

    /**
     * Trims the name and ignores a blank result, then stores it as the active layout's label
     * override under that table type's preference key.
     */
    static void renameLayout(TableType tableType, String name) {
        String text = name == null ? "" : name.trim();
        if (text.isEmpty()) {
            return;
        }
        HudConfiguration preset = HudConfiguration.getActivePreset(tableType);
        Preferences.getInstance().getPreferences()
                .put(HudConfiguration.preferenceKey(tableType, preset),
                        text.length() > maxLabelLength ? text.substring(0, maxLabelLength) : text);
    }

    /**
     * The grid has 25 cells, so the index must be 0 to 24 and the id must parse; otherwise nothing
     * changes.
     */
    static void setStatistic(TableType tableType, int index, String id) {
        HUDStatistic statistic = HudStatisticLists.parseStatistic(id);
        if (statistic == null || index < 0 || index >= 25) {
            return;
        }
        HudConfiguration preset = HudConfiguration.getActivePreset(tableType);
        // Copies the stored list before changing it, then pads with NONE. For example, with 20
        // stored entries and index 22, cells 20 to 24 become NONE and then cell 22 gets the new
        // statistic.
        List<HUDStatistic> statistics = new ArrayList<>(Preferences.getInstance().getHUDStatistics(tableType, preset));
        while (statistics.size() < 25) {
            statistics.add(HUDStatistic.NONE);
        }
        statistics.set(index, statistic);
        Preferences.getInstance().setHUDStatistics(tableType, preset, statistics);
    }

    /**
     * Resets the font, label, name and hand-count switches, background colour and alpha to their
     * declared defaults.
     */
    static void restoreDefaults() {
        Preferences.setString(UserDefaults.HUD_FONT, (String) UserDefaults.HUD_FONT.getDefaultValue());
        Preferences.setBoolean(UserDefaults.SHOW_HUD_LABELS, (Boolean) UserDefaults.SHOW_HUD_LABELS.getDefaultValue());
        Preferences.setBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES,
                (Boolean) UserDefaults.HUD_SHOW_PLAYER_NAMES.getDefaultValue());
        Preferences.setBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME,
                (Boolean) UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME.getDefaultValue());
        Preferences.setString(UserDefaults.HUD_BACKGROUND_COLOR,
                (String) UserDefaults.HUD_BACKGROUND_COLOR.getDefaultValue());
        Preferences.setInt(UserDefaults.HUD_BACKGROUND_ALPHA,
                (Integer) UserDefaults.HUD_BACKGROUND_ALPHA.getDefaultValue());
        // For every layout and both table types, removes the label override and resets the grid to
        // the layout's own statistics.
        for (HudConfiguration preset : HudConfiguration.getAllPresets()) {
            for (TableType tableType : new TableType[]{TableType.RING_GAMES, TableType.TOURNAMENTS}) {
                Preferences.getInstance().getPreferences().remove(HudConfiguration.preferenceKey(tableType, preset));
                Preferences.getInstance().setHUDStatistics(tableType, preset, preset.getStatistics());
            }
        }
        // The first layout in the list becomes active for both table types, so the list must not
        // be empty.
        HudConfiguration.setActivePreset(TableType.RING_GAMES, HudConfiguration.getAllPresets().get(0));
        HudConfiguration.setActivePreset(TableType.TOURNAMENTS, HudConfiguration.getAllPresets().get(0));
    }

    private static List<HudPreset> listPresets() {
        // Fresh instances on every call; only the class names and texts are used for matching and
        // display.
        return List.of(new SharkScopeDesktopPreset(), new SharkScopeHudPreset());
    }

    /**
     * Falls back to black when the stored colour JSON is missing or malformed, so buildConfig and
     * the opacity action always have a colour.
     */
    private static Color loadBackgroundColor() {
        try {
            return NightViewColors.colorFromJson(
                    new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)));
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    static int getBackgroundOpacity() {
        // Read through the clamp so a stored value outside 1 to 255 never reaches the page or the
        // saved colour.
        return clampOpacity(Preferences.getInt(UserDefaults.HUD_BACKGROUND_ALPHA));
    }

    // Keeps the alpha between 1 and 255
    static int clampOpacity(int alpha) {
        return Math.max(1, Math.min(255, alpha));
    }

    /**
     * Rebuilds the colour with the given alpha so the stored JSON carries both colour and opacity.
     */
    private static void saveBackgroundColor(Color color, int alpha) {
        Preferences.setString(UserDefaults.HUD_BACKGROUND_COLOR,
                NightViewColors.colorToJson(new Color(color.getRed(), color.getGreen(), color.getBlue(),
                        alpha)).toString());
    }

    private static Color parseColor(String hex) {
        try {
            // Trims first, so " #ff0000 " still decodes to red; any text that Color.decode rejects
            // gives null.
            return Color.decode(hex.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the ids of the grid entries, in order.
     */
    static List<String> readGridIds(JsonObject payload) {
        // Keeps the page's order; each element must be an object with an "id" field.
        List<String> ids = new ArrayList<>();
        for (JsonElement element : payload.getAsJsonArray("grid")) {
            ids.add(element.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

}
