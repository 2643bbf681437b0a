/*
 * Keeps one overlay HUD per detected poker table window and feeds it hands, position files and
 * window geometry. Window detection calls refresh, which stamps each window's last-seen time,
 * creates or moves HUDs and disposes HUDs unseen for over two minutes. Event-bus handlers match
 * parsed hands and position files to HUDs by table name, and place tables of the Winamax new
 * client relative to its Playground window using bounds that arrive over a local connection. Work
 * arrives on bus, detection and executor threads, but every HUD change is queued onto the Swing
 * event thread, where refreshWindow and updateTableForWindow must run.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.NetworkTableEvent;
import com.ixmemex.evlador.event.NetworkTableStatusEvent;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.hud.detection.DetectionListener;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerSiteRegistry;
import com.ixmemex.evlador.loader.winamaxnewclient.WinamaxLocalConnection;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.ixmemex.evlador.util.ThreadFactories;
import com.ixmemex.evlador.util.WindowsHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.summary.HandSummary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import static com.ixmemex.evlador.preferences.UserDefaults.HUD_ENABLED;
import static com.ixmemex.evlador.preferences.UserDefaults.SHOW_MUCKED_CARDS_ON_HUD;
import org.jetbrains.annotations.NotNull;

public class HudController implements DetectionListener {

    private static final HudController ourInstance = new HudController();

    /**
     * One background thread, used only by forceRecalculateAndRepaint, so repeated forced repaints
     * are queued one after another instead of running in parallel.
     */
    private final Executor HUD_EXECUTOR = Executors.newSingleThreadExecutor(ThreadFactories.create("HUD Controller Thread"));
    /**
     * The central window-to-HUD registry; MapMaker builds a concurrent map, so it can be read and
     * changed from bus, detection, executor and Swing threads and iterated while entries are
     * removed.
     */
    private final Map<WindowId, TableHud> windowIdToTableHudMap = new MapMaker().makeMap();
    /**
     * Time each window was last reported, visible or not; it drives both the two-minute disposal
     * and the detection of windows absent from a snapshot. Entries are not removed here, so a
     * disposed window keeps being listed and disposeTables skips it because its HUD is gone.
     */
    private final Map<WindowId, LocalDateTime> windowLastSeenMap = new HashMap<>();

    //used to store windows for which no HH-file match was found (collected on each new hand)
    private final Map<String, WindowId> notMatchedWindowsMap = new ConcurrentHashMap<>();

    //after we have found a match, all we need is the name of the window to match with new hands,
    private final Map<String, Boolean> matchedWindowsMap = new ConcurrentHashMap<>();

    private final Map<String, WindowId> networkWindowIdToTableHudMap = new ConcurrentHashMap<>();

    /**
     * Lock that guards reads and writes of winamaxPlaygroundMainWindowBounds so a caller gets a
     * consistent copy.
     */
    private final Object syncObject = new Object();

    // Winamax New Table Client specifics
    private volatile java.awt.Rectangle winamaxPlaygroundMainWindowBounds = null;
    /**
     * Holds the local connection once a Playground window has been seen; a non-null value is what
     * stops refreshWindow from starting it again and tells disposeAll to stop it.
     */
    private WinamaxLocalConnection winamaxAppConnectionThread = null;
    /**
     * Winamax tables keyed by the table id from network events; each value holds screen bounds,
     * that is the Playground origin plus the offset the event reported.
     */
    private final Map<Long, PokerRoomWindow> winamaxPokerRoomWindows = new ConcurrentHashMap<>();
    /**
     * Looked up from PokerSiteRegistry the first time an unknown Winamax table arrives and reused
     * afterwards; it stays null if no registered site is on the Winamax network.
     */
    private PokerRoomInfo winamaxPokerRoomInfo = null;

    private boolean showPlayerPanels = true;

    /**
     * Changing the flag also calls update, which reapplies the background colour of every HUD when
     * the HUD is enabled.
     */
    public synchronized void setShowPlayerPanels(boolean showPlayerPanels) {
        this.showPlayerPanels = showPlayerPanels;
        update();
    }

    public synchronized boolean isShowPlayerPanels() {
        return showPlayerPanels;
    }

    private HudController() {
        // singleton! don't permit external construction
        AppEventBus.getInstance().register(this);
    }

    // safe deferred race-free singleton pattern
    public static HudController getInstance() {
        return ourInstance;
    }

    /**
     * Provides access to all the active TableHUD objects,
     * try to not use this method outside of this class unless absolutely necessary, make sure you understand multi-threading. If you're not an expert, don't touch!
     */
    public Map<WindowId, TableHud> getWindowIdToTableHudMap() {
        // Returns the live concurrent map, not a copy, so callers see and can cause concurrent
        // changes.
        return windowIdToTableHudMap;
    }

    /**
     * Disposes all open HUD tables.
     */
    @Override
    public void disposeAll() {
        // Windows never matched to a hand history are logged once at shutdown and the list is
        // cleared, so a later session starts with no stale warnings.
        if (!notMatchedWindowsMap.isEmpty()) {
            Log.warning("During game play these windows were not matched to hand history files:");
            for (String windowKey : notMatchedWindowsMap.keySet()) {
                WindowId windowId = notMatchedWindowsMap.get(windowKey);
                Log.warning("Table: " + windowId.getParsedName() + ", original name: " + windowId.getOriginalName());
            }
        }
        notMatchedWindowsMap.clear();
        // Disposal is deferred to the Swing thread; disposeTables removes entries from the same
        // live key set it walks, which the concurrent map tolerates.
        javax.swing.SwingUtilities.invokeLater(() -> {
            disposeTables(windowIdToTableHudMap.keySet());
        });

        // The connection is stopped only if it was started by a Playground window.
        if(winamaxAppConnectionThread != null ) {
            // Closes the socket to Winamax new client application
            stopWinamaxLocalConnection();
        }

    }

    /**
     * Runs on the Swing thread and creates the HUD for an unknown window or moves and shows or
     * hides an existing one. A window counts as Playground only when its title starts with
     * "Playground"; that window gets a HUD that always stays hidden and serves as the origin for
     * Winamax table placement.
     */
    private void refreshWindow(@NotNull PokerRoomWindow refreshWindow, boolean hudEnabled) {
        final WindowId windowId = refreshWindow.getWindowKey();
        TableHud tableHud = windowIdToTableHudMap.get(windowId);
        boolean isNewTableFound = tableHud == null;
        boolean isPlaygroundWindow = (refreshWindow.getWindowTitle() != null && refreshWindow.getWindowTitle().startsWith("Playground"));

        if (isNewTableFound) {

            if (isPlaygroundWindow) {
                Log.info("Winamax Playground window detected.");
                // Recording the bounds first means the following log line and every Winamax table
                // event after it have a Playground origin to work with.
                updateWinamaxPlaygroundBounds(refreshWindow);
                Log.info("Winamax Playground window info: " + getWinamaxPlaygroundBounds().toString());

                // Start the connection to the Winamax client
                if (winamaxAppConnectionThread == null) {
                    startWinamaxLocalConnection();
                }
            }

            Log.info("New window detected.");
            TableHud newTableHud = TableHud.create(refreshWindow, isPlaygroundWindow);
            windowIdToTableHudMap.put(windowId, newTableHud);

            // Don't show the floating table for Winamax Playground window
            if (!isPlaygroundWindow) {
                // For ordinary tables the caller decides visibility: true from a visible window
                // when the HUD is enabled, false for a non-visible one.
                newTableHud.setHudVisible(hudEnabled);
            } else {
                newTableHud.setHudVisible(false);
            }

            // Loads the new HUD's content right away instead of waiting for the next hand or
            // forced repaint.
            updateTableForWindow(windowId);
        } else {

            // Update Winamax playground info if needed
            if (isPlaygroundWindow) {
                updateWinamaxPlaygroundBounds(refreshWindow);
            }

            java.awt.Rectangle bounds = refreshWindow.getBounds();
            // A Winamax table whose title starts with "Winamax", seen while no Playground bounds
            // exist yet, is moved 25 pixels down; for example bounds (100, 200, 800, 600) become
            // (100, 225, 800, 600). Other windows keep their reported bounds.
            if (refreshWindow.getPokerRoomInfo().getPokerNetwork().equals(PokerNetwork.WINAMAX_POKER)) {
                if (!isPlaygroundWindow) {
                    if (winamaxPlaygroundMainWindowBounds == null && (refreshWindow.getWindowTitle().startsWith("Winamax")) ) {
                        java.awt.Rectangle newBounds = refreshWindow.getBounds();
                        java.awt.Rectangle fixedBounds = new java.awt.Rectangle();
                        fixedBounds.setBounds(newBounds.x, newBounds.y + 25, newBounds.width, newBounds.height);
                        bounds = fixedBounds;
                    }
                }
            }

            TableHud existingTableHud = tableHud;
            existingTableHud.setBounds(bounds);
            existingTableHud.setHudVisible(hudEnabled);
        }
    }

    private void startWinamaxLocalConnection() {
        winamaxAppConnectionThread = WinamaxLocalConnection.getInstance();
    }

    private void stopWinamaxLocalConnection() {
        // Closes the socket to Winamax new client application
        WinamaxLocalConnection.stop();
    }

    /**
     * Returns a copy taken under the lock so callers cannot alter the shared rectangle, or null
     * while no Playground window has been recorded.
     */
    private java.awt.Rectangle getWinamaxPlaygroundBounds() {
        synchronized(this.syncObject) {
            if (winamaxPlaygroundMainWindowBounds != null) {
                return new java.awt.Rectangle(winamaxPlaygroundMainWindowBounds);
            }
        }
        return null;
    }

    /**
     * Only a change of position counts as a move; a pure resize leaves everything as it is. On a
     * move each known Winamax table is shifted by the same delta: with the Playground going from
     * (0, 0) to (50, 30), a table at (200, 100) goes to (250, 130), size unchanged.
     */
    private void updateWinamaxPlaygroundBounds(PokerRoomWindow window) {
        java.awt.Rectangle newPlaygroundWindowLocation = window.getBounds();

        // Check if the Playground window has moved
        java.awt.Rectangle existingWinamaxPlaygroundBounds = getWinamaxPlaygroundBounds();
        if (existingWinamaxPlaygroundBounds == null ||
                newPlaygroundWindowLocation.getX() != existingWinamaxPlaygroundBounds.getX() ||
                newPlaygroundWindowLocation.getY() != existingWinamaxPlaygroundBounds.getY()) {
            synchronized(this.syncObject) {
                // Stores a fresh getBounds() result, not the local used in the comparison.
                winamaxPlaygroundMainWindowBounds = window.getBounds();
            }

            // Playground window has moved, update all open HUD tables with new bounds!
            Log.info("Playground window location changed, updating all Winamax HUD tables.");
            for (PokerRoomWindow existingWindow : winamaxPokerRoomWindows.values()) {

                java.awt.Rectangle existingWindowBounds = existingWindow.getBounds();
                int newWindowPositionX = existingWindowBounds.x + (newPlaygroundWindowLocation.x - existingWinamaxPlaygroundBounds.x);
                int newWindowPositionY = existingWindowBounds.y + (newPlaygroundWindowLocation.y - existingWinamaxPlaygroundBounds.y);
                int windowWidth = existingWindowBounds.width;
                int windowHeight = existingWindowBounds.height;

                java.awt.Rectangle tableBounds = new java.awt.Rectangle(newWindowPositionX, newWindowPositionY, windowWidth, windowHeight);
                // The replacement keeps the table's id, room info and name and changes only the
                // bounds; put on the same id overwrites the old entry.
                PokerRoomWindow newTableInfo = new PokerRoomWindow(
                        existingWindow.getWindowId(),
                        existingWindow.getPokerRoomInfo(),
                        existingWindow.getTableName(),
                        tableBounds);
                winamaxPokerRoomWindows.put(newTableInfo.getWindowId(), newTableInfo);

                final PokerRoomWindow final_newTableInfo = newTableInfo;
                // The moved HUDs are refreshed as visible only when the HUD is enabled; otherwise
                // only the stored bounds change.
                if (Preferences.getBoolean(HUD_ENABLED)) {
                    javax.swing.SwingUtilities.invokeLater(() ->  {
                        // Update window bounds
                        Log.info("Updating Winamax HUD: " + final_newTableInfo.getWindowTitle());
                        refreshWindow(final_newTableInfo, true);
                    });
                }
            }
        }
    }

    /**
     * Hiding and clearing run later on the Swing thread, but the mapping is removed at once, so
     * other threads stop finding the HUD before it is actually hidden.
     */
    private void disposeTables(Set<WindowId> windowIdSet) {
        for (WindowId windowId : windowIdSet) {
            TableHud tableHud = windowIdToTableHudMap.get(windowId);
            if (tableHud != null) {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    tableHud.setHudVisible(false);
                    tableHud.clearPanels();
                });
                removeWindowKeyMappings(windowId);
            }
        }
    }

    private void disposeAllWinamaxTables() {
        for (PokerRoomWindow windowInfo : winamaxPokerRoomWindows.values()) {
            disposeWinamaxWindow(windowInfo);
        }
        winamaxPokerRoomWindows.clear();
    }

    /**
     * Accepts null because a close status for an unknown table id yields no entry.
     */
    private void disposeWinamaxWindow(PokerRoomWindow windowInfo) {

        if (windowInfo == null) {
            return;
        }

        TableHud tableHud = windowIdToTableHudMap.get( windowInfo.getWindowKey() );
        if (tableHud != null) {
            javax.swing.SwingUtilities.invokeLater(() -> {
                tableHud.setHudVisible(false);
                tableHud.clearPanels();
            });
            removeWindowKeyMappings( windowInfo.getWindowKey() );
        }
    }

    /**
     * Drops the HUD, then the first Winamax entry whose window key equals the given id; the scan
     * stops there, so a second entry with the same key would stay.
     */
    private void removeWindowKeyMappings(WindowId windowId) {
        windowIdToTableHudMap.remove(windowId);

        // clean up the Winamax table map
        if (!winamaxPokerRoomWindows.isEmpty()) {
            java.util.Iterator<Long> iterator = winamaxPokerRoomWindows.keySet().iterator();
            Long key;
            PokerRoomWindow tableWindow;
            while (iterator.hasNext()) {
                key = iterator.next();
                tableWindow = winamaxPokerRoomWindows.get(key);
                if (tableWindow.getWindowKey().equals(windowId)) {
                    winamaxPokerRoomWindows.remove( key );
                    Log.info("Table " + tableWindow.getTableName() + " removed from Winamax table map.");
                    return;
                }
            }
        }
    }

    /**
     * Reports the forced flag of the first HUD whose active table key matches; false when none
     * does.
     */
    public boolean isManualSearchSet(TableKey tableKey) {

        for (TableHud tableHud : windowIdToTableHudMap.values()) {
            if (tableHud.getActiveTableKey() == tableKey) {
                return tableHud.isSharkScopeForced();
            }
        }
        return false;
    }

    /**
     * No-op when the HUD is disabled; otherwise only the first matching HUD is affected.
     */
    public void startManualSearches(TableKey tableKey) {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        for (TableHud tableHud : windowIdToTableHudMap.values()) {
            if (tableHud.getActiveTableKey() == tableKey) {
                SwingUtilities.invokeLater(tableHud::enableSharkScopeForAll);
                return;
            }
        }
    }

    public void stopManualSearches(TableKey tableKey) {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        for (TableHud tableHud : windowIdToTableHudMap.values()) {
            if (tableHud.getActiveTableKey() == tableKey) {
                SwingUtilities.invokeLater(tableHud::disableSharkScopeForAll);
                return;
            }
        }
    }

    /**
     * Queues a background-colour refresh for every HUD; nothing happens while the HUD is disabled.
     */
    public void update() {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        windowIdToTableHudMap.values().forEach(tableHud -> SwingUtilities.invokeLater(tableHud::applyBackgroundColor));
    }

    /**
     * The background thread only walks the map and queues work; each reload and the final update
     * run on the Swing thread. Since invokeLater runs tasks in order, update is applied after
     * every queued reload.
     */
    public void forceRecalculateAndRepaint() {

        HUD_EXECUTOR.execute(() -> {
            try {
                for (Map.Entry<WindowId, TableHud> entry : windowIdToTableHudMap.entrySet()) {
                    WindowId windowId = entry.getKey();
                    SwingUtilities.invokeLater(() -> updateTableForWindow(windowId));
                }

                SwingUtilities.invokeLater(this::update);
            } catch (Exception e) {
                Log.error("Error in StaticHudController.forceRecalculateAndRepaint", e);
            }
        });
    }

    /**
     * Must be called on the Swing thread. The HUD may have been disposed after the task was
     * queued, hence the null check; Playground windows are never reloaded.
     */
    private void updateTableForWindow(WindowId windowId) {
        WindowUtils.checkEventDispatchThread();
        TableHud tableHud = windowIdToTableHudMap.get(windowId);
        if (tableHud == null) {
            return;
        }
        if (!windowId.getParsedName().startsWith("Playground")) {
            tableHud.reloadHud();
        }
    }

    /**
     * Holds the last hand received per table key; a later put overwrites an earlier one whatever
     * its start time.
     */
    private final Map<TableKey, Hand> mostRecentHandMap = Maps.newConcurrentMap();

    /**
     * Places a Winamax table from network info. Event coordinates are offsets from the Playground
     * window: with the Playground at (100, 50) and an event at (20, 30) sized 640x480, the table
     * bounds become (120, 80, 640, 480). Without recorded Playground bounds the event is dropped,
     * so the Playground must be detected before tables can be placed.
     */
    @Subscribe
    public void handNetworkTableInfo(NetworkTableEvent networkTableEvent) {

        if (networkTableEvent != null && networkTableEvent.getTableName() != null) {

            java.awt.Rectangle playgroundWindowBounds = getWinamaxPlaygroundBounds();
            if (playgroundWindowBounds == null) {
                Log.error("No Winamax Playground main window detected, skipping this event for table: " + networkTableEvent.getTableName());
                return;
            }

            java.awt.Rectangle tableBounds = new java.awt.Rectangle(playgroundWindowBounds.x + networkTableEvent.getLocationX(), playgroundWindowBounds.y + networkTableEvent.getLocationY(),
                    networkTableEvent.getWidth(), networkTableEvent.getHeight());

            PokerRoomWindow newTableInfo;
            if (winamaxPokerRoomWindows.containsKey( networkTableEvent.getTableId() )) {
                // Check if window known by id needs the bounds updated
                PokerRoomWindow existingTableInfo = winamaxPokerRoomWindows.get( networkTableEvent.getTableId() );
                java.awt.Rectangle existingBounds = existingTableInfo.getBounds();
                // A new entry replaces the stored one only if a coordinate or dimension differs;
                // otherwise the existing window object is reused.
                if (    (tableBounds.getWidth() != existingBounds.getWidth()) ||
                        (tableBounds.getHeight() != existingBounds.getHeight()) ||
                        (tableBounds.getX() != existingBounds.getX()) ||
                        (tableBounds.getY() != existingBounds.getY())) {

                    Log.info("Bounds changed in Winamax window '" + networkTableEvent.getTableName() + "':" + tableBounds);
                    newTableInfo = new PokerRoomWindow(
                            networkTableEvent.getTableId(),
                            existingTableInfo.getPokerRoomInfo(),
                            networkTableEvent.getTableName(),
                            tableBounds);
                    winamaxPokerRoomWindows.put(networkTableEvent.getTableId(), newTableInfo);
                } else {
                    newTableInfo = existingTableInfo;
                }

            } else {
                // Winamax window not known, needs to be created
                if (winamaxPokerRoomInfo == null) {
                    // Takes the first registered site on the Winamax network; the loop runs only
                    // until the info is cached.
                    for (PokerRoomInfo site : PokerSiteRegistry.getInstance().getSites()) {
                        if (site.getPokerNetwork() == PokerNetwork.WINAMAX_POKER) {
                            winamaxPokerRoomInfo = site;
                            break;
                        }
                    }
                }
                Log.info("New Winamax window detected: " + networkTableEvent);
                newTableInfo = new PokerRoomWindow(
                        networkTableEvent.getTableId(),
                        winamaxPokerRoomInfo,
                        networkTableEvent.getTableName(),
                        tableBounds);

                winamaxPokerRoomWindows.put(networkTableEvent.getTableId(), newTableInfo);
            }

            final PokerRoomWindow final_newTableInfo = newTableInfo;
            // Visibility comes from the event itself, and the refresh is queued only while the HUD
            // is enabled.
            if (Preferences.getBoolean(HUD_ENABLED)) {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    refreshWindow(final_newTableInfo, networkTableEvent.isVisible());
                });
            }
        }
    }

    /**
     * Only the CLOSED status changes anything; an unknown table id gives null, which
     * disposeWinamaxWindow ignores.
     */
    @Subscribe
    public void handNetworkTableInfo(NetworkTableStatusEvent networkTableStatusEvent) {

        Log.info("Received new table status: " + networkTableStatusEvent.getTableName() + " : " + networkTableStatusEvent.getStatus().name());

        if (networkTableStatusEvent.getStatus() == NetworkTableStatusEvent.TABLE_STATUS.CLOSED) {
            PokerRoomWindow windowInfo = winamaxPokerRoomWindows.get( networkTableStatusEvent.getTableId() );
            disposeWinamaxWindow(windowInfo);
        }
    }

    /**
     * Matches a parsed hand against every HUD; more than one HUD may take the same hand. Matched
     * HUDs get the hand summary on this thread and a Swing update only when the hand is newer than
     * the HUD's current hand; windows that match nothing are added to the long-lived unmatched
     * list.
     */
    @Subscribe
    public void handleHand(HandParsedEvent handParsedEvent) {
        Hand hand = handParsedEvent.getHand();

        // ignore hands more than 10 minutes old
        DateTime tenMinutesAgo = DateTime.now().minusMinutes(10);
        // A hand that started over ten minutes ago is still used if its file was modified within
        // the last ten minutes; for example a hand that began 15 minutes ago in a file written 2
        // minutes ago passes. Without a file it is dropped.
        if (hand.getStartTime().isBefore(tenMinutesAgo)) {
            if (handParsedEvent.getFile() == null) {
                return;
            } else {
                if (new DateTime(handParsedEvent.getFile().lastModified()).isBefore(tenMinutesAgo)) {
                    return;
                }
            }
        }

        PokerNetwork pokerNetwork = hand.getPokerNetwork();
        String tableName = hand.getTableName();
        TableKey handsKey = new TableKey(pokerNetwork, tableName);

        // The hand is stored even if no window matches it, so getMostRecentHand can serve it
        // later.
        mostRecentHandMap.put(handsKey, hand);

        // Per-call collection of every window that does not match this hand; keyed by original
        // name, so two windows sharing that name count as one.
        Map<String, WindowId> nonMatchedWindowsMap = new HashMap<>();
        for (Map.Entry<WindowId, TableHud> entry : windowIdToTableHudMap.entrySet()) {
            String windowName = entry.getKey().getOriginalName();
            // do not use parsed name
            nonMatchedWindowsMap.put(windowName, entry.getKey());

            final WindowId windowId = entry.getKey();
            final TableHud tableHud = entry.getValue();
            TableKey windowsTableKey = tableHud.getActiveTableKey();

            boolean keysMatch = true;
            // PokerStars cash tables compare normalized names directly; tournament titles go
            // through tableKeysMatch, which tries exact key equality first. Winamax uses the title
            // parsing below, and other networks use tableKeysMatch.
            if (windowsTableKey.getNetwork() == PokerNetwork.POKER_STARS) {
                if (! WindowTitleParsers.isTournamentTitle(pokerNetwork, windowsTableKey.getTableName())) {
                    keysMatch = tableKeysMatchPokerstars(handsKey, windowsTableKey);
                }
                else {
                    keysMatch = tableKeysMatch(handsKey, windowsTableKey);
                }
            } else if (windowsTableKey.getNetwork() == PokerNetwork.WINAMAX_POKER) {
                keysMatch = tableKeysNewWinamaxMatch(handsKey, windowsTableKey);
            } else {
                keysMatch = tableKeysMatch(handsKey, windowsTableKey);
            }

            if (keysMatch) {
                // The first-match log is written once per window name; later matches skip it.
                if (!matchedWindowsMap.containsKey(windowName)) {
                    Log.info("First match found between windows: " + windowName + " and HH-file: " + tableName);
                    Log.info("Matching keys, HH file key: " + handsKey + ", windows table key: " + windowsTableKey);
                    matchedWindowsMap.put(windowName, true);
                }
                nonMatchedWindowsMap.remove(windowName);
                notMatchedWindowsMap.remove(windowName);
                final HandSummary handSummary = new HandSummary(hand);

                tableHud.onHandSummary(handSummary);

                Hand previousHand = tableHud.getHand();
                // Compares start times so a hand that arrives late cannot replace a newer one
                // already shown.
                if (previousHand == null || hand.getStartTime().isAfter(previousHand.getStartTime())) {

                    // Setting the hand, mucked cards and reload run together on the Swing thread;
                    // an exception is logged so one bad hand does not break the queue.
                    SwingUtilities.invokeLater(() -> {
                        try {
                            Log.info("Updating table HUD: " + tableHud.getActiveTableKey().getTableName() + " with most recent hands");
                            tableHud.setHand(handSummary.getHand());
                            showMuckedCards(tableHud, handSummary);
                            updateTableForWindow(windowId);

                        } catch (Exception e) {
                            Log.error("Error in StaticHudController.handleHand where hand = " + hand, e);
                        }
                    });
                }
            }



        }

        // Only windows not already in the long-lived list are logged, so each one is warned about
        // once until it matches.
        if (!nonMatchedWindowsMap.isEmpty()) {
            for (String windowName : nonMatchedWindowsMap.keySet()) {
                if (!notMatchedWindowsMap.containsKey(windowName)) {
                    Log.warning("New currently non-matched HUD table windows: " + windowName + ", parsed name: " + nonMatchedWindowsMap.get(windowName).getParsedName());
                    notMatchedWindowsMap.put(windowName, nonMatchedWindowsMap.get(windowName));
                }
            }
        }
    }

    /**
     * Exact key equality first; if that fails, the hand's network picks a looser rule: normalized
     * names for PokerStars, case-insensitive names with the tournament prefix stripped for 888.
     * Other networks need exact equality.
     */
    private boolean tableKeysMatch(TableKey handsKey, TableKey windowTableKey) {
        boolean keysMatch = handsKey.equals(windowTableKey);

        if (!keysMatch) {
            // fall back to network-specific matching when the key values differ
            if (handsKey.getNetwork() == PokerNetwork.POKER_STARS) {
                keysMatch = tableKeysMatchPokerstars(handsKey, windowTableKey);
            } else if (handsKey.getNetwork() == PokerNetwork._888_POKER) {
                keysMatch = tableKeysMatch888Poker(handsKey, windowTableKey);
            }
        }
        return keysMatch;
    }

    private boolean tableKeysMatchPokerstars(TableKey handsKey, TableKey windowTableKey) {
        return handsKey.withNormalizedName().getTableName().equals(windowTableKey.withNormalizedName().getTableName());
    }

    private boolean tableKeysMatch888Poker(TableKey handsKey, TableKey windowTableKey) {
        return TableKey.stripTournamentPrefix(handsKey.getTableName()).equalsIgnoreCase(TableKey.stripTournamentPrefix(windowTableKey.getTableName()));
    }

    /**
     * Compares a hand-history table name with a new-client window title through several candidate
     * names. For hand name "Nice-0042" and title "Table (Nice - 6max)": the hand name becomes
     * "Nice"; the text inside the parentheses is "Nice - 6max", which is also wt1; the text before
     * "-" gives wt2 "Nice", which matches.
     */
    private boolean tableKeysNewWinamaxMatch(TableKey handsKey, TableKey windowTableKey) {

        String handsTableName = handsKey.getTableName();
        String windowTableName = windowTableKey.getTableName();

        if ((handsTableName == null) || (windowTableName == null)) {
            return false;
        }

        int i;
        // The check is > 0, so a dash at the very start is kept.
        if ((i = handsTableName.indexOf("-")) > 0) {
            // parse to remove the hand count "-XXXX"
            handsTableName = handsTableName.substring(0, i);
        }

        String wt1, wt2, wt3;
        // All three candidates start as the full title, so any step that does not apply leaves the
        // full title in place.
        wt1 = wt2 = wt3 = windowTableName;

        if ((i = windowTableName.indexOf("(")) >= 0) {
            // parse the part in paranthesis to match with the HH info format
            windowTableName = windowTableName.substring(i + 1).replace(")","").trim();

            wt1 = windowTableName.contains("(#")
                    ? windowTableName.substring(0, windowTableName.indexOf("(#"))
                    : windowTableName;
        }

        // Runs on the title as narrowed above, or on the full title when it has no parenthesis.
        if ((i = windowTableName.indexOf("-")) >= 0) {
            wt2 = windowTableName.substring(0, i).trim();
        }

        if (wt1.contains("(")) {
            wt3 = wt1.substring(wt1.indexOf("(") + 1);
        }

        return (handsTableName.equalsIgnoreCase(windowTableName) ||
                handsTableName.equalsIgnoreCase(wt1) ||
                wt2.equalsIgnoreCase(handsTableName) ||
                wt3.equalsIgnoreCase(handsTableName));
    }

    /**
     * Applies a position file to the first HUD whose stripped parsed window name matches the
     * file's table number. Because the loop stops at that match, only windows visited before it
     * are recorded as unmatched.
     */
    @Subscribe
    public void handlePositionInfo(PositionInfo positionInfo) {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        Map<String, WindowId> nonMatchedWindowsMap = new HashMap<>();


        for (Map.Entry<WindowId, TableHud> entry : windowIdToTableHudMap.entrySet()) {
            String windowName = entry.getKey().getOriginalName();
            nonMatchedWindowsMap.put(windowName, entry.getKey());

            final TableHud tableHud = entry.getValue();
            String windowTitleName = entry.getKey().getParsedName();
            String pcpTableNumber = positionInfo.getPcpTableNumber();
            windowTitleName = stripOutIds(windowTitleName);
            pcpTableNumber = stripOutIds(pcpTableNumber);

            // Exact equality first; otherwise a longer file name that contains the window name and
            // has no "#" is accepted. Window "Nice" matches "Nice 2" but not "Nice #2".
            boolean keysMatch = windowTitleName.equals(pcpTableNumber);
            if (! keysMatch) {
                // also accept a longer position-file name that contains the window name
                keysMatch = (pcpTableNumber.length() > windowTitleName.length() &&
                        pcpTableNumber.contains(windowTitleName) &&
                        !pcpTableNumber.contains("#"));
            }

            if (keysMatch) {
                nonMatchedWindowsMap.remove(windowName);
                notMatchedWindowsMap.remove(windowName);
                // The position file is applied on the Swing thread; the mapping cleanup above
                // happens at once.
                javax.swing.SwingUtilities.invokeLater(() -> tableHud.applyPositionFile(positionInfo));
                break;
            }


        }

        if (!nonMatchedWindowsMap.isEmpty()) {
            for (String windowName : nonMatchedWindowsMap.keySet()) {
                if (!notMatchedWindowsMap.containsKey(windowName)) {
                    Log.warning("New currently (based on position file) non-matched HUD table windows: " + windowName + ", parsed name: " + nonMatchedWindowsMap.get(windowName).getParsedName());
                    notMatchedWindowsMap.put(windowName, nonMatchedWindowsMap.get(windowName));
                }
            }
        }
    }


    private String stripOutIds(String parsedName) {
        return TableKey.stripTournamentPrefix(parsedName);
    }


    /**
     * Mucked cards are shown only when the preference is on, the hand reached showdown and it is
     * not a fast-fold hand.
     */
    private void showMuckedCards(TableHud tableHud, HandSummary handSummary) {
        if (Preferences.getBoolean(SHOW_MUCKED_CARDS_ON_HUD) && handSummary.getHand().wentToShowdown() && !handSummary.getHand().isFastFold()) {
            tableHud.updateFromHandSummary(handSummary);
        }
    }

    /**
     * Order matters: current windows get a fresh timestamp first, so only windows unseen for over
     * two minutes are disposed. The disposal task is queued before the refresh tasks, so the Swing
     * thread runs it first.
     */
    @Override
    public void refresh(WindowSetMessage windowSet) {
        ImmutableList<PokerRoomWindow> visibleWindows = windowSet.getVisibleWindows();
        ImmutableList<PokerRoomWindow> notVisibleWindows = windowSet.getNonVisibleWindows();

        updateLastSeenMap(visibleWindows, notVisibleWindows);
        final Set<WindowId> windowsToDispose = findWindowsReadyForDisposal();

        SwingUtilities.invokeLater(() -> disposeTables(windowsToDispose));

        boolean hudEnabled = Preferences.getBoolean(HUD_ENABLED);
        for (PokerRoomWindow refreshWindow : visibleWindows) {
            // Visible windows follow the preference; non-visible ones are refreshed with false,
            // which also creates a hidden HUD for a window not seen before.
            javax.swing.SwingUtilities.invokeLater(() -> refreshWindow(refreshWindow, hudEnabled));
        }

        for (PokerRoomWindow refreshWindow : notVisibleWindows) {
            javax.swing.SwingUtilities.invokeLater(() -> refreshWindow(refreshWindow, false));
        }

        // Windows seen before but absent from this snapshot are hidden now and disposed once the
        // two-minute limit passes.
        hideMissingWindows(findMissingWindows(visibleWindows, notVisibleWindows));

        if (SystemUtils.IS_OS_WINDOWS) {
            // Duplicate clients are closed only on Windows.
            WindowsHelper.closeDuplicateClients();
        }
    }

    private void hideMissingWindows(Set<WindowId> missingWindows) {
        for (WindowId windowId : missingWindows) {
            TableHud tableHud = windowIdToTableHudMap.get(windowId);
            if (tableHud != null) {
                javax.swing.SwingUtilities.invokeLater(() -> tableHud.setHudVisible(false));
            }
        }
    }

    @NotNull
    private Set<WindowId> findMissingWindows(ImmutableList<PokerRoomWindow> visibleWindows, ImmutableList<PokerRoomWindow> notVisibleWindows) {
        // Starts from every window ever stamped and removes those in this snapshot, visible or
        // not.
        Set<WindowId> missingWindowIds = new HashSet<>(windowLastSeenMap.keySet());
        for (PokerRoomWindow visibleWindow : visibleWindows) {
            missingWindowIds.remove(visibleWindow.getWindowKey());
        }
        for (PokerRoomWindow notVisibleWindow : notVisibleWindows) {
            missingWindowIds.remove(notVisibleWindow.getWindowKey());
        }
        return missingWindowIds;
    }

    @NotNull
    private Set<WindowId> findWindowsReadyForDisposal() {
        LocalDateTime now = LocalDateTime.now();
        Set<WindowId> windowsToDispose = new HashSet<>();
        for (Map.Entry<WindowId, LocalDateTime> entry : windowLastSeenMap.entrySet()) {
            // The comparison is strict: a window last seen 121 seconds ago is disposed, one seen
            // exactly 120 seconds ago is not.
            if (entry.getValue().plusMinutes(2).isBefore(now)) {
                windowsToDispose.add(entry.getKey());
            }
        }
        return windowsToDispose;
    }

    /**
     * Visible and non-visible windows are stamped alike, so a hidden table is not disposed while
     * it is still reported.
     */
    private void updateLastSeenMap(ImmutableList<PokerRoomWindow> visibleWindows, ImmutableList<PokerRoomWindow> notVisibleWindows) {
        for (PokerRoomWindow window : visibleWindows) {
            windowLastSeenMap.put(window.getWindowKey(), LocalDateTime.now());
        }
        for (PokerRoomWindow window : notVisibleWindows) {
            windowLastSeenMap.put(window.getWindowKey(), LocalDateTime.now());
        }
    }

    /**
     * Returns null when no hand has been stored for the key.
     */
    public Hand getMostRecentHand(TableKey tableKey) {
        return mostRecentHandMap.get(tableKey);
    }

    /**
     * Player icons are refused for PokerStars and Full Tilt and allowed for every other network.
     */
    public static boolean isHudPlayerIconAllowed(PokerNetwork pokerNetwork) {
        return !pokerNetwork.equals(PokerNetwork.POKER_STARS) &&
                !pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER);
    }

    /**
     * No-op while the HUD is disabled; only the first HUD with a matching key rotates.
     */
    public void rotateRight(TableKey tableKey) {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        for (TableHud tableHud : windowIdToTableHudMap.values()) {
            if (tableHud.getActiveTableKey() == tableKey) {
                SwingUtilities.invokeLater(tableHud::rotateSeatsForward);
                return;
            }
        }
    }

    /**
     * Same lookup as rotateRight, rotating seats the other way.
     */
    public void rotateLeft(TableKey tableKey) {
        if (!Preferences.getBoolean(HUD_ENABLED)) {
            return;
        }

        for (TableHud tableHud : windowIdToTableHudMap.values()) {
            if (tableHud.getActiveTableKey() == tableKey) {
                SwingUtilities.invokeLater(tableHud::rotateSeatsBackward);
                return;
            }
        }
    }

}
