/*
 * Turns selected HUD layouts and related preferences into a JSON configuration, and reads such a
 * document back. encode gathers statistics, colour settings, display preferences and optional icon
 * rules. parse checks every layout and statistic against this installation and throws once with
 * all problems. apply writes a parsed result into the preferences and the settings document, and
 * returns an AppliedConfig that holds the prior values so undo can restore them. The order is
 * parse, apply, then optionally undo.
 */
package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.preferences.HudSettingsStore;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Reads and writes {@code .sshud} HUD configuration files: a JSON document with a title, the
 * statistics of chosen layouts, the colour settings, optionally the icon rules, and the HUD display
 * settings.
 */
public final class HudConfigCodec {

    /**
     * encode writes this as "format", and parse rejects any document whose format is missing or
     * different.
     */
    private static final String FORMAT = "sshud";
    /**
     * parse matches a layout's "table" value against these names only, so any other table name is
     * reported as a missing layout.
     */
    private static final List<TableType> TABLE_TYPES = List.of(TableType.RING_GAMES, TableType.TOURNAMENTS);
    /** Keys of the HUD settings document that hold colour settings. */
    private static final List<String> COLOUR_KEYS = List.of(
            HudSettingsStore.STAT_SPECIFIC_COLOR_KEY,
            HudSettingsStore.DEFAULT_COLOR_KEY);
    /** The preferences that decide what the HUD shows and how. */
    private static final List<UserDefaults> DISPLAY_SETTINGS = List.of(
            UserDefaults.HUD_SHOWS_FRACTIONS,
            UserDefaults.HUD_SHOWS_PROBABILITIES,
            UserDefaults.HUD_SHOW_PLAYER_NAMES,
            UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME,
            UserDefaults.SHOW_HUD_LABELS,
            UserDefaults.SHOW_MUCKED_CARDS_ON_HUD,
            UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD,
            UserDefaults.SHOW_TABLE_STATS_ON_HUD,
            UserDefaults.RESIZE_HUD_PANELS,
            UserDefaults.HUD_BACKGROUND_COLOR,
            UserDefaults.HUD_CONTROL_PANEL_LOCATION);

    private HudConfigCodec() {
    }

    /** A layout picked for export. */
    public static final class LayoutSelection {
        private final TableType tableType;
        private final HudConfiguration layout;

        /**
         * Input to encode, which reads the layout's id, the name shown to the user and the current
         * statistics.
         */
        public LayoutSelection(TableType tableType, HudConfiguration layout) {
            this.tableType = tableType;
            this.layout = layout;
        }
    }

    /** A layout a configuration will write. */
    public static final class PlannedLayout {
        private final TableType tableType;
        private final HudConfiguration layout;
        private final String name;
        private final List<HUDStatistic> statistics;
        private final boolean replacesExisting;

        /**
         * Built only by parse. There is no equals override, so in AppliedConfig each instance is
         * its own map key.
         */
        PlannedLayout(TableType tableType, HudConfiguration layout, String name, List<HUDStatistic> statistics,
                      boolean replacesExisting) {
            this.tableType = tableType;
            this.layout = layout;
            this.name = name;
            this.statistics = statistics;
            this.replacesExisting = replacesExisting;
        }

        public String getName() {
            return name;
        }

        public TableType getTableType() {
            return tableType;
        }

        /** True when the layout holds statistics of the user's own that applying overwrites. */
        public boolean replacesExisting() {
            return replacesExisting;
        }

        public List<HUDStatistic> getStatistics() {
            return statistics;
        }
    }

    /** A configuration read and checked, ready to apply. */
    public static final class ParsedConfig {
        private final String title;
        private final List<PlannedLayout> layouts;
        private final JsonObject colours;
        private final String icons;
        private final Map<String, String> displaySettings;

        /**
         * Null colours or icons mean the document had none; hasColours and hasIcons test only for
         * null, so an empty icon string or empty colours object still counts.
         */
        ParsedConfig(String title, List<PlannedLayout> layouts, JsonObject colours, String icons,
                     Map<String, String> displaySettings) {
            this.title = title;
            this.layouts = layouts;
            this.colours = colours;
            this.icons = icons;
            this.displaySettings = displaySettings;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        public List<PlannedLayout> getLayouts() {
            return layouts;
        }

        public boolean hasColours() {
            return colours != null;
        }

        public boolean hasIcons() {
            return icons != null;
        }

        public List<String> getDisplaySettingKeys() {
            // A copy, in DISPLAY_SETTINGS order, because parse fills a LinkedHashMap in that
            // order.
            return new ArrayList<>(displaySettings.keySet());
        }
    }

