/*
 * A data table page of recent tournaments whose rows come from a tournament query for the filter,
 * with three mark buttons that override a tournament's kind. A select message stores its key in
 * selectedKey; a control message whose key is a mark button maps to a TournamentKind and queues
 * markSelected on the Swing event thread. markSelected resolves the key to exactly one row by
 * title, writes the kind override in a high-priority database task, and reloads the table once the
 * write finishes.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.RecentTournamentsSummary;
import com.ixmemex.evlador.database.tournament.TournamentKindSql;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Recent tournaments, as a browser table.
 *
 * <p>The page reports the selected row by key; its mark buttons set the kind of that
 * tournament and the rows are then refreshed.
 */
public final class RecentTournamentsPage extends DataTablePage {

    /**
     * Keys of the mark buttons; the same strings come back as the key of a control message and are
     * mapped by kindForMark.
     */
    static final String MARK_SNG = "markSng";
    static final String MARK_MTT = "markMtt";
    static final String MARK_AUTO = "markAuto";

    /**
     * The main window, handed only to the Swing summary screen.
     */
    private final MainWindow statusBar;

    /** Key of the row the page has selected. */
    private volatile String selectedKey;

    public RecentTournamentsPage(MainWindow statusBar, String id) {
        super(id, Translations.translate("summaries.recenttournaments"));
        this.statusBar = statusBar;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new RecentTournamentsSummary(statusBar);
    }

    @Override
    protected void loadRows(FilterSet filter, Consumer<List<Tournament>> callback) {
        runTask(TournamentQueries.forFilter(filter), callback);
    }

    @Override
    protected String handleAction(String type, JsonObject msg) {
        // A missing key becomes null: a select without one clears the selection, and a control
        // without one maps to no kind.
        String key = msg.has("key") ? msg.get("key").getAsString() : null;
        if ("select".equals(type)) {
            selectedKey = key;
            return "{\"status\":\"ok\"}";
        }
        TournamentKind kind = "control".equals(type) ? kindForMark(key) : null;
        // Any other type, or a control key that is not a mark button, returns null and is not
        // answered here.
        if (kind == null) return null;
        // The mark is queued on the Swing event thread, where it reads the table rows; the ok
        // reply goes out first and does not show whether a tournament was found.
        SwingUtilities.invokeLater(() -> markSelected(kind));
        return "{\"status\":\"ok\"}";
    }

    /** The tournament kind a mark button sets, or null for any other key. */
    static TournamentKind kindForMark(String key) {
        if (MARK_SNG.equals(key)) return TournamentKind.SIT_AND_GO;
        if (MARK_MTT.equals(key)) return TournamentKind.MTT;
        // The auto button stores UNKNOWN as the override; null means the key is not a mark button.
        return MARK_AUTO.equals(key) ? TournamentKind.UNKNOWN : null;
    }

    /** Stores {@code kind} for the selected tournament, then refreshes the rows. */
    private void markSelected(TournamentKind kind) {
        Tournament selected = getSelectedTournament();
        if (selected == null) {
            Log.info("Recent Tournaments: a mark with no single tournament selected");
            return;
        }
        // The id is copied out first, so the background task captures only a long and the kind,
        // not the row.
        long id = selected.getTournamentId();
        FutureTask<Void> task = new FutureTask<>(() -> {
            TournamentKindSql.setKindOverride(id, kind);
            return null;
        });
        java.util.function.Function<Void, Void> done = ignored -> {
            reloadTable();
            return null;
        };
        // Runs at high priority; when the write returns, done reloads the table so the new kind
        // shows in the rows.
        new DatabaseQueryRunner<Void>(task, done).execute(DatabaseTaskPriority.HIGH);
    }

    /**
     * The row matching the selected key, or null if no key is selected, no row matches, or
     * more than one does.
     */
    Tournament getSelectedTournament() {
        String key = selectedKey;
        if (key == null) return null;
        Tournament match = null;
        // Each row's title is compared to the key as text; a second match returns null at once, so
        // titles A, B, A with key A select nothing.
        for (int i = 0; i < getTable().getRowCount(); i++) {
            Tournament row = getTable().getTournament(i);
            if (!key.equals(String.valueOf(row.getTitle()))) continue;
            if (match != null) return null;
            match = row;
        }
        return match;
    }

    /**
     * Sets the selection directly, as a select message from the page would.
     */
    void setSelectedKey(String key) {
        selectedKey = key;
    }

    @Override
    protected void addExtras(JsonObject out) {
        // The mark buttons are added to the outgoing JSON under controls.
        out.add("controls", buildControls());
    }

    /** The three mark buttons. */
    static JsonArray buildControls() {
        // All three buttons share this one translated tooltip.
        String tip = Translations.translate("recenttournaments.mark.title");
        JsonArray controls = new JsonArray();
        controls.add(buttonJson(MARK_SNG, Translations.translate("recenttournaments.mark.sng"), tip));
        controls.add(buttonJson(MARK_MTT, Translations.translate("recenttournaments.mark.mtt"), tip));
        controls.add(buttonJson(MARK_AUTO, Translations.translate("recenttournaments.mark.auto"), tip));
        return controls;
    }

    private static JsonObject buttonJson(String key, String label, String title) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("kind", "button");
        json.addProperty("label", label);
        json.addProperty("title", title);
        return json;
    }
}
