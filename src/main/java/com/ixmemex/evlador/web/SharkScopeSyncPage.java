/*
 * Runs the SharkScope sync page in a web view. It keeps the sync, coverage and account state in
 * volatile fields that worker threads write, and it builds each part's JSON on the Swing thread
 * before pushing it to the browser as a message tagged with "part". A sync starts through
 * startSync, either from a "sync" message or from the scheduler registered in the constructor.
 * SharkScopeSyncTask then reports back through onSyncEvent and showStatus, and the coverage is
 * reloaded from the database once no sync is running. applyFilter either delegates to the Swing
 * panel or loads the account, the coverage and, once, the SharkScope network list. handleMessage
 * answers the page's requests, including a replay of the parts after a reload.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.SharkScopeSyncPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.sharkscopeui.SharkScopeSyncTask;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.FullSyncPermission;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeCoverage;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.sharkscope.SharkScopeNamedEntity;
import com.ixmemex.evlador.sharkscope.SharkScopeSync;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.sharkscope.NetworkInfo;
import com.ixmemex.evlador.sharkscope.StatusListener;
import com.ixmemex.evlador.sharkscope.SyncEvent;
import com.ixmemex.evlador.sharkscope.SyncEventListener;
import com.ixmemex.evlador.sharkscope.SyncProgressState;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The SharkScope sync page: runs a sync and shows its progress, the
 * tournament coverage per network and the SharkScope account.
 */
public final class SharkScopeSyncPage extends WebScreenHost implements SyncEventListener, StatusListener {

    /**
     * These keys are sent as "key" in each step object of the sync part, always in the order
     * fetching, fetched, uploading, uploaded.
     */
    private static final String FETCHING_STEP = "fetching";
    private static final String FETCHED_STEP = "fetched";
    private static final String UPLOADING_STEP = "uploading";
    private static final String UPLOADED_STEP = "uploaded";

    // Written from worker threads, read on the Swing thread.
    private volatile String status = "";
    private volatile boolean running;
    private volatile SyncEvent lastEvent;
    private volatile String optedOutNetworks;
    private volatile SharkScopeCoverage coverage = SharkScopeCoverage.empty();
    // Fetched once from the SharkScope metadata and then cached.
    private volatile Set<String> trackedNetworks;
    // Networks SharkScope lists as closed.
    private volatile Set<String> closedNetworks;
    // -1 until the network list has been read.
    private volatile int trackedNetworkCount = -1;
    /**
     * These hold the last JSON pushed for each part. coverageJson and accountJson are replayed
     * when the page sends "ready"; the sync part is rebuilt at that point instead of being read
     * from here.
     */
    private volatile String syncJson;
    private volatile String coverageJson;
    private volatile String accountJson;

