package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.diagnostics.DiagnosticChecker;
import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.awt.Window;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The diagnostics window, rendered by {@code diagnostics.html}: one entry per
 * diagnostic check with its status, detail rows and, for checks that did not
 * pass, a fix label. The page can ask for a recheck or for a check's fix.
 */
public final class DiagnosticsPage {

    private final DiagnosticChecker checker;
    private final WebScreenWindow window;

    public DiagnosticsPage() {
        checker = Services.getInstance().getDiagnostics();
        window = new WebScreenWindow("diagnostics.html", this::handleRequest);
        // Repush the whole document on the EDT whenever the checker reports.
        checker.addListener((t, task) -> SwingUtilities.invokeLater(this::refresh));
    }

    /** Opens the diagnostics window; returns its frame. */
    public JFrame show() {
        JFrame frame = window.openWindow(Translations.get("diagnosticswindow.title"), 720, 680);
        // A null frame means the window did not open, so there is no page to push to.
        if (frame != null) {
            refresh();
        }
        return frame;
    }

    private void refresh() {
        window.pushMessage(buildStateJson().toString());
    }

    private JsonObject buildStateJson() {
        List<DiagnosticTask> tasks = checker.getTasks();
        JsonObject root = new JsonObject();
        root.addProperty("title", Translations.get("diagnosticswindow.title"));
        // Only FAILED and UNSURE are counted; any other status counts only toward "total".
        int failed = 0;
        int unsure = 0;
        JsonArray checks = new JsonArray();
        for (DiagnosticTask task : tasks) {
            DiagnosticStatus status = task.getStatus();
            if (status == DiagnosticStatus.FAILED) {
                failed++;
            } else if (status == DiagnosticStatus.UNSURE) {
                unsure++;
            }
            checks.add(checkToJson(task));
        }
        root.add("checks", checks);
        root.addProperty("failed", failed);
        root.addProperty("unsure", unsure);
        root.addProperty("total", tasks.size());
        JsonObject strings = new JsonObject();
        strings.addProperty("allWell", Translations.get("diagnostics.summary.allwell"));
        strings.addProperty("problems", Translations.get("diagnostics.summary.problems"));
        strings.addProperty("checking", Translations.get("diagnostics.summary.checking"));
        strings.addProperty("recheck", Translations.get("diagnostics.recheck"));
        strings.addProperty("passed", Translations.get("diagnostics.status.passed"));
        strings.addProperty("failedOne", Translations.get("diagnostics.status.failed"));
        strings.addProperty("unsureOne", Translations.get("diagnostics.status.unsure"));
        root.add("labels", strings);
        root.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return root;
    }

    /**
     * Runs the fix of the check with the given id if that check did not pass
     * and has a fix. Returns whether a fix was run.
     */
    static boolean applyFix(List<DiagnosticTask> tasks, String id, Window applyWindow) {
        for (DiagnosticTask task : tasks) {
            if (task.getId().equals(id)) {
                // Stops at the first task with the id; a passed check or one without a fix is not
                // run, and an unknown id also returns false.
                if (task.getStatus() == DiagnosticStatus.PASSED || task.getFix() == null) {
                    return false;
                }
                task.applyFix(applyWindow);
                return true;
            }
        }
        return false;
    }

    /**
     * A check as JSON: id, label, detail, status and the rows parsed from its
     * HTML; for checks that did not pass, the note as a label-less row and the
     * fix label when there is one.
     */
    static JsonObject checkToJson(DiagnosticTask task) {
        DiagnosticStatus status = task.getStatus();
        JsonObject check = new JsonObject();
        check.addProperty("id", task.getId());
        check.addProperty("label", task.getLabel());
        check.addProperty("detail", task.getDetail());
        check.addProperty("status", status.name().toLowerCase(Locale.ROOT));
        JsonArray rows = HtmlTableParser.toRowsJson(task.getRows());
        // Notes and fix labels are shown only for checks that did not pass, so a passing check
        // never offers a fix.
        if (status != DiagnosticStatus.PASSED) {
            String note = task.getNote();
            // The note is added after the parsed rows, so it always shows last.
            if (note != null && !note.isEmpty()) {
                JsonObject noteRow = new JsonObject();
                noteRow.addProperty("label", "");
                noteRow.addProperty("value", HtmlTableParser.toPlainText(note));
                noteRow.addProperty("strong", false);
                rows.add(noteRow);
            }
            String fixLabel = task.getFix();
            if (fixLabel != null && !fixLabel.isEmpty()) {
                check.addProperty("fix", fixLabel);
            }
        }
        check.add("rows", rows);
        return check;
    }

    private String handleRequest(String raw) {
        try {
            JsonObject request = JsonParser.parseString(raw).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    return buildStateJson().toString();
                case "recheck":
                    // The recheck runs here; the new state reaches the page through the checker
                    // listener, not this reply.
                    checker.recheck();
                    break;
                case "fix":
                    // A missing id becomes empty, which matches no task unless one has an empty
                    // id.
                    String id = request.has("id") ? request.get("id").getAsString() : "";
                    // The fix runs later on the EDT against a fresh task list, so the reply is
                    // "ok" even if no fix runs.
                    SwingUtilities.invokeLater(() -> applyFix(checker.getTasks(), id, window.getFrame()));
                    break;
                default:
                    return "{\"status\":\"unknown\"}";
            }
            return "{\"status\":\"ok\"}";
        } catch (RuntimeException e) {
            Log.error("Bad request from the diagnostics page: " + raw, e);
            return null;
        }
    }
}
