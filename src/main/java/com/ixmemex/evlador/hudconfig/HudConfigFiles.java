package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around {@link HudConfigCodec} for exporting: the layout selection as JSON, the
 * configuration text for a selection, and the .sshud file name for a title.
 */
public final class HudConfigFiles {

    /**
     * This order fixes the order of exported entries, and only these two names are accepted on
     * import.
     */
    private static final List<TableType> tableTypes = List.of(TableType.RING_GAMES, TableType.TOURNAMENTS);

    private HudConfigFiles() {
    }

    /**
     * Loads a .sshud file the program was opened with for import; one arriving before start-up
     * has finished is held until {@link #flushPending()}.
     */
    public static void queueOrLoad(File file) {
        HudConfigFileLoader.openFile(file);
    }

    /** Loads the files held during start-up. */
    public static void flushPending() {
        HudConfigFileLoader.flushPending();
    }

    /** One entry per layout of each table type, with its name and whether it is ticked. */
    public static JsonArray selectionsToJson(HudEnvironment host) {
        JsonArray choices = new JsonArray();
        for (TableType tableType : tableTypes) {
            for (HudConfiguration theme : host.getLayouts(tableType)) {
                JsonObject choice = new JsonObject();
                choice.addProperty("table", tableType.name());
                choice.addProperty("id", theme.getName());
                // Layout names and ticks come from the host's preferences, read afresh for each
                // entry.
                choice.addProperty("name", HudConfigCodec.layoutName(host.getPreferences(), tableType, theme));
                choice.addProperty("ticked", HudConfigCodec.isTicked(host.getPreferences(), tableType, theme));
                choices.add(choice);
            }
        }
        return choices;
    }

    /** The selection from the page: only choices naming an existing layout are kept. */
    public static List<HudConfigCodec.LayoutSelection> selectionsFromJson(HudEnvironment host, JsonArray selection) {
        List<HudConfigCodec.LayoutSelection> layouts = new ArrayList<>();
        for (JsonElement element : selection) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject choice = element.getAsJsonObject();
            // An entry with no "table", or a name other than these two, gives null and is skipped.
            TableType tableType = tableTypes.stream()
                    .filter(t -> choice.has("table") && t.name().equals(choice.get("table").getAsString()))
                    .findFirst().orElse(null);
            if (tableType == null || !choice.has("id")) {
                continue;
            }
            // Ids that match no current layout are dropped. A choice repeated in the selection is
            // added again, since nothing here removes duplicates.
            for (HudConfiguration theme : host.getLayouts(tableType)) {
                if (theme.getName().equals(choice.get("id").getAsString())) {
                    layouts.add(new HudConfigCodec.LayoutSelection(tableType, theme));
                }
            }
        }
        return layouts;
    }

    /**
     * The configuration text for a selection, named by the given title (blank: none).
     */
    public static String buildConfig(HudEnvironment host, @Nullable String title, JsonArray selection,
                                     boolean jsonOutput) {
        // A blank title becomes null and any other title is trimmed.
        return HudConfigCodec.encode(host,
                title == null || title.isBlank() ? null : title.trim(),
                selectionsFromJson(host, selection),
                jsonOutput);
    }

    /**
     * A file name for a title, with characters unsafe in file names replaced.
     */
    public static String toFileName(@Nullable String title) {
        // Null gives an empty base. Otherwise the title is trimmed, unsafe characters become '-',
        // and whitespace runs collapse: " My/HUD:  v2 " gives "My-HUD- v2".
        String base = title == null ? "" : title.trim()
                .replaceAll("[\\\\/:*?\"<>|']", "-").replaceAll("\\s+", " ");
        // Only a base that is blank after cleaning falls back to the default name. A title made
        // only of unsafe characters, such as "//", gives "--.sshud".
        return (base.isBlank() ? "HUD configuration" : base) + ".sshud";
    }
}