    /** What applying a configuration changed, so it can be put back. */
    public static final class AppliedConfig {
        private final HudEnvironment env;
        /**
         * Statistics each planned layout had before apply, put back by undo in the order apply met
         * them.
         */
        private final Map<PlannedLayout, List<HUDStatistic>> oldStatistics = new LinkedHashMap<>();
        /**
         * Raw preference values from before apply, null meaning the key was unset; apply uses
         * putIfAbsent, so the first, original value is kept.
         */
        private final Map<String, String> oldPreferences = new LinkedHashMap<>();
        private final JsonObject oldSettings;

        AppliedConfig(HudEnvironment env) {
            this.env = env;
            // Snapshot taken when apply starts, before any change. apply merges into a deep copy,
            // so this object stays as it was for undo.
            this.oldSettings = env.getSettingsJson();
        }

        public void undo() {
            // Restores in three steps: statistics through the application preferences, then raw
            // preference keys, then the settings document, followed by one refresh.
            oldStatistics.forEach((layout, statistics) ->
                    com.ixmemex.evlador.preferences.Preferences.getInstance().setHUDStatistics(layout.tableType, layout.layout, statistics));
            Preferences preferences = env.getPreferences();
            oldPreferences.forEach((key, value) -> {
                // A key that was unset before apply is removed rather than given a value, so it
                // falls back to its default.
                if (value == null) {
                    preferences.remove(key);
                } else {
                    preferences.put(key, value);
                }
            });
            // May be null, restoring a document that did not exist before.
            env.setSettingsJson(oldSettings);
            env.refresh();
        }
    }

    /** The layout's name as the user sees it: the one the user gave it, else its own. */
    public static String layoutName(Preferences preferences, TableType tableType, HudConfiguration layout) {
        // The user's name is stored under the layout's preference key; with nothing stored, the
        // layout's display name is returned.
        return preferences.get(HudConfiguration.preferenceKey(tableType, layout), layout.getDisplayName());
    }

    /** The layout in use for the table type is ticked for export. */
    public static boolean isTicked(Preferences preferences, TableType tableType, HudConfiguration layout) {
        // Any table type other than ring games reads the tournaments key.
        UserDefaults active = tableType == TableType.RING_GAMES
                ? UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES : UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS;
        String activeId = preferences.get(active.getKey(), "");
        // With no active layout stored, only DEFAULT is ticked; otherwise the layout whose name
        // equals the stored id.
        return activeId.isEmpty() ? layout.equals(HudConfiguration.DEFAULT) : activeId.equals(layout.getName());
    }

