/*
 * Moves HUD layout choices between preset lists and the JSON rows a picker works with, and builds
 * shareable configuration text from a choice. toLayoutJson lists every preset, ring games first
 * and then tournaments, with its preset name as the id plus a display name and tick state read
 * from preferences. fromLayoutJson maps rows back to selections by matching table and id against
 * the current presets. buildConfigText chains that mapping with the codec's encoder, and
 * fileNameFor derives a matching .sshud file name.
 */
package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts HUD layout lists to and from JSON and builds shareable HUD configuration text.
 */
public final class HudConfigs {
    /**
     * Only these two table types are listed, and fromLayoutJson drops rows naming any other table.
     */
    private static final List<TableType> TABLE_TYPES = List.of(TableType.RING_GAMES, TableType.TOURNAMENTS);

    private HudConfigs() {
    }

    public static JsonArray toLayoutJson(HudEnvironment env) {
        JsonArray layouts = new JsonArray();
        for (TableType table : TABLE_TYPES) {
            for (HudConfiguration layout : env.getLayouts(table)) {
                JsonObject item = new JsonObject();
                item.addProperty("table", table.name());
                item.addProperty("id", layout.getName());
                // Name and tick state are looked up in preferences through the codec. The "id"
                // holds the preset's own name, which fromLayoutJson matches against later.
                item.addProperty("name", HudConfigCodec.layoutName(env.getPreferences(), table, layout));
                item.addProperty("ticked", HudConfigCodec.isTicked(env.getPreferences(), table, layout));
                layouts.add(item);
            }
        }
        return layouts;
    }

    public static List<HudConfigCodec.LayoutSelection> fromLayoutJson(HudEnvironment env, JsonArray layoutJson) {
        List<HudConfigCodec.LayoutSelection> result = new ArrayList<>();
        for (JsonElement el : layoutJson) {
            // Entries that are not JSON objects are skipped instead of failing the whole array.
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject item = el.getAsJsonObject();
            // The table must equal an enum name exactly, for example "TOURNAMENTS"; a row with no
            // "table" key yields null.
            TableType table = TABLE_TYPES.stream()
                    .filter(t -> item.has("table") && t.name().equals(item.get("table").getAsString()))
                    .findFirst()
                    .orElse(null);
            // Rows with an unknown table or without an id are dropped silently.
            if (table == null || !item.has("id")) {
                continue;
            }
            // Every preset whose name equals the id is added, so a repeated row gives repeated
            // selections, and an id that matches no current preset adds nothing.
            for (HudConfiguration layout : env.getLayouts(table)) {
                if (layout.getName().equals(item.get("id").getAsString())) {
                    result.add(new HudConfigCodec.LayoutSelection(table, layout));
                }
            }
        }
        return result;
    }

    public static String buildConfigText(HudEnvironment env, @Nullable String displayName, JsonArray layoutJson,
                                         boolean includeIcons) {
        List<HudConfigCodec.LayoutSelection> selections = fromLayoutJson(env, layoutJson);
        // A null or blank name becomes a null title; otherwise surrounding spaces are trimmed.
        String title = (displayName == null || displayName.isBlank()) ? null : displayName.trim();
        return HudConfigCodec.encode(env, title, selections, includeIcons);
    }

    public static String fileNameFor(@Nullable String displayName) {
        // For example " My: HUD/v2 " trims to "My: HUD/v2", the ':' and '/' become '-', and runs
        // of whitespace shrink to one space, giving "My- HUD-v2".
        String clean = displayName == null ? "" : displayName.trim()
                .replaceAll("[\\\\/:*?\"<>|']", "-")
                .replaceAll("\\s+", " ");
        // A null or blank name, or one that trims to nothing, falls back to the default, giving
        // "HUD configuration.sshud".
        if (clean.isBlank()) {
            clean = "HUD configuration";
        }
        return clean + ".sshud";
    }
}
