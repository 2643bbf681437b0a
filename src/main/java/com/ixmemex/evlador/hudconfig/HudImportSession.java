package com.ixmemex.evlador.hudconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The life of a configuration being imported: load for preview, apply, discard, undo.
 * The state reported to the page has the stage <code>preview</code> when parsed,
 * <code>problems</code> when it could not be parsed, <code>applied</code> after applying,
 * and <code>idle</code> otherwise.
 */
public final class HudImportSession {

    /**
     * Counted in UTF-8 bytes. The file loader skips reading files larger than this.
     */
    public static final int MAX_CONFIG_BYTES = 1_000_000;

    /**
     * One shared session on the live host. The package-private constructor allows another host.
     */
    private static final HudImportSession INSTANCE = new HudImportSession(new DefaultHudConfigHost());

    public static HudImportSession getInstance() {
        return INSTANCE;
    }

    private final HudConfigHost host;
    /** The file or source name - the title of a configuration without one of its own. */
    private String sourceName;
    private HudConfigCore.ParsedConfig parsed;
    private List<String> problems;
    /** The title of the last applied configuration. */
    private String appliedTitle;
    private HudConfigCore.AppliedChanges applied;

    HudImportSession(HudConfigHost host) {
        this.host = host;
    }

    /** Takes a configuration for previewing. */
    public synchronized void load(String sourceName, String content) {
        // The source name is kept even for rejected content, as the title of the problems page.
        this.sourceName = sourceName;
        // Both results are reset first, so a failed load never leaves an earlier preview showing.
        parsed = null;
        problems = null;
        // Encoded bytes are counted, not characters, so non-ASCII text reaches the limit sooner.
        if (content.getBytes(StandardCharsets.UTF_8).length > MAX_CONFIG_BYTES) {
            problems = List.of("too large to be a HUD configuration");
            return;
        }
        try {
            parsed = HudConfigCore.parse(content, host);
        } catch (HudConfigException e) {
            problems = e.getProblems();
        }
    }

    /** Applies the loaded configuration, remembering how to undo it. */
    public synchronized void apply() {
        if (parsed == null) {
            return;
        }
        // This replaces the earlier undo record, so only the last apply can be undone.
        applied = HudConfigCore.apply(parsed, host);
        // The title is taken before parsed is cleared, since resolveTitle needs it.
        appliedTitle = resolveTitle(parsed);
        // With parsed and problems cleared, getState reports the applied stage.
        parsed = null;
        problems = null;
    }

    /** Dismisses the loaded configuration. */
    public synchronized void discard() {
        parsed = null;
        problems = null;
    }

    /** Undoes the last applied configuration. */
    public synchronized void undo() {
        if (applied != null) {
            applied.undo();
            applied = null;
            appliedTitle = null;
        }
        // A pending preview or problem list is dropped even when there was nothing to undo.
        parsed = null;
        problems = null;
    }

    /** The state as the page shows it. */
    public synchronized JsonObject getState() {
        JsonObject state = new JsonObject();
        // canUndo is reported in every stage.
        state.addProperty("canUndo", applied != null);
        // Precedence is preview, then problems, then applied, then idle.
        if (parsed != null) {
            state.addProperty("stage", "preview");
            state.addProperty("title", resolveTitle(parsed));
            JsonArray layoutRows = new JsonArray();
            for (HudConfigCore.LayoutEntry entry : parsed.getLayouts()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", entry.getName());
                row.addProperty("table", entry.getTableType().name());
                row.addProperty("replaces", entry.replacesExisting());
                row.addProperty("statistics", entry.getStatistics().size());
                layoutRows.add(row);
            }
            state.add("layouts", layoutRows);
            state.addProperty("colours", parsed.hasColours());
            state.addProperty("icons", parsed.hasIcons());
            // Label colouring is reported on its own; the other display settings are counted.
            state.addProperty("labels", parsed.getDisplaySettings().contains("colourLabelNames"));
            // With three keys including colourLabelNames, labels is true and displaySettings is 2.
            state.addProperty("displaySettings",
                    (int) parsed.getDisplaySettings().stream().filter(key -> !key.equals("colourLabelNames")).count());
        } else if (problems != null) {
            state.addProperty("stage", "problems");
            state.addProperty("title", sourceName);
            JsonArray problemList = new JsonArray();
            problems.forEach(problemList::add);
            state.add("problems", problemList);
        } else if (applied != null) {
            state.addProperty("stage", "applied");
            state.addProperty("title", appliedTitle);
        } else {
            state.addProperty("stage", "idle");
        }
        return state;
    }

    private String resolveTitle(HudConfigCore.ParsedConfig config) {
        String title = config.getTitle();
        // A missing or blank title falls back to the source name.
        return title == null || title.isBlank() ? sourceName : title;
    }

}