    /**
     * The configuration text of the selected layouts, with the colours and display settings, and
     * the icon rules when asked for.
     */
    public static String encode(HudEnvironment env, @Nullable String title, List<LayoutSelection> selections,
                                boolean includeIcons) {
        Preferences preferences = env.getPreferences();
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        if (title != null) {
            root.addProperty("title", title);
        }
        JsonArray layouts = new JsonArray();
        for (LayoutSelection selection : selections) {
            JsonObject layout = new JsonObject();
            // The table type's enum name and the layout's id are what parse uses to find the
            // layout again.
            layout.addProperty("table", selection.tableType.name());
            layout.addProperty("id", selection.layout.getName());
            layout.addProperty("name", layoutName(preferences, selection.tableType, selection.layout));
            JsonArray statistics = new JsonArray();
            // The statistics currently stored for the layout, read from the application
            // preferences.
            for (HUDStatistic statistic : com.ixmemex.evlador.preferences.Preferences.getInstance()
                    .getHUDStatistics(selection.tableType, selection.layout)) {
                // Custom formulas are stored under the formula's name, as the preferences keep them.
                statistics.add(statistic.getCategory() == StatisticCategory.CUSTOM_FORMULAS
                        ? statistic.name() + "." + statistic.getCustomAbbreviation() : statistic.name());
            }
            // Each layout object holds table, id, name and statistics; custom slots are written as
            // slot name, a dot and the formula, which readStatistic splits at the first dot.
            layout.add("statistics", statistics);
            layouts.add(layout);
        }
        root.add("layouts", layouts);
        // Colours are written only when a settings document exists, and then always as an object,
        // possibly empty.
        JsonObject settings = env.getSettingsJson();
        if (settings != null) {
            JsonObject colours = new JsonObject();
            for (String key : COLOUR_KEYS) {
                // Keys missing from the settings are left out, so applying the file leaves those
                // keys untouched.
                if (settings.has(key)) {
                    colours.add(key, settings.get(key));
                }
            }
            root.add("colours", colours);
        }
        if (includeIcons) {
            // Unset icon rules are written as an empty string, which parse still counts as present
            // icons.
            root.addProperty("icons", preferences.get(UserDefaults.ICON_RULES.getKey(), ""));
        }
        JsonObject display = new JsonObject();
        for (UserDefaults setting : DISPLAY_SETTINGS) {
            // Unset display preferences are omitted, so applying the file leaves those preferences
            // untouched.
            String value = preferences.get(setting.getKey(), null);
            if (value != null) {
                display.addProperty(setting.getKey(), value);
            }
        }
        root.add("display", display);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    /**
     * Reads a configuration and checks it against this installation.
     *
     * @throws HudConfigException listing every problem found
     */
    public static ParsedConfig parse(String text, HudEnvironment env) throws HudConfigException {
        // Input that is not JSON, not an object, or has the wrong format gets the same single
        // problem, before any layout is looked at.
        JsonObject root;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                throw new HudConfigException(List.of("not a HUD configuration"));
            }
            root = element.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new HudConfigException(List.of("not a HUD configuration"));
        }
        if (!root.has("format") || !FORMAT.equals(root.get("format").getAsString())) {
            throw new HudConfigException(List.of("not a HUD configuration"));
        }
        // Problems are collected rather than thrown one by one, so the single exception lists
        // every bad layout and statistic.
        List<String> problems = new ArrayList<>();
        List<PlannedLayout> layouts = new ArrayList<>();
        Preferences preferences = env.getPreferences();
        // A document without layouts plans none and can still carry colours, icons and display
        // settings.
        JsonArray layoutArray = root.has("layouts") ? root.getAsJsonArray("layouts") : new JsonArray();
        for (JsonElement element : layoutArray) {
            JsonObject layout = element.getAsJsonObject();
            // A missing table or id becomes an empty string, which matches nothing, so the layout
            // is reported as missing, with blanks in the message.
            String table = layout.has("table") ? layout.get("table").getAsString() : "";
            TableType tableType = TABLE_TYPES.stream().filter(t -> t.name().equals(table)).findFirst().orElse(null);
            String id = layout.has("id") ? layout.get("id").getAsString() : "";
            // The target is the layout of that table type whose name equals the document's id.
            HudConfiguration target = tableType == null ? null : env.getLayouts(tableType).stream()
                    .filter(l -> l.getName().equals(id)).findFirst().orElse(null);
            if (target == null) {
                problems.add("layout " + id + " for " + table + " does not exist here");
                // Skipping the layout also skips its statistics, so their problems are not
                // reported.
                continue;
            }
            List<HUDStatistic> statistics = new ArrayList<>();
            for (JsonElement name : layout.getAsJsonArray("statistics")) {
                // Unknown or unavailable statistics add a problem and are left out of the list.
                HUDStatistic statistic = readStatistic(name.getAsString(), env, problems);
                if (statistic != null) {
                    statistics.add(statistic);
                }
            }
            // Without a name in the document, the layout keeps its display name.
            String name = layout.has("name") ? layout.get("name").getAsString() : target.getDisplayName();
            // True when the currently stored statistics differ from the layout's own list after
            // padStatistics, so the layout holds the user's changes and applying overwrites them.
            boolean customised = !HudConfiguration.padStatistics(target.getStatistics()).equals(
                    com.ixmemex.evlador.preferences.Preferences.getInstance().getHUDStatistics(tableType, target));
            layouts.add(new PlannedLayout(tableType, target, name, statistics, customised));
        }
        Map<String, String> display = new LinkedHashMap<>();
        // Only keys in DISPLAY_SETTINGS are read; any other key in the display object is ignored.
        if (root.has("display")) {
            for (UserDefaults setting : DISPLAY_SETTINGS) {
                JsonElement value = root.getAsJsonObject("display").get(setting.getKey());
                if (value != null) {
                    display.put(setting.getKey(), value.getAsString());
                }
            }
        }
        // Thrown only after every layout and the display section are read; title, colours and
        // icons are read only when there were no problems.
        if (!problems.isEmpty()) {
            throw new HudConfigException(problems);
        }
        String title = root.has("title") ? root.get("title").getAsString() : null;
        JsonObject colours = root.has("colours") ? root.getAsJsonObject("colours") : null;
        String icons = root.has("icons") ? root.get("icons").getAsString() : null;
        return new ParsedConfig(title, layouts, colours, icons, display);
    }

