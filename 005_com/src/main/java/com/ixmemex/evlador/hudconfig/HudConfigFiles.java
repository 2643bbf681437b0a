package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.layout.TableTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around {@link HudConfigCore} for exporting: the layout selection as JSON, the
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

    /** One entry per layout of each table type, with its name and whether it is ticked. */
    public static JsonArray selectionsToJson(HudConfigHost host) {
        JsonArray choices = new JsonArray();
        for (TableType tableType : tableTypes) {
            for (TableTheme theme : host.getTableStatistics(tableType)) {
                JsonObject choice = new JsonObject();
                choice.addProperty("table", tableType.name());
                choice.addProperty("id", theme.getId());
                // Layout names and ticks come from the host's preferences, read afresh for each
                // entry.
                choice.addProperty("name", HudConfigCore.getLayoutName(host.getPreferences(), tableType, theme));
                choice.addProperty("ticked", HudConfigCore.isTicked(host.getPreferences(), tableType, theme));
                choices.add(choice);
            }
        }
        return choices;
    }

    /** The selection from the page: only choices naming an existing layout are kept. */
    public static List<HudConfigCore.LayoutChoice> selectionsFromJson(HudConfigHost host, JsonArray selection) {
        List<HudConfigCore.LayoutChoice> layouts = new ArrayList<>();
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
            for (TableTheme theme : host.getTableStatistics(tableType)) {
                if (theme.getId().equals(choice.get("id").getAsString())) {
                    layouts.add(new HudConfigCore.LayoutChoice(tableType, theme));
                }
            }
        }
        return layouts;
    }

    /**
     * The configuration text for a selection, named by the given title (blank: none).
     */
    public static String buildConfig(HudConfigHost host, @Nullable String title, JsonArray selection,
                                     boolean jsonOutput) {
        // A blank title becomes null and any other title is trimmed.
        return HudConfigCore.buildConfig(host,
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
