package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.statistics.StatisticDefinition;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.ReferenceContent.ReferenceEntry;
import com.ixmemex.evlador.web.ReferenceContent.ReferenceSection;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.List;

import lombok.SneakyThrows;

/**
 * The statistics reference screen, rendered in an embedded browser from
 * {@code statistics-reference.html}, with its content from
 * {@link ReferenceContent}.
 *
 * <p>The page asks for its document on load with a {@code "ready"} message
 * and receives it as the answer.</p>
 */
public final class StatisticsReferencePage extends WebScreenHost {

    /**
     * Always reports this screen as not enabled.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /* The most recently created instance, used to pass a jump to a page that
       is already open. */
    private static volatile StatisticsReferencePage instance;

    /* The statistic to jump to. It is added to the document when the page
       next reports ready, then cleared. */
    private static volatile String jumpTarget;

    /* Reason carried by the update event posted when a jump is requested. */
    private static final String REASON = "statisticsReference";

    /**
     * Asks the statistics reference to jump to {@code abbreviation}. The
     * target is kept until the page next reports ready, an update event is
     * posted, and an open instance that has a browser is told directly.
     */
    public static void jumpTo(String abbreviation) {
        // An empty or null abbreviation clears any pending jump instead of setting one.
        jumpTarget = abbreviation == null || abbreviation.isEmpty() ? null : abbreviation;
        // The event is posted on every call, including calls that clear the jump.
        AppEventBus.getInstance().post(new HandsUpdatedEvent(REASON));

        StatisticsReferencePage screen = instance;
        // The target also stays pending, so an open page may receive the jump now and again in the
        // document on its next ready.
        if (screen != null && jumpTarget != null && screen.hasBrowserScreen()) {
            JsonObject jump = new JsonObject();
            jump.addProperty("jumpTo", jumpTarget);
            screen.sendToBrowser(jump.toString());
        }
    }

    public StatisticsReferencePage(String title) {
        super(title,
                Translations.translate("statisticsreference.title"),
                "statistics-reference.html");
        // The last instance constructed becomes the one that jumpTo talks to directly.
        StatisticsReferencePage.instance = this;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        // Null means there is no Swing version of this screen.
        return null;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The reference does not depend on the filter
    }

    @Override
    protected String handleMessage(String body) {
        try {
            JsonObject msg = JsonParser.parseString(body).getAsJsonObject();
            // A missing type is treated as an empty string, which falls through to "unknown".
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            if ("ready".equals(type)) {
                JsonObject document = currentDocument();
                /* A pending jump is applied once and then cleared. */
                if (jumpTarget != null) {
                    document.addProperty("jumpTo", jumpTarget);
                    // The pending jump is cleared after one use, so a later reload does not jump
                    // again.
                    jumpTarget = null;
                }
                return document.toString();
            }
            return "{\"status\":\"unknown\"}";
        } catch (RuntimeException ex) {
            Log.error("Bad request from the statistics reference screen: " + body, ex);
            // Unparseable messages are logged with their body and answered with null.
            return null;
        }
    }

    /** The whole reference as one document - see {@link ReferenceContent} for the content */
    static JsonObject buildDocument(String title, boolean nightView) {
        JsonObject doc = new JsonObject();
        doc.addProperty("title", title);
        doc.addProperty("nightView", nightView);

        JsonObject labels = new JsonObject();
        labels.addProperty("search", Translations.translate("statisticsreference.search"));
        labels.addProperty("noMatch", Translations.translate("statisticsreference.nomatch"));
        labels.addProperty("example", Translations.translate("statisticsreference.example"));
        labels.addProperty("sample", Translations.translate("statisticsreference.sample"));
        labels.addProperty("whyBlank", Translations.translate("statisticsreference.whyblank"));
        labels.addProperty("note", Translations.translate("statisticsreference.note"));
        labels.addProperty("since", Translations.translate("statisticsreference.since"));
        doc.add("labels", labels);

        JsonArray parts = new JsonArray();
        parts.add(buildSection("hud",
                Translations.translate("statisticsreference.hud"),
                Translations.translate("statisticsreference.hud.intro"),
                ReferenceContent.hudSections()));
        // Chart entries are wrapped in one untitled group so that every part has the same
        // sections-and-entries shape.
        parts.add(buildSection("chart",
                Translations.translate("statisticsreference.chart"),
                Translations.translate("statisticsreference.chart.intro"),
                List.of(new ReferenceSection("", ReferenceContent.chartEntries()))));
        parts.add(buildSection("facts",
                Translations.translate("statisticsreference.facts"),
                Translations.translate("statisticsreference.facts.intro"),
                ReferenceContent.factSections()));
        doc.add("parts", parts);
        return doc;
    }

    private JsonObject currentDocument() {
        // The night view mode is read each time the page reports ready, so a reload picks up the
        // current theme.
        return buildDocument(getTitle(), ThemeManager.getInstance().isNightViewMode());
    }

    private static JsonObject buildSection(String id, String title, String intro,
                                           List<ReferenceSection> sections) {
        JsonObject section = new JsonObject();
        section.addProperty("id", id);
        section.addProperty("title", title);
        section.addProperty("intro", intro);
        JsonArray groups = new JsonArray();
        for (ReferenceSection group : sections) {
            JsonObject groupJson = new JsonObject();
            groupJson.addProperty("title", group.title());
            JsonArray entries = new JsonArray();
            for (ReferenceEntry entry : group.entries()) {
                entries.add(buildEntry(entry));
            }
            groupJson.add("entries", entries);
            groups.add(groupJson);
        }
        section.add("sections", groups);
        return section;
    }

    private static JsonObject buildEntry(ReferenceEntry reference) {
        StatisticDefinition definition = reference.definition();
        JsonObject entry = new JsonObject();
        entry.addProperty("key", reference.key());
        entry.addProperty("name", reference.name());
        entry.addProperty("abbreviation", reference.abbreviation());
        entry.addProperty("since", reference.since());
        entry.addProperty("meaning", definition.meaning());
        entry.addProperty("example", definition.example());
        entry.addProperty("sample", definition.sample());
        entry.addProperty("whyBlank", definition.whyBlank());
        entry.addProperty("note", definition.note());
        return entry;
    }

    /**
     * Writes the reference to {@code args[0]}, or to the default fixture path,
     * trimmed to three sections per part and three entries per section.
     */
    @SneakyThrows
    public static void writeFixture(String[] args) {
        java.nio.file.Path path = java.nio.file.Paths.get(
                args.length > 0 ? args[0] : "test/js/fixtures/statistics-reference.json");
        JsonObject document = buildDocument(Translations.translate("statisticsreference.title"), false);
        for (JsonElement partElement : document.getAsJsonArray("parts")) {
            JsonArray sections = partElement.getAsJsonObject().getAsJsonArray("sections");
            // Entries are removed from the end, so the first three sections of each part are kept.
            while (sections.size() > 3) {
                sections.remove(sections.size() - 1);
            }
            for (JsonElement sectionElement : sections) {
                JsonArray entries = sectionElement.getAsJsonObject().getAsJsonArray("entries");
                while (entries.size() > 3) {
                    entries.remove(entries.size() - 1);
                }
            }
        }
        // HTML escaping is turned off so characters such as < and & are written literally. A
        // trailing newline ends the file.
        java.nio.file.Files.writeString(path,
                new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(document) + "\n",
                java.nio.charset.StandardCharsets.UTF_8);
        System.out.println("Wrote " + path);
    }
}