    private static HUDStatistic readStatistic(String name, HudEnvironment env, List<String> problems) {
        // Splits at the first dot, so "A.b.c" gives constant "A" and formula "b.c", matching the
        // form encode writes.
        int dot = name.indexOf('.');
        String constant = dot < 0 ? name : name.substring(0, dot);
        HUDStatistic statistic;
        try {
            statistic = HUDStatistic.valueOf(constant);
        } catch (IllegalArgumentException e) {
            problems.add("unknown statistic " + name);
            return null;
        }
        if (statistic.getCategory() == StatisticCategory.CUSTOM_FORMULAS) {
            // A name without a dot gives an empty formula, which must still pass hasCustomFormula.
            String formula = dot < 0 ? "" : name.substring(dot + 1);
            if (!env.hasCustomFormula(formula)) {
                problems.add("custom formula " + formula + " does not exist here");
                return null;
            }
            // A free slot gets the formula's abbreviation here, during parse, so this change
            // happens even if parse later throws.
            HUDStatistic slot = HUDStatistic.getAvailableCustomSlot(formula);
            slot.setCustomAbbreviation(formula);
            return slot;
        }
        // Custom formulas return above, so only built-in statistics go through the edition check.
        if (!env.isStatisticEnabled(statistic)) {
            problems.add("statistic " + name + " is not available in this edition");
            return null;
        }
        return statistic;
    }

    /** Writes the configuration into the preferences and remembers what it replaced. */
    public static AppliedConfig apply(ParsedConfig config, HudEnvironment env) {
        // Made first so its settings snapshot comes before any write.
        AppliedConfig applied = new AppliedConfig(env);
        Preferences preferences = env.getPreferences();
        com.ixmemex.evlador.preferences.Preferences appPreferences = com.ixmemex.evlador.preferences.Preferences.getInstance();
        for (PlannedLayout layout : config.layouts) {
            // The old statistics are saved before the new list is stored, and undo puts them back.
            applied.oldStatistics.put(layout, appPreferences.getHUDStatistics(layout.tableType, layout.layout));
            String nameKey = HudConfiguration.preferenceKey(layout.tableType, layout.layout);
            // The layout's user name is saved before it is overwritten, unset names as null.
            applied.oldPreferences.putIfAbsent(nameKey, preferences.get(nameKey, null));
            appPreferences.setHUDStatistics(layout.tableType, layout.layout, layout.statistics);
            preferences.put(nameKey, layout.name);
        }
        config.displaySettings.forEach((key, value) -> {
            applied.oldPreferences.putIfAbsent(key, preferences.get(key, null));
            // Each display setting's old value is saved before the new one is written.
            preferences.put(key, value);
        });
        if (config.icons != null) {
            applied.oldPreferences.putIfAbsent(UserDefaults.ICON_RULES.getKey(), preferences.get(UserDefaults.ICON_RULES.getKey(), null));
            preferences.put(UserDefaults.ICON_RULES.getKey(), config.icons);
        }
        if (config.colours != null) {
            // Merges into a copy: colour keys from the file replace existing ones and all other
            // keys stay. Example: an old document with keys a and b plus colours {b} keeps a and
            // takes b from the file.
            JsonObject settings = applied.oldSettings == null ? new JsonObject() : applied.oldSettings.deepCopy();
            config.colours.entrySet().forEach(entry -> settings.add(entry.getKey(), entry.getValue()));
            env.setSettingsJson(settings);
        }
        // One refresh after all writes, so the HUD picks up the whole configuration at once.
        env.refresh();
        return applied;
    }
}
