package com.ixmemex.evlador.hudconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Bridges a parsed {@code .sshud} file to the UI's preview / apply / undo flow.
 */
public final class HudConfigManager {
    /** Largest configuration, in UTF-8 bytes, that is parsed. */
    public static final int MAX_BYTES = 1_000_000;

    /**
     * Shared instance backed by the running app.
     */
    private static final HudConfigManager INSTANCE = new HudConfigManager(new DefaultHudEnvironment());

    private final HudEnvironment host;

    private String fileName;
    private HudConfigCodec.ParsedConfig preview;
    private List<String> problems;
    private String appliedTitle;
    private HudConfigCodec.AppliedConfig applied;

    HudConfigManager(HudEnvironment host) {
        this.host = host;
    }

    public static HudConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses a {@code .sshud} file (opening a new one replaces any pending preview). A file too large,
     * or one the codec rejects, leaves the manager in the problems state.
     *
     * @param fileName the file's name; used as the title when the configuration has none
     */
    public synchronized void load(String fileName, String config) {
        this.fileName = fileName;
        preview = null;
        problems = null;
        // Size is measured in UTF-8 bytes, not characters, so multi-byte text reaches the limit
        // sooner.
        if (config.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            problems = List.of("too large to be a HUD configuration");
            return;
        }
        try {
            preview = HudConfigCodec.parse(config, host);
        } catch (HudConfigException ex) {
            problems = ex.getProblems();
        }
    }

    /** Applies the loaded preview. Applying something new clears any previous undo point. */
    public synchronized void apply() {
        if (preview == null) {
            return;
        }
        // Replacing applied drops the previous undo point, so only one level of undo exists.
        applied = HudConfigCodec.apply(preview, host);
        appliedTitle = titleFor(preview);
        preview = null;
        problems = null;
    }

    /** Drops a loaded preview (and any failure report) without touching current preferences. */
    public synchronized void clearPreview() {
        preview = null;
        problems = null;
    }

    /** Restores the state captured by the last applied config, if any, and drops any pending preview. */
    public synchronized void undo() {
        // Undo is a no-op when nothing is applied, but it always clears the preview.
        if (applied != null) {
            applied.undo();
            applied = null;
            appliedTitle = null;
        }
        preview = null;
        problems = null;
    }

    /**
     * JSON state for the overlay: {@code stage} is {@code preview}, {@code problems}, {@code applied}
     * or {@code idle}; {@code canUndo} says whether the undo banner should be offered.
     */
    public synchronized JsonObject toJson() {
        JsonObject out = new JsonObject();
        out.addProperty("canUndo", applied != null);
        // A pending preview takes precedence over problems and the applied stage. canUndo is still
        // reported in every stage.
        if (preview != null) {
            out.addProperty("stage", "preview");
            out.addProperty("title", titleFor(preview));
            JsonArray layouts = new JsonArray();
            for (HudConfigCodec.PlannedLayout l : preview.getLayouts()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", l.getName());
                row.addProperty("table", l.getTableType().name());
                row.addProperty("replaces", l.replacesExisting());
                row.addProperty("statistics", l.getStatistics().size());
                layouts.add(row);
            }
            out.add("layouts", layouts);
            out.addProperty("colours", preview.hasColours());
            out.addProperty("icons", preview.hasIcons());
            // colourLabelNames is reported as its own flag and excluded from the displaySettings
            // count.
            out.addProperty("labels", preview.getDisplaySettingKeys().contains("colourLabelNames"));
            out.addProperty("displaySettings", (int) preview.getDisplaySettingKeys().stream()
                    .filter(k -> !k.equals("colourLabelNames")).count());
        } else if (problems != null) {
            out.addProperty("stage", "problems");
            out.addProperty("title", fileName);
            JsonArray list = new JsonArray();
            problems.forEach(list::add);
            out.add("problems", list);
        } else if (applied != null) {
            out.addProperty("stage", "applied");
            out.addProperty("title", appliedTitle);
        } else {
            out.addProperty("stage", "idle");
        }
        return out;
    }

    private String titleFor(HudConfigCodec.ParsedConfig config) {
        String title = config.getTitle();
        // Falls back to the file name when the config has no non-blank title.
        return title == null || title.isBlank() ? fileName : title;
    }
}