    public SharkScopeSyncPage(String id) {
        super(id, Translations.get("sharkscopedesktop.sharkscopesync.title"), "sharkscope-sync.html");
        // The scheduler gets startSync as its callback, so a scheduled sync updates this
        // page the same way a click does.
        SharkScopeSync.startSyncScheduler(this::startSync);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new SharkScopeSyncPanel();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // When a Swing screen exists, the filter goes to it and none of the web parts is
        // refreshed.
        AbstractTabPanel composite = getSwingScreen();
        if (composite != null) {
            composite.applyFilter(filterSet);
            return;
        }
        // The three loads run independently and each pushes its own part when ready, so the order
        // in which the parts reach the page is not fixed.
        refreshAccount();
        loadCoverage();
        loadNetworkList();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private void startSync() {
        // The state is cleared before sendSyncState, so the page first sees a running sync with no
        // steps and no opted-out text from an earlier sync. The task itself is created and
        // executed on the Swing thread, with this page as both its event listener and its status
        // listener.
        running = true;
        lastEvent = null;
        optedOutNetworks = null;
        status = Translations.get("sharkscopesync.syncinginprogress");
        sendSyncState();
        SwingUtilities.invokeLater(() -> new SharkScopeSyncTask(this, this).execute());
    }

    @Override
    public void onSyncEvent(SyncEvent event) {
        lastEvent = event;
        // Any state other than RUNNING, FINISHED for example, clears running, so the sendSyncState
        // below also reloads the coverage.
        running = event.getState() == SyncProgressState.RUNNING;
        // A null list keeps the previous text; this runs only after startSync has cleared
        // it for the current sync.
        if (event.getOptedOutNetworks() != null) {
            optedOutNetworks = Translations.get("sharkscopesync.optedoutnetworks",
                    event.getOptedOutNetworks().toString());
        }
        sendSyncState();
    }

    @Override
    public void showStatus(String message) {
        status = message;
        // A status message ends the running sync.
        running = false;
        sendSyncState();
    }

    // Pushes the sync part to the page; once no sync runs, the coverage is
    // reloaded.
    private void sendSyncState() {
        // The JSON is built when the queued task runs, not when this method is called, so it
        // reflects the field values at that later moment. The running check also happens then,
        // which decides whether the coverage reload follows.
        SwingUtilities.invokeLater(() -> {
            final String json = buildSyncJson();
            syncJson = json;
            sendToBrowser(json);
            if (!running) {
                loadCoverage();
            }
        });
    }

    // Reads the tournaments from the database and pushes the coverage built
    // from them.
    private void loadCoverage() {
        // runTask drops a null result, so a failed query leaves the previous coverage in place and
        // nothing is pushed. The coverage is rebuilt from the pending tournaments together with
        // TournamentQueries.networks().
        runTask(TournamentQueries.pendingTournaments(), DatabaseTaskPriority.LOW, pending -> {
            coverage = SharkScopeCoverage.of(pending, TournamentQueries.networks());
            refreshCoverage();
        });
    }

    private void loadNetworkList() {
        // trackedNetworkCount becomes non-negative only after a successful read, so a failed read
        // is tried again on the next applyFilter. Calls made before the first read finishes each
        // start another thread.
        if (trackedNetworkCount >= 0) {
            return;
        }
        // A named thread of its own keeps the metadata call off the caller's thread.
        ThreadFactories.named("SharkScope Network List").newThread(() -> {
            try {
                final List<NetworkInfo> networks =
                        SharkScopeController.getInstance().getMetadata().getNetworks();
                final Set<String> tracked = new LinkedHashSet<>();
                final Set<String> closed = new LinkedHashSet<>();
                for (final NetworkInfo network : networks) {
                    (network.isClosed() ? closed : tracked).add(network.getName());
                }
                // The sets are assigned before the count, so once buildCoverageJson sees a count,
                // networkState already has the sets. The count includes closed networks: for
                // example, 10 open and 2 closed give 12.
                trackedNetworks = tracked;
                closedNetworks = closed;
                trackedNetworkCount = tracked.size() + closed.size();
                refreshCoverage();
            } catch (final RuntimeException e) {
                // Without the list the networks stay in the unknown state.
                Log.info("Could not read the SharkScope network list: " + e);
            }
        }).start();
    }

    private <T> void runTask(FutureTask<T> task, DatabaseTaskPriority priority, Consumer<T> onReady) {
        // Wraps onReady so that it only ever sees a non-null result. The Void return exists only
        // to fit the Function that DatabaseQueryRunner takes.
        Function<T, Void> onFinished = result -> {
            if (result != null) {
                onReady.accept(result);
            }
            return null;
        };
        new DatabaseQueryRunner<>(task, onFinished).execute(priority);
    }

    // Pushes the coverage part to the page.
    private void refreshCoverage() {
        SwingUtilities.invokeLater(() -> {
            final String json = buildCoverageJson();
            coverageJson = json;
            sendToBrowser(json);
        });
    }

    // Pushes the account part to the page.
    private void refreshAccount() {
        SwingUtilities.invokeLater(() -> {
            final String json = buildAccountJson();
            accountJson = json;
            sendToBrowser(json);
        });
    }

    // The sync part: status, progress steps and whether a sync may start.
    private String buildSyncJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("part", "sync");
        json.addProperty("title", getTitle());
        json.addProperty("status", status);
        json.addProperty("running", running);
        json.add("steps", buildSyncSteps());
        json.addProperty("optedOutNetworks", optedOutNetworks);
        // Syncing needs a subscription.
        SharkScopeAccess.Block block = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SUBSCRIPTION);
        // Any block other than NONE, whatever its reason, disables syncing and selects that
        // block's own text and access actions.
        boolean disabled = block != SharkScopeAccess.Block.NONE;
        // The button is enabled only when SharkScope sync is switched on and no access block
        // applies.
        json.addProperty("enabled", SharkScopeSync.isSharkScopeEnabled() && !disabled);
        json.addProperty("idle", Translations.get("sharkscopesync.neversynced"));
        json.addProperty("disabled", disabled
                ? SharkScopeBlockActions.blockToJson(block).get("text").getAsString()
                : Translations.get("sharkscopedesktop.sharkscopesync.requirement"));
        json.add("access", SharkScopeBlockActions.blockToJson(block));
        json.addProperty("syncNow", Translations.get("sharkscopesync.syncnow"));
        json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return json.toString();
    }

    // The coverage part: the counters, one row per network and the labels
    // the page shows them with.
    String buildCoverageJson() {
        // Reading the volatile field once means every counter and row comes from the same coverage
        // object, even if loadCoverage replaces it while this JSON is being built.
        final SharkScopeCoverage current = coverage;
        final JsonObject json = new JsonObject();
        json.addProperty("part", "coverage");
        json.addProperty("synced", current.synced());
        json.addProperty("waiting", current.waiting());
        json.addProperty("notFound", current.notFound());
        json.addProperty("notSyncable", current.notSyncable());
        json.addProperty("total", current.total());
        // The value is sent as JSON null until the network list has been read, so the page can
        // tell "unknown" apart from a real count of zero.
        json.add("trackedNetworkCount", trackedNetworkCount < 0
                ? JsonNull.INSTANCE : new JsonPrimitive(trackedNetworkCount));
        final JsonArray networks = new JsonArray();
        for (final SharkScopeCoverage.NetworkCoverage row : current.networks()) {
            final JsonObject rowJson = new JsonObject();
            // A row without a PokerNetwork is named by its numeric id, and networkState reports it
            // as "unknown".
            rowJson.addProperty("name", row.network() == null
                    ? String.valueOf(row.networkId()) : row.network().toString());
            rowJson.addProperty("tournaments", row.tournaments());
            rowJson.addProperty("synced", row.synced());
            rowJson.addProperty("waiting", row.waiting());
            rowJson.addProperty("notFound", row.notFound());
            rowJson.addProperty("notSyncable", row.notSyncable());
            rowJson.addProperty("state", networkState(row.network()));
            networks.add(rowJson);
        }
        json.add("networks", networks);
        final JsonObject labels = new JsonObject();
        labels.addProperty("onSharkScope", Translations.get("sharkscope.window.onsharkscope"));
        labels.addProperty("waiting", Translations.get("sharkscope.window.waiting"));
        labels.addProperty("notFound", Translations.get("sharkscope.window.notfound"));
        labels.addProperty("notSyncable", Translations.get("sharkscope.window.notcarried"));
        labels.addProperty("networks", Translations.get("sharkscope.window.networks"));
        labels.addProperty("tracked", Translations.get("sharkscope.window.tracked"));
        labels.addProperty("notTracked", Translations.get("sharkscope.window.nottracked"));
        labels.addProperty("closed", Translations.get("sharkscope.window.networkclosed"));
        // The "tracks" label exists only once the count is known; before that the labels object
        // has no such key.
        if (trackedNetworkCount >= 0) {
            labels.addProperty("tracks", Translations.get("sharkscope.window.tracks", trackedNetworkCount));
        }
        json.add("labels", labels);
        json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return json.toString();
    }

    /**
     * The checks run in this order: "unknown" when the list is not loaded or the network is null;
     * "untracked" when no SharkScope name can be derived; "tracked" when the name is in the
     * tracked set; "closed" when it is in the closed set; otherwise "untracked".
     */
    private String networkState(PokerNetwork network) {
        if (trackedNetworks == null || network == null) {
            return "unknown";
        }
        final String name;
        try {
            name = SharkScopeHttp.networkName(network);
        } catch (final RuntimeException ignored) {
            return "untracked";
        }
        if (trackedNetworks.contains(name)) {
            return "tracked";
        }
        return closedNetworks != null && closedNetworks.contains(name) ? "closed" : "untracked";
    }

    // The account part: username, remaining searches and the SharkScope tools
    // with whether the account includes them.
    String buildAccountJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("part", "account");
        json.addProperty("includes", Translations.get("sharkscope.window.includes"));
        final SharkScopeUserInfo info = SharkScopeController.getInstance().getUserInfo();
        // With no user info, Gson writes username as JSON null, and the "searches" property is
        // left out entirely.
        json.addProperty("username", info == null ? null : info.getUsername());
        if (info != null) {
            json.addProperty("searches", Translations.get(
                    "sharkscope.window.searches", info.getRemainingSearches()));
        }
        final JsonArray tools = new JsonArray();
        tools.add(capabilityJson("sharkscopedesktop.sharkscopehud.title",
                "sharkscopedesktop.sharkscopehud.description",
                "sharkscopedesktop.sharkscopehud.requirement", new FullHudAccess()));
        tools.add(capabilityJson("sharkscopedesktop.handtracker.title",
                "sharkscopedesktop.handtracker.description",
                "sharkscopedesktop.handtracker.requirement", new FullHandTrackerAccess()));
        tools.add(capabilityJson("sharkscopedesktop.sharkscopesync.title",
                "sharkscopedesktop.sharkscopesync.description",
                "sharkscopedesktop.sharkscopesync.requirement", new FullSyncPermission()));
        // AI reports need no permission; the note says they cost searches.
        final JsonObject ai = new JsonObject();
        ai.addProperty("title", Translations.get("sharkscope.window.ai"));
        ai.addProperty("description", Translations.get("sharkscope.window.ai.description"));
        ai.addProperty("note", Translations.get("sharkscope.window.costssearches"));
        tools.add(ai);
        json.add("capabilities", tools);
        json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return json.toString();
    }

    private static JsonObject capabilityJson(
            String titleKey, String descriptionKey, String missingKey, SharkScopeNamedEntity permission) {
        // The permission check decides both the included flag and which note is shown: the
        // already-purchased text, or the tool's own requirement text.
        final boolean included = SharkScopeController.getInstance().hasPermission(permission);
        final JsonObject capability = new JsonObject();
        capability.addProperty("title", Translations.get(titleKey));
        capability.addProperty("description", Translations.get(descriptionKey));
        capability.addProperty("included", included);
        capability.addProperty("note", included
                ? Translations.get("sharkscopedesktop.alreadypurchased") : Translations.get(missingKey));
        return capability;
    }

    // The four steps of the running or finished sync, with their texts.
    private JsonArray buildSyncSteps() {
        // lastEvent is read once so that every step comes from the same event, even if a newer one
        // arrives during the build.
        final SyncEvent event = lastEvent;
        final JsonArray steps = new JsonArray();
        if (event == null) {
            return steps;
        }
        // Only FINISHED counts as done; every other state shows all four steps as running. All
        // four steps always share the same state.
        final boolean done = event.getState() == SyncProgressState.FINISHED;
        // The uploaded count feeds the uploading step's finished text, and the reported count
        // feeds the last step.
        final int fetched = event.getTournamentCount();
        final int matched = event.getSuccessfulCount();
        final int reported = event.getUploadedCount();
        final int imported = event.getReportedCount();
        steps.add(stepJson(FETCHING_STEP, done
                ? Translations.get("sharkscopesync.fetchedtournaments", fetched)
                : Translations.get("sharkscopesync.fetchingtournaments", fetched), done));
        steps.add(stepJson(FETCHED_STEP, Translations.get(
                "sharkscopesync.successfullyfetchedtournaments", matched, fetched), done));
        steps.add(stepJson(UPLOADING_STEP, done
                ? Translations.get("sharkscope.uploadedmissingtournaments", reported)
                : Translations.get("sharkscopesync.uploadingmissingtournaments"), done));
        steps.add(stepJson(UPLOADED_STEP, Translations.get(
                "sharkscopesync.successfullyreportedmissingtournaments", imported), done));
        return steps;
    }

    private static JsonObject stepJson(String key, String text, boolean done) {
        final JsonObject step = new JsonObject();
        step.addProperty("key", key);
        step.addProperty("text", text);
        step.addProperty("state", done ? "done" : "running");
        return step;
    }

    @Override
    protected String handleMessage(String message) {
        try {
            // A message that is not a JSON object throws here; the catch below turns that into a
            // null reply.
            final JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            // A missing type becomes the empty string and falls through to the "unknown" reply.
            final String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "sync":
                    // The disabled status is re-checked here on purpose: the
                    // button is greyed out by the UI, but a crafted message
                    // could mean otherwise.
                    if (!running && SharkScopeSync.isSharkScopeEnabled()
                            && SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SUBSCRIPTION) == SharkScopeAccess.Block.NONE) {
                        // Even when the checks block the sync, the reply is still "ok". The start
                        // is queued on the Swing thread like a scheduled sync.
                        SwingUtilities.invokeLater(this::startSync);
                    }
                    return "{\"status\":\"ok\"}";
                case "access":
                    // A missing action is passed on as the empty string; the action itself runs
                    // later on the Swing thread.
                    final String action = request.has("action") ? request.get("action").getAsString() : "";
                    SwingUtilities.invokeLater(() -> SharkScopeBlockActions.performAction(action));
                    return "{\"status\":\"ok\"}";
                case "ready": {
                    // After a reload the page gets the sync, coverage and
                    // account parts again.
                    final JsonArray messages = new JsonArray();
                    // The sync part is rebuilt from the current fields, while coverage and account
                    // come from their cached JSON and are left out if they were never built.
                    messages.add(JsonParser.parseString(buildSyncJson()));
                    if (coverageJson != null) {
                        messages.add(JsonParser.parseString(coverageJson));
                    }
                    if (accountJson != null) {
                        messages.add(JsonParser.parseString(accountJson));
                    }
                    final JsonObject response = new JsonObject();
                    response.add("replay", messages);
                    response.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
                    return response.toString();
                }
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (final RuntimeException e) {
            // Any RuntimeException, including malformed JSON or a non-string type, is logged with
            // the full message, and the method answers null instead of a status.
            Log.error("Bad request from the SharkScope sync page: " + message, e);
            return null;
        }
    }
}
