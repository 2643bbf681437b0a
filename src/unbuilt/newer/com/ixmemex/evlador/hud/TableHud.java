/*
 * Drives the heads-up display for one poker table window: a control frame, a community-cards
 * window and one PlayerFrame per seat, placed at screen points derived from the table's bounds and
 * a per-network seat layout. Seat data arrives as TableHudSummaries built by a database task,
 * which is awaited on a shared background thread and then applied on the EDT through
 * setTableState, which re-rotates seats and schedules per-seat refreshes. Input comes either from
 * parsed hands (setCurrentHand, applyHandSummary) or from a position file (applyPositionFile), and
 * refreshHud picks the matching path. Most mutators insist on the EDT, and placeholder instances
 * ignore nearly every call.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.RecentTableActivityCache;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.PlayerStatsEvent;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.Offset;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.positionfile.PositionFile;
import com.ixmemex.evlador.positionfile.PositionFileSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerQuerySuccessResponse;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.GenericAccess;
import com.ixmemex.evlador.sharkscope.SyncAccessGate;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.titleparser.TitleParserRegistry;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.NumberUtils2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements HudVisibility so each PlayerFrame can query and toggle per-player lookup flags, which
 * are kept in name-keyed maps on this object.
 */
public class TableHud implements HudVisibility {

    /**
     * Static, so it is shared by every table HUD in the process; keyed by room, table name and
     * seat count, it lets the missing-layout dialog appear once per key.
     */
    private static final Map<String, Boolean> seatWarningShown = new ConcurrentHashMap<>();
    /**
     * One thread shared by all tables, so result waits from every HUD run one at a time in
     * submission order, and a slow database task delays the others.
     */
    private static final ExecutorService hudExecutor = Executors.newSingleThreadExecutor(r ->
            new Thread(r, "HUD Update Thread")
    );

    /**
     * Keyed by the cleaned table key, so HUD instances created again for the same table reuse the
     * same RecentHands updater and its accumulated summaries.
     */
    private static final ConcurrentHashMap<TableKey, RecentHands> summaryCaches = new ConcurrentHashMap<>();

    /**
     * How long revealed hole cards and board cards stay on screen before the one-shot timer in
     * applyHandSummary clears them.
     */
    public static final int HIGHLIGHT_DURATION_MS = 5500;

    /**
     * Keys are the physical seat numbers 1 to maxPlayers; each frame's displayed seat number is
     * the rotated one. A plain HashMap, so it is touched only from the EDT, including the per-seat
     * tasks queued by refreshSeats.
     */
    private final Map<Integer, PlayerFrame> seatPanels = new HashMap<>();
    @NotNull
    private final PokerRoomInfo tableSource;
    @NotNull
    private final TableKey tableKey;
    private final HudControlFrame hudView;
    private final CommunityCardsWindow boardPanel = new CommunityCardsWindow();
    private final String windowTitle;
    private final TableType tableType;
    @NotNull
    private TableHudSummaries tableState = new TableHudSummaries();
    private boolean hudVisible = false;
    private boolean heroHidden = false;
    private Rectangle bounds;
    private long timestamp = 0;
    /**
     * A disabled state forces every panel hidden in setHudVisible and refreshSeats; NO_DATA also
     * blocks manual seat rotation.
     */
    private HUDState state = HUDState.NO_DATA;
    /**
     * Hero seat from the latest hand or position file; the default 0 makes rotateSeat use its
     * no-hero branch, shifting every seat down by one.
     */
    private int heroSeat;
    @NotNull
    private PreferredSeat seatRotation = PreferredSeat.NONE;
    private Hand currentHand;
    /**
     * When set, getEffectiveTableKey returns this key instead of the window's own key for naming
     * panels and choosing the network.
     */
    private TableKey overriddenTableKey;
    /**
     * Guards sendStatsQuery so the filter on the control frame is chosen only once per HUD, from
     * the first table size and game type seen.
     */
    private boolean statsQuerySent = false;
    /**
     * Once true it stays true here; hands then no longer change seat, size or name, and refreshHud
     * builds summaries from the stored position file.
     */
    private boolean fromPositionFile = false;
    private PositionFile positionFile;
    private boolean fastFold = false;
    private ChipType chipType;
    private volatile GameType gameType;
    private String tableName;
    private TableSize tableSize = TableSize.UNKNOWN;
    /**
     * Null for placeholder HUDs; otherwise the shared instance taken from summaryCaches.
     */
    private final RecentHands summaryUpdater;
    private volatile boolean sharkScopeAllEnabled = false;
    /**
     * Player names with lookups switched on one by one; the same map instance is handed to each
     * HudSummaryBuilder.
     */
    private final Map<String, Boolean> sharkScopePlayers = new ConcurrentHashMap<>();
    /**
     * Filled in applyPlayerUpdate when stats arrive for a player shown in a frame; nothing here
     * removes entries.
     */
    private final Map<String, Boolean> sharkScopeNotified = new ConcurrentHashMap<>();
    /**
     * True only for the four-argument constructor; such instances have no frames or control frame,
     * so most methods return at once.
     */
    private boolean placeholder = false;
    /**
     * Set when the hero sits beyond the declared size at a tournament; from then on hands and
     * position files cannot shrink the table below ten seats.
     */
    private boolean tenPlayerFixed = false;
    private volatile boolean rotating = false;
    /**
     * Net manual rotation steps; when nonzero, setTableState shifts incoming seat keys so the
     * manual rotation survives new data.
     */
    private volatile int rotationOffset = 0;
    /**
     * Time of the first setHudVisible call while the network is disabled; the control frame stays
     * visible for 20 seconds after it.
     */
    private volatile long noDataSince = 0;

    private TableHud(@NotNull final String windowTitle,
                     @NotNull final PokerRoomInfo roomInfo,
                     @NotNull final TableKey tableKey,
                     @NotNull final TableType tableType) {

        WindowHelper.checkEventDispatchThread();
        Log.info("Creating dummy empty HUD for table where network=" + roomInfo.getNetwork().toString() + ", room='" + roomInfo.getDisplayName() + "', tableName='" + tableKey.getTableName() + "', windowTitle='" + windowTitle + "'");
        this.windowTitle = windowTitle;
        this.tableType = tableType;
        this.tableSource = roomInfo;
        this.tableKey = tableKey;
        // A 1x1 rectangle keeps bounds non-null so getBounds and setBounds can compare against it.
        this.bounds = new Rectangle(0, 0, 1, 1);
        this.summaryUpdater = null;
        placeholder = true;
        hudView = null;
    }

    /**
     * Builds a working HUD; must run on the EDT, since it creates Swing frames and sets status
     * text.
     */
    private TableHud(@NotNull final String windowTitle,
                     @NotNull final PokerRoomInfo tableSource,
                     @NotNull final TableKey tableKey,
                     @NotNull final Rectangle bounds,
                     @NotNull final TableType tableType) {

        WindowHelper.checkEventDispatchThread();
        PokerNetwork network = tableSource.getNetwork();
        Log.info("Creating HUD for table where network=" + network.toString() + ", room='" + tableSource.getDisplayName() + "', tableName='" + tableKey.getTableName() + "', windowTitle='" + windowTitle + "', bounds='" + bounds + "'");
        this.windowTitle = windowTitle;
        this.tableType = tableType;
        this.tableSource = tableSource;
        this.tableKey = tableKey;
        this.bounds = bounds;

        // Summary caching uses the cleaned key while the HUD itself keeps the raw key, so windows
        // whose names clean to the same value share one updater.
        TableKey cleanedKey = tableKey.withCleanedName();
        // computeIfAbsent on a ConcurrentHashMap creates at most one RecentHands per cleaned key,
        // even when two HUDs are built at the same moment.
        this.summaryUpdater = summaryCaches.computeIfAbsent(cleanedKey, k -> new RecentHands(new HandSummaryUpdater()));

        // Created after summaryUpdater because the frame receives it; the frame also gets this HUD
        // as its owner.
        this.hudView = new HudControlFrame(this, tableKey, tableType, summaryUpdater);

        // Checked first, so the cash-game check below can still overwrite this state with its own
        // disabled state.
        if (isUnsupportedGameType(windowTitle, network)) {
            state = HUDState.DISABLED_UNSUPPORTED_GAME_TYPE;
        }

        // For that network, a room whose display name matches exactly (case ignored) and whose
        // title the parser does not see as a tournament is disabled.
        if (network == PokerNetwork.PARTY_POKER) {
            String room = tableSource.getDisplayName();
            if (room != null && room.equalsIgnoreCase("PartyPoker")) {
                if (!TitleParserRegistry.getParser(network).isTournamentTitle(windowTitle)) {
                    state = HUDState.DISABLED_PARTYPOKER_CASH_GAMES;
                }
            }
        }

        // Shows the message of whichever state won above; for NO_DATA it is the default text,
        // which loadTableSummaries may replace at once.
        setStatusText(state.getMessage());

        // Only a HUD that is not disabled looks for a waiting message; placeholder is always false
        // in this constructor.
        if (!placeholder && state == HUDState.NO_DATA) {
            loadTableSummaries();
        }

        hudView.updateLocation();
        // Registration comes last, so onPlayerUpdate events reach only a fully built HUD.
        AppEventBus.getInstance().register(this);
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Plain case-sensitive substring tests on the window title, applied to one network only; any
     * other network always returns false.
     */
    private boolean isUnsupportedGameType(@NotNull String windowTitle, PokerNetwork pokerNetwork) {
        if (!pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return false;
        }
        if (windowTitle.contains("5-Card Draw")) {
            return true;
        }
        if (windowTitle.contains("- Limit Badugi")) {
            return true;
        }
        if (windowTitle.contains("Triple Draw 2-7")) {
            return true;
        }
        if (windowTitle.contains("- Limit Razz")) {
            return true;
        }
        if (windowTitle.contains("Limit Stud")) {
            return true;
        }
        return false;
    }

    @NotNull
    public static TableHud forTable(final PokerRoomWindow pokerRoomWindow, boolean placeholder) {
        final String windowTitle = pokerRoomWindow.getWindowTitle();
        if (!placeholder) {
            return new TableHud(windowTitle, pokerRoomWindow.getPokerRoomInfo(), pokerRoomWindow.getTableKey(), pokerRoomWindow.getBounds(), pokerRoomWindow.getTableType());
        } else {
            return new TableHud(windowTitle, pokerRoomWindow.getPokerRoomInfo(), pokerRoomWindow.getTableKey(), pokerRoomWindow.getTableType());
        }
    }

    /**
     * Linear scan that skips null entries and entries with no seated player, returning the first
     * summary whose seated player equals the given one, or null.
     */
    private static PlayerHudSummary findSeatForPlayer(final Player player, final TableHudSummaries tableData) {
        for (PlayerHudSummary candidate : tableData.getSummaryList()) {
            if (candidate == null) {
                continue;
            }
            if (candidate.getSeatedPlayer() == null) {
                continue;
            }
            if (!candidate.getSeatedPlayer().equals(player)) {
                continue;
            }
            return candidate;
        }
        return null;
    }

    /**
     * Merges fresh lookup stats into the model without touching other seats, then lets
     * setTableState do rotation realignment and the seat refresh. Must run on the EDT.
     */
    private void applyPlayerUpdate(final Player player, final SharkScopePlayerInfo playerInfo) {
        WindowHelper.checkEventDispatchThread();
        // find the table summary with the player, if it exists, otherwise return
        final PlayerHudSummary oldSummary = findSeatForPlayer(player, tableState);
        // A player who has left the table, or was never seated here, is ignored.
        if (oldSummary == null) {
            return;
        }
        // first apply the updated stats to the player summary model
        final PlayerHudSummary updatedSummary = oldSummary.withPlayerInfo(playerInfo);

        final Map<Integer, PlayerHudSummary> oldPlayerSummaries = tableState.getPlayerSummaries();
        final Map<Integer, PlayerHudSummary> tableSummaries = tableState.getTableSummaries();
        // A sorted map keeps seat keys in ascending order, and ImmutableMap.copyOf keeps that
        // order for later iteration.
        final SortedMap<Integer, PlayerHudSummary> newPlayerSummaries = Maps.newTreeMap();
        for (Map.Entry<Integer, PlayerHudSummary> entry : oldPlayerSummaries.entrySet()) {
            final int seat = entry.getKey();
            final PlayerHudSummary oldPlayerSummary = entry.getValue();
            if (oldPlayerSummary != null && oldPlayerSummary.getSeatedPlayer().equals(player)) {
                newPlayerSummaries.put(seat, updatedSummary);
            } else {
                newPlayerSummaries.put(seat, oldPlayerSummary);
            }
        }
        final ImmutableMap<Integer, PlayerHudSummary> newSeatSummariesImmutable = ImmutableMap.copyOf(newPlayerSummaries);
        // The network and aggregate table summaries are carried over unchanged; only the per-seat
        // player map is replaced.
        setTableState(new TableHudSummaries(tableState.getNetwork(), newSeatSummariesImmutable, tableSummaries));

        // find the UI widget (PlayerFrame), if it exists, for the player, mark the player as notified and refresh it
        for (PlayerFrame playerFrame : seatPanels.values()) {
            final PlayerHudSummary seatedPlayer = playerFrame.getPlayerSummary();
            if (seatedPlayer == null) {
                continue;
            }
            if (seatedPlayer.getSeatedPlayer() == null) {
                continue;
            }
            if (!seatedPlayer.getSeatedPlayer().equals(player)) {
                continue;
            }
            // The notified flag is set only when a frame actually shows the player, so
            // isSharkScopeNotified stays false for players with no frame.
            sharkScopeNotified.put(player.getName(), true);
            playerFrame.refresh();
        }
    }

    /**
     * Returns the room's layout for this size, or null when it is NONE, after logging and
     * scheduling a one-time warning plus a PREFERRED_SEAT_NOT_SET state.
     */
    private PreferredSeat resolveSeatRotation(final TableSize tableSize, final PokerRoomInfo tableSource) {
        PreferredSeat rotation = tableSource.getLayout(tableSize);
        if (!rotation.equals(PreferredSeat.NONE)) {
            return rotation;
        }
        final String roomName = tableSource.getNetwork() != null ? tableSource.getNetwork().getText() : "N/A";
        final String tableName = tableKey.getTableName();
        Log.warning("HUD for table: '" + tableName + "' not updating because preferred seat not found for " + roomName + " where table size = " + tableSize);
        // Deferred to a later EDT event, so the caller gets its null at once and stops building
        // panels before the dialog and state change run.
        SwingUtilities.invokeLater(() -> {
            // The key includes the seat count, so the same table warns again if its size changes
            // to another one without a layout.
            String warningKey = roomName + "/" + tableName + "/" + tableSize.maxPlayers();
            if (!seatWarningShown.containsKey(warningKey)) {
                final String hudPreferredSeatNotSet = Translations.translate("hud.preferred.seat.not.set", tableName, roomName, tableSize.maxPlayers());
                MessageDialogs.showError(Launcher.getInstance().getMainFrame(), hudPreferredSeatNotSet, "", Translations.translate("button.close"));
                seatWarningShown.put(warningKey, true);
            }
            setState(HUDState.PREFERRED_SEAT_NOT_SET);
            setStatusText(HUDState.PREFERRED_SEAT_NOT_SET.getMessage());
        });
        return null;
    }

    /**
     * Converts a fractional seat offset to screen coordinates. Example: bounds at (100, 50) sized
     * 800x623 give a 800x600 view; offset (0.5, 0.25) yields x = 100 + 400 = 500 and y = 50 + 150
     * + 23 = 223.
     */
    private Point relativeToAbsolutePoint(final Offset offset) {
        // location of this table's main HUD window
        Point tableWindowPoint = this.bounds.getLocation();
        Dimension tableWindowDimension = this.bounds.getSize();
        Dimension viewSize = new Dimension(tableWindowDimension.width, tableWindowDimension.height - 23);

        // offsets are fractions of the table area below the 23 pixel title bar
        int x0 = (int) Math.round(tableWindowPoint.getX() + (viewSize.getWidth()) * offset.getX());
        int y0 = (int) Math.round(tableWindowPoint.getY() + (viewSize.getHeight()) * offset.getY());

        // the returned point is in screen coordinates
        return new Point(x0, y0 + 23);
    }

    /**
     * Applies visibility to every seat frame, the control frame and the board window; must run on
     * the EDT and does nothing for placeholders.
     */
    public void setHudVisible(boolean visible) {
        WindowHelper.checkEventDispatchThread();

        if (placeholder) {
            return;
        }

        // A disabled state forces the hidden path, so hudVisible is stored as false too.
        if (state != null && state.isDisabled()) {
            visible = false;
        }

        hudVisible = visible;

        boolean retainedBriefly = false;
        // On an enabled network, seats follow the request unless the hero chose to hide them.
        if (HudDisabledSites.isEnabled(tableSource.getNetwork())) {
            for (PlayerFrame seatPanel : seatPanels.values()) {
                seatPanel.setPanelVisible(visible && !heroHidden);
            }
        } else {
            // On a disabled network, seats are always hidden, but the control frame stays up while
            // less than 20 seconds have passed since the first such call. Example: first call at
            // 1000 ms, another at 15000 ms shows it; one at 22000 ms does not unless visible is
            // true.
            if (noDataSince == 0) {
                noDataSince = new Date().getTime();
            }
            for (PlayerFrame seatPanel : seatPanels.values()) {
                seatPanel.setPanelVisible(false);
            }
            retainedBriefly = new Date().getTime() - noDataSince < 20000L;
        }

        hudView.setFrameVisible(visible || retainedBriefly);

        // Board cards are cleared only on hiding; showing again waits for the next hand summary to
        // draw them.
        if (!visible) {
            boardPanel.hideCards();
        }
    }

    public boolean isHeroHidden() {
        WindowHelper.checkEventDispatchThread();
        return heroHidden;
    }

    /**
     * Re-applies the stored visibility so the new flag takes effect on the seat frames straight
     * away.
     */
    public void setHeroHidden(boolean heroHidden) {
        WindowHelper.checkEventDispatchThread();
        this.heroHidden = heroHidden;
        setHudVisible(hudVisible);
    }

    /**
     * Null for placeholders, which have no control frame.
     */
    public String getStatusText() {
        if (hudView != null) {
            return hudView.getStatusText();
        }
        return null;
    }

    /**
     * Re-places the control frame after the text changes; ignored for placeholders.
     */
    public void setStatusText(String statusText) {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return;
        }
        hudView.setStatusText(statusText);
        hudView.updateLocation();
    }

    /**
     * Moves every summary one seat up, wrapping the last seat to seat 1; on 6-max seat 6 goes to
     * 1. Does nothing on a disabled network or with no data.
     */
    public void rotateSeatsForward() {
        if (!HudDisabledSites.isEnabled(tableSource.getNetwork())) {
            return;
        }
        if (state == null || HUDState.NO_DATA == state) {
            return;
        }
        if (tableState == null) {
            return;
        }

        rotating = true;
        final Map<Integer, PlayerHudSummary> oldSummaries = tableState.getPlayerSummaries();
        final int tableSize = this.tableSize.maxPlayers();
        final int heroSeatNumber = this.heroSeat;
        getScaleFactor();
        final Map<Integer, PlayerHudSummary> newSummaries = new HashMap<>();
        for (int seat = 1; seat <= tableSize; seat++) {
            final PlayerHudSummary oldSummary = oldSummaries.get(seat);
            newSummaries.put(seat + 1 <= tableSize ? seat + 1 : 1, oldSummary);
        }
        // Keeps the hero's displayed seat inside 1 to size. Example: hero in seat 4 on 6-max;
        // offsets 1 and 2 are kept, a third step makes 4 + 3 = 7 exceed 6, so the offset becomes
        // -3 and 4 - 3 = 1.
        rotationOffset++;
        if (this.heroSeat + rotationOffset > tableSize) {
            rotationOffset = -(this.heroSeat - 1);
        }

        // The map is swapped inside the current state object rather than through setTableState, so
        // no seat refresh or realignment runs here.
        tableState.setPlayerSummaries(newSummaries);
    }

    /**
     * Mirror of rotateSeatsForward: each summary moves one seat down and seat 1 wraps to the top
     * seat.
     */
    public void rotateSeatsBackward() {
        if (!HudDisabledSites.isEnabled(tableSource.getNetwork())) {
            return;
        }
        if (state == null || HUDState.NO_DATA == state) {
            return;
        }
        if (tableState == null) {
            return;
        }

        rotating = true;
        final Map<Integer, PlayerHudSummary> oldSummaries = tableState.getPlayerSummaries();
        final int tableSize = this.tableSize.maxPlayers();
        final int heroSeatNumber = this.heroSeat;
        getScaleFactor();
        final Map<Integer, PlayerHudSummary> newSummaries = new HashMap<>();
        for (int seat = tableSize; seat >= 1; seat--) {
            final PlayerHudSummary oldSummary = oldSummaries.get(seat);
            newSummaries.put(seat - 1 >= 1 ? seat - 1 : tableSize, oldSummary);
        }
        // Example: hero in seat 2 on 6-max; offset -1 gives seat 1, a further step gives 0, below
        // 1, so the offset becomes 6 - 2 = 4 and the hero lands on 6.
        rotationOffset--;
        if (this.heroSeat + rotationOffset < 1) {
            rotationOffset = tableSize - this.heroSeat;
        }
        tableState.setPlayerSummaries(newSummaries);
    }

    /**
     * Lays out and fills every seat frame from tableState; must run on the EDT and does nothing
     * for placeholders.
     */
    private void refreshSeats() {
        WindowHelper.checkEventDispatchThread();

        if (placeholder) {
            return;
        }

        final float scaleFactor = getScaleFactor();

        boardPanel.setScale(scaleFactor);

        // Runs before the size check, because it can change state and status text, and the
        // disabled check below reads that state.
        refreshStatus();

        // No frames exist until a size is known, so there is nothing to position yet.
        if (tableSize == TableSize.UNKNOWN) {
            return;
        }

        if (state.isDisabled()) {
            for (PlayerFrame playerFrame : seatPanels.values()) {
                playerFrame.setPanelVisible(false);
            }
            return;
        }

        // Maps, hero seat and network visibility are read now; seatPanels is read later inside
        // each task, so frames rebuilt in between are the ones updated.
        final Map<Integer, PlayerHudSummary> seatedPlayers = tableState.getPlayerSummaries();
        final Map<Integer, PlayerHudSummary> seatedPlayersAll = tableState.getTableSummaries();
        final int maxPlayers = tableSize.maxPlayers();
        final int heroSeatNumber = this.heroSeat;
        final boolean visible = HudDisabledSites.isEnabled(tableSource.getNetwork());
        for (int seat = 1; seat <= maxPlayers; seat++) {
            final int seatFinalNumber = seat;
            // Each seat is queued as its own EDT task after the current event, so a failure in one
            // seat is logged and the others still update.
            SwingUtilities.invokeLater(() -> {
                try {
                    final PlayerHudSummary preData = seatedPlayers.get(seatFinalNumber);
                    final PlayerHudSummary postData = seatedPlayersAll != null ? seatedPlayersAll.get(seatFinalNumber) : null;
                    final PlayerFrame seatPanel = seatPanels.get(seatFinalNumber);
                    if (seatPanel == null) {
                        return;
                    }
                    // Physical seat to displayed seat, e.g. with the hero in 3 a layout may show
                    // seat 3 at the preferred spot; the check stops a bad layout from reaching
                    // seatPointFor.
                    final int rotatedSeat = rotateSeat(seatFinalNumber, heroSeatNumber, maxPlayers);
                    Preconditions.checkState(rotatedSeat > 0 && rotatedSeat <= maxPlayers, "seat number " + seatFinalNumber + " on table size " + maxPlayers + " was incorrectly rotated to " + rotatedSeat + " where heroSeatNumber=" + heroSeatNumber + " and network=" + tableSource.getNetwork());
                    final Point seatPoint = seatPointFor(rotatedSeat, maxPlayers);
                    seatPanel.setSummaries(preData, postData);
                    seatPanel.setSeatNumber(rotatedSeat);
                    // Divides by the panel's display scale so frames on scaled screens are not
                    // scaled twice.
                    seatPanel.setScale(scaleFactor / (float) DisplayScaling.scaleX(seatPanel.getPanel()));
                    // The seat point is in screen coordinates, so it is unscaled for the panel's
                    // display before moving.
                    seatPanel.moveTo(DisplayScaling.unscalePoint(seatPanel.getPanel(), seatPoint, false));


                    if (visible) {
                        seatPanel.setPanelVisible(hudVisible && !heroHidden);
                    } else {
                        seatPanel.setPanelVisible(false);
                    }

                } catch (final Exception e) {
                    Log.error("Error in tableHUD.update()", e);
                }
            });
        }
    }

    /**
     * The layout offset is looked up with the field tableSize; the parameter only bounds the
     * argument check.
     */
    private Point seatPointFor(int seatNumber, int tableSize) {
        Preconditions.checkArgument(seatNumber > 0 && seatNumber <= tableSize);
        final PokerNetwork network = tableSource.getNetwork();
        return relativeToAbsolutePoint(HudLayout.getSeatOffset(network, HudThemeResolver.themeFor(network), this.tableSize, seatNumber));
    }

    /**
     * Maps a physical seat to the displayed seat. ANY and NONE layouts leave seats as they are;
     * with no hero the seats shift down one, so seat 1 becomes tableSize and seat 3 becomes 2.
     */
    private int rotateSeat(int seatNumber, int heroSeatNumber, int tableSize) {
        WindowHelper.checkEventDispatchThread();
        if (this.seatRotation.equals(PreferredSeat.ANY)) {
            return seatNumber;
        }
        if (this.seatRotation.equals(PreferredSeat.NONE)) {
            return seatNumber;
        }
        if (heroSeatNumber < 1) {
            return seatNumber == 1 ? tableSize : seatNumber - 1;
        }
        // A hero seat beyond the size is an error at cash tables; at tournaments the table is
        // treated as ten-handed and pinned there.
        if (heroSeatNumber > tableSize) {
            if (this.tableType != TableType.TOURNAMENTS) {
                final String tableName = this.tableSource.getDisplayName();
                final String pokerClientTableName = getEffectiveTableKey().getTableName();
                throw new IllegalStateException("Hero seat number must be between 1 and " + tableSize + " but is " + heroSeatNumber + ". Poker room: " + tableName + ", table name=" + pokerClientTableName);
            }
            // Switches to ten seats and pins that size so later hands cannot shrink it back.
            tableSize = 10;
            setTableSize(TableSize.TEN_PLAYERS);
            tenPlayerFixed = true;
            Log.info("Table size fixed to 10, possibly final table in " + tableName);
        }
        return this.seatRotation.computeRelativeSeat(seatNumber, heroSeatNumber, tableSize);
    }

    /**
     * Re-places the control frame and recomputes state and status text; placeholders are skipped.
     */
    private void refreshStatus() {
        if (placeholder) {
            return;
        }
        hudView.updateLocation();
        updateDisplayState();
    }

    /**
     * Reads the colour from preferences as JSON on every call, then repaints the control frame,
     * every seat panel and the seat layout.
     */
    public void applyBackgroundColor() {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return;
        }
        final JSONObject json = new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR));
        final Color bg = NightViewColors.colorFromJson(json);
        hudView.setBackgroundColor(bg);
        for (PlayerFrame seat : seatPanels.values()) {
            // Seat panels get the colour through transparentIfDark rather than directly.
            seat.getPanel().setBackground(HudColors.transparentIfDark(bg));
            seat.refresh();
        }
        refreshSeats();
    }

    /**
     * Rebuilds all seat frames when the size changes; an unchanged size returns at once, so frames
     * are not rebuilt on every hand.
     */
    private void setTableSize(TableSize tableSize) {
        if (this.tableSize == tableSize) {
            return;
        }

        // The size is stored before the layout lookup, so after a failed lookup a later call with
        // the same size returns early and no frames are built.
        this.tableSize = tableSize;

        final PreferredSeat rotation = resolveSeatRotation(tableSize, tableSource);
        if (rotation == null) {
            return;
        }

        setRotation(rotation);
        // Ten-player is excluded from this test, so the recursive call below cannot loop.
        if (tableType == TableType.TOURNAMENTS && tableSize != TableSize.TEN_PLAYERS && tableSize.maxPlayers() > 0 && heroSeat > tableSize.maxPlayers()
                && !rotation.equals(PreferredSeat.ANY) && !rotation.equals(PreferredSeat.NONE)) {
            // hero sits beyond the declared size, possibly a final table: build ten seats instead
            tenPlayerFixed = true;
            setTableSize(TableSize.TEN_PLAYERS);
            return;
        }
        // Old frames are hidden and closed before the new ones are made, so none stay on screen.
        for (PlayerFrame playerPanel : seatPanels.values()) {
            playerPanel.setPanelVisible(false);
            playerPanel.close();
        }

        // Built in a local map and swapped in at the end, so the field never holds a partial set.
        final Map<Integer, PlayerFrame> seatPanels = new HashMap<>();
        final PokerNetwork network = getEffectiveTableKey().getNetwork();
        // Demo mode for frames is on for one network constant only.
        final boolean hudDemo = network == PokerNetwork._888_POKER;
        for (int seatNumber = 1; seatNumber <= tableSize.maxPlayers(); seatNumber++) {
            PlayerFrame playerPanel = new PlayerFrame(seatNumber, tableSize, gameType, tableType == TableType.TOURNAMENTS, this.getEffectiveTableKey().getTableName(), this, hudDemo);
            // A manual drag moves the frame and saves its position for that seat, network, size
            // and the table bounds at the moment of the drag.
            playerPanel.setMoveListener(point -> {
                playerPanel.moveTo(point);
                HudLayout.saveWindowPosition(playerPanel.getPanel(), playerPanel.getSeatNumber(), network, getTableSize2(), getBounds());
            });
            // The rotation uses heroSeat as it stands now; callers that change the hero seat set
            // it before the size.
            final int translatedSeatNumber = rotateSeat(seatNumber, heroSeat, tableSize.maxPlayers());
            final Point seatPoint = seatPointFor(translatedSeatNumber, tableSize.maxPlayers());
            playerPanel.setTimestamp(timestamp);
            playerPanel.setSeatNumber(translatedSeatNumber);
            playerPanel.moveTo(seatPoint);
            seatPanels.put(seatNumber, playerPanel);
        }

        this.seatPanels.clear();
        this.seatPanels.putAll(seatPanels);
    }

    /**
     * Passes the timestamp to the control frame, board window and each seat frame; new frames
     * built later also get it in setTableSize.
     */
    public void setTimestamp(long timestamp) {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return;
        }
        this.timestamp = timestamp;
        hudView.setTimestamp(timestamp);
        boardPanel.setTimestamp(timestamp);
        for (PlayerFrame playerPanel : seatPanels.values()) {
            playerPanel.setTimestamp(timestamp);
        }
    }

    /**
     * True if any seat frame or the control frame is active; always false for placeholders.
     */
    public boolean isAnySeatActive() {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return false;
        }
        for (PlayerFrame playerPanel : seatPanels.values()) {
            if (playerPanel.isActive()) {
                return true;
            }
        }
        return hudView.isActive();
    }

    /**
     * Restores default frame positions and closes the frames, but keeps them in seatPanels.
     */
    public void resetSeats() {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return;
        }

        for (PlayerFrame playerPanel : seatPanels.values()) {
            playerPanel.resetPosition();
            playerPanel.close();
        }

        hudView.reset();
    }

    @NotNull
    public TableKey getEffectiveTableKey() {
        if (overriddenTableKey != null) {
            return overriddenTableKey;
        } else {
            return tableKey;
        }
    }

    /**
     * An equal rectangle skips the refresh, so repeated window-move events with the same bounds do
     * no work.
     */
    public void setBounds(Rectangle bounds) {
        if (placeholder) {
            return;
        }
        if (this.bounds.equals(bounds)) {
            return;
        }
        this.bounds = bounds;
        this.boardPanel.setTableBounds(bounds);
        refreshSeats();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Scales panels to the table width against a 700-pixel base when resizing is enabled; a
     * 1050-pixel-wide table gives 1.5.
     */
    private float getScaleFactor() {
        return Preferences.getBoolean(UserDefaults.RESIZE_HUD_PANELS) ? getBounds().getSize().width / 700.0f : 1.0f;
    }

    /**
     * The state is stored even for placeholders; only the frame update is skipped.
     */
    private void setState(HUDState state) {
        this.state = state;
        if (placeholder) {
            return;
        }
        hudView.setState(state);
    }

    void refreshState() {
        WindowHelper.checkEventDispatchThread();
        if (placeholder) {
            return;
        }
        hudView.setState(state);
    }

    /**
     * Shows revealed cards and, when at least the first board card exists and the preference is
     * set, the board. It needs seat frames, a visible HUD and an enabled network.
     */
    public void applyHandSummary(HandSummary handSummary) {
        final Hand hand = handSummary.getHand();
        WindowHelper.checkEventDispatchThread();
        if (seatPanels.isEmpty()) {
            return;
        }
        if (!hudVisible || HudDisabledSites.isDisabled(tableSource.getNetwork())) {
            return;
        }
        if (Preferences.getBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD)) {
            Card[] board = hand.getBoard();
            if (board[0] != null) {
                boardPanel.showCards(board, bounds);
            }
        }
        for (Map.Entry<Player, Cards> playerCardsEntry : hand.getCardsMap().entrySet()) {
            Player player = playerCardsEntry.getKey();
            PlayerFrame playerPanel = findSeatPanel(player);
            if (playerPanel == null) {
                continue;
            }
            boolean showEquity = false;
            double equity = 0;
            // Equity is shown only for hands that reached showdown where the player's summary
            // records an all-in street.
            if (hand.wentToShowdown()) {
                final HandPlayerSummary handPlayerSummary = handSummary.getPlayerSummary(player);
                if (handPlayerSummary != null) {
                    if (handPlayerSummary.getAllInStreet() != null) {
                        equity = handPlayerSummary.getEquityPercentage();
                        showEquity = true;
                    }
                }
            }
            playerPanel.showCards(playerCardsEntry.getValue(), showEquity, equity);
        }
        // Each call starts its own one-shot timer, which clears the board and every seat's cards
        // 5.5 seconds later.
        Timer timer = new Timer(HIGHLIGHT_DURATION_MS, evt -> {
            boardPanel.hideCards();
            for (PlayerFrame playerPanel : seatPanels.values()) {
                playerPanel.clearCards();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Matches through the summary's stats object, unlike findSeatForPlayer, which uses the
     * summary's own seated player.
     */
    @Nullable
    private PlayerFrame findSeatPanel(Player player) {
        for (PlayerFrame playerPanel : seatPanels.values()) {
            PlayerHudSummary playerHudData = playerPanel.getPlayerSummary();
            if (playerHudData != null && playerHudData.getStats().getSeatedPlayer().equals(player)) {
                return playerPanel;
            }
        }
        return null;
    }

    /**
     * Shows a waiting message when the recent-table registry yields one for this network; a
     * missing registry or table map counts as empty.
     */
    private void loadTableSummaries() {
        final RecentTableActivityCache recentTableActivityCache = Services.getInstance().getAppRegistry();
        final Map<TableKey, ?> tables = recentTableActivityCache == null || recentTableActivityCache.getRecentTables() == null ? Map.of() : recentTableActivityCache.getRecentTables();
        final boolean darkMode = HudColors.isDark();
        final String recentTableStatus = WaitingForHandsText.waitingMessageFor(darkMode, tableSource.getNetwork(), tables.keySet());
        if (recentTableStatus != null) {
            setStatusText(recentTableStatus);
            hudView.setWaitingMessage(WaitingForHandsText.waitingMessage(tableSource.getNetwork()));
        } else if (WaitingForHandsText.isWaitingMessage(getStatusText())) {
            hudView.setWaitingMessage(null);
            setStatusText(HUDState.NO_DATA.getMessage());
        }
    }

    /**
     * Sets state and status text from one of three cases: network disabled by the user, no
     * summaries yet, or data present.
     */
    private void updateDisplayState() {
        if (placeholder) {
            return;
        }

        if (HudDisabledSites.isDisabled(this.tableSource.getNetwork())) {
            setState(HUDState.DISABLED_BY_USER);
            final StringBuilder sb = new StringBuilder();
            sb.append(Translations.translate("hud.hud.manually.disabled"));
            sb.append(": ");
            sb.append(tableSource.getNetwork().getText());

            setStatusText(sb.toString());
            return;
        }

        // With no summaries the state drops to NO_DATA; if this table's name is among the recent
        // tables, a blank or default status becomes the table-selection prompt.
        if (tableState.getSummaryList().isEmpty()) {
            setState(HUDState.NO_DATA);
            Log.info("'" + windowTitle + "' table HUD setup to no data - state.");

            loadTableSummaries();
            if (Services.getInstance().getAppRegistry() == null) {
                return;
            }
            if (Services.getInstance().getAppRegistry().getRecentTables() == null) {
                return;
            }
            if (Services.getInstance().getAppRegistry().getRecentTables().isEmpty()) {
                return;
            }
            final Map<TableKey, ?> mru = Services.getInstance().getAppRegistry().getRecentTables();
            final String existingStatusText = getStatusText();
            for (TableKey tk : mru.keySet()) {
                String mruTableName = tk.getTableName();
                String myTableName = this.tableKey != null ? this.tableKey.getTableName() : tableName;
                if (mruTableName.equals(myTableName)) {
                    if (StringUtils.isBlank(existingStatusText) || HUDState.NO_DATA.getMessage().equals(existingStatusText)) {
                        setStatusText(Translations.translate("hud.selecttable"));
                    }
                    return;
                }
            }
        } else {
            // Logs only on the change from no data, though the state is set on every call.
            if (state == null || state == HUDState.NO_DATA) {
                Log.info("'" + windowTitle + "' table HUD set to displaying data - state.");
            }
            setState(HUDState.DISPLAYING_DATA);
            // Status text shows averages of three stats over all summaries, plus optional hero
            // winnings.
            if (Preferences.getBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD)) {
                // aggregate table stats shown in the status text
                final List<PlayerHudSummary> summaries = tableState.getSummaryList();
                final double vpip = new StatsAverager().averageStatK(summaries);
                final double pfr = new StatsAverager().averageStatJ(summaries);
                final double agg = new StatsAverager().averageStatN(summaries);
                String winnings = "";
                if (Preferences.getBoolean(UserDefaults.SHOW_WINNINGS_ON_TABLE_HUDS)) {
                    // The hero is taken as the first live summary in the map's iteration order;
                    // none found means no winnings text.
                    PlayerHudSummary heroSummary = tableState.getPlayerSummaries().values().stream()
                            .filter(PlayerHudSummary::getLive)
                            .findFirst()
                            .orElse(null);
                    if (heroSummary != null && !heroSummary.getStats().isEmpty()) {
                        final double percent = new StatsAverager().getPercent(heroSummary);
                        // A NaN result shows as two dashes instead of a currency amount.
                        winnings = " Net " + (!Double.isNaN(percent) ? NumberFormats.getPreferenceCurrencyFormat(true).format(percent) : "--");
                    }
                }
                final NumberFormat format = NumberFormats.getIntegerPercentFormat(false);
                final boolean darkMode = HudColors.isDark();
                // Dark mode builds a styled title from the same formatted values; otherwise plain
                // text with double spaces.
                setStatusText(darkMode ? HudColors.buildTitle(format.format(vpip), format.format(pfr), format.format(agg), winnings.trim()) : "VPiP " + format.format(vpip) + "  PFR " + format.format(pfr) + "  Agg " + format.format(agg) + winnings);
            } else {
                setStatusText("");
            }
        }
    }

    public TableSize getTableSize2() {
        return tableSize;
    }

    /**
     * Installs new seat data and refreshes the seats; must run on the EDT and rejects null.
     */
    public void setTableState(@NotNull final TableHudSummaries newTableState) {
        WindowHelper.checkEventDispatchThread();
        Objects.requireNonNull(newTableState);
        if (this.rotationOffset != 0 && this.tableState != null) {
            final Map<Integer, PlayerHudSummary> summaryMap = newTableState.getPlayerSummaries();
            // The first live summary in key order is taken as the hero; if none is found the seat
            // stays 0.
            int heroSeatNumber = 0;
            for (int seat : summaryMap.keySet()) {
                final PlayerHudSummary candidate = summaryMap.get(seat);
                if (candidate != null && candidate.getLive()) {
                    heroSeatNumber = seat;
                    break;
                }
            }
            int hh_heroSeatNumber = 0;
            for (int seat : this.tableState.getPlayerSummaries().keySet()) {
                final PlayerHudSummary candidate = this.tableState.getPlayerSummaries().get(seat);
                if (candidate != null && candidate.getLive()) {
                    hh_heroSeatNumber = seat;
                    break;
                }
            }
            // Shift applied to every seat key so the new hero seat lands where the previous state
            // had it, keeping a manual rotation in place across updates. Example: hero moves from
            // seat 3 to seat 5 on a 6-max table, difference -2, so seat 5 maps to 3 and seat 1
            // maps to 5 via 6 + (1 - 2).
            final int difference = hh_heroSeatNumber - heroSeatNumber;
            if (difference != 0) {
                final Map<Integer, PlayerHudSummary> map = new HashMap<>();
                // The table size here comes from the current hand's declaration, or the tableSize
                // field when there is no hand.
                final int tableSize = this.getCurrentHand() != null ? this.getCurrentHand().getTableDeclaration().getTableSize().maxPlayers() : this.tableSize.maxPlayers();
                for (int seat : summaryMap.keySet()) {
                    int newKey = 0;
                    // Wraps above the top seat. Example: on 6-max with a difference of +2, seat 6
                    // becomes 8 % 6 = 2.
                    if (seat + difference > tableSize) {
                        newKey = (seat + difference) % tableSize;
                    } else if (seat + difference < 1) {
                        newKey = tableSize + (seat + difference);
                    } else {
                        newKey = seat + difference;
                    }
                    map.put(newKey, summaryMap.get(seat));
                }
                newTableState.setPlayerSummaries(map);
            }
        }
        // The previous state is replaced only after realignment, since the realignment reads it.
        this.tableState = newTableState;
        refreshSeats();
    }

    /**
     * Like setState followed by setStatusText, using the state's own message.
     */
    private void setStateAndStatus(HUDState state) {
        setState(state);
        if (placeholder) {
            return;
        }
        hudView.setStatusText(state.getMessage());
        hudView.updateLocation();
    }

    private void setHeroSeat(int heroSeat) {
        WindowHelper.checkEventDispatchThread();
        this.heroSeat = heroSeat;
    }

    private void setRotation(@NotNull PreferredSeat rotation) {
        this.seatRotation = rotation;
    }

    public Hand getCurrentHand() {
        return currentHand;
    }

    /**
     * Stores the hand and takes chip type from it. Must run on the EDT; a null hand throws here.
     */
    public void setCurrentHand(Hand currentHand) {
        WindowHelper.checkEventDispatchThread();
        this.currentHand = currentHand;
        this.chipType = currentHand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH;
        // On this one network the game type is updated even when a position file drives the HUD.
        if (currentHand.getPokerNetwork() == PokerNetwork.POKER_STARS) {
            this.gameType = currentHand.getGameType();
        }
        if (!fromPositionFile) {
            this.fastFold = currentHand.isFastFold();
            this.tableName = currentHand.getTableName();
            this.gameType = currentHand.getGameType();
            // The hero seat is set before the size, so the frames built by setTableSize rotate
            // around the new hero.
            setHeroSeat(currentHand.findHeroSeatNumber());
            // Once ten seats are pinned, smaller declared sizes in later hands are ignored.
            if (!tenPlayerFixed) {
                setTableSize(currentHand.getTableDeclaration().getTableSize());
            }
        }
    }

    /**
     * Hands the summary to the shared updater on the EDT, whatever thread calls this.
     */
    public void onSummaryReady(final HandSummary summary) {
        SwingUtilities.invokeLater(() -> summaryUpdater.addSummary(summary));
    }

    /**
     * Switches to another table key, applies that key's latest known hand if any, and reloads the
     * stats.
     */
    public void overrideTable(TableKey overriddenKey) {
        Log.info("Overriding table " + this.tableKey.getTableName() + " with " + overriddenKey.getTableName());
        this.overriddenTableKey = overriddenKey;
        final Hand mostRecentHand = HudController.getInstance().getMostRecentHand(overriddenKey);
        if (mostRecentHand != null) {
            setCurrentHand(mostRecentHand);
        }
        refreshHud();
    }

    public boolean isSharkScopeAllEnabled() {
        return sharkScopeAllEnabled;
    }

    /**
     * Enabling all triggers a reload so stats can be built with lookups; disabling only clears the
     * flag until the next refresh.
     */
    public void enableSharkScopeAll() {
        sharkScopeAllEnabled = true;
        refreshHud();
    }

    public void disableSharkScopeAll() {
        sharkScopeAllEnabled = false;
    }

    /**
     * True for every seat when the all-players flag is set; otherwise by the seated player's name.
     */
    @Override
    public boolean isSharkScopeEnabled(PlayerFrame seat) {
        return (sharkScopeAllEnabled || sharkScopePlayers.containsKey(seat.getPlayerSummary().getSeatedPlayer().getPlayer().getName()));
    }

    @Override
    public void enableSharkScope(PlayerFrame seat) {
        String name = seat.getPlayerSummary().getSeatedPlayer().getPlayer().getName();
        sharkScopePlayers.put(name, true);
        Log.info("SharkScope search enabled for player: " + name);
    }

    @Override
    public boolean isSharkScopeNotified(PlayerFrame seat) {
        return sharkScopeNotified.containsKey(seat.getPlayerSummary().getSeatedPlayer().getPlayer().getName());
    }

    @Override
    public void disableSharkScope(PlayerFrame seat) {
        String name = seat.getPlayerSummary().getSeatedPlayer().getPlayer().getName();
        sharkScopePlayers.remove(name);
        Log.info("SharkScope search disabled for player: " + name);
    }

    /**
     * Reloads seat summaries in three steps: the global HUD preference, then an access check for
     * real accounts, then the position-file or hand path.
     */
    public void refreshHud() {
        WindowHelper.checkEventDispatchThread();

        if (!Preferences.getBoolean(UserDefaults.HUD_ENABLED)) {
            return;
        }

        final PokerNetwork network = tableKey.getNetwork();

        if (AppConstants.ACCESS_CHECK_ENABLED) {
            final boolean realAccount = !DemoMode.isDemoAccount();
            // A real account needs sync allowed and either full or per-network access; otherwise
            // NO_ACCESS is shown with the subscription name and network.
            if (realAccount && !(SyncAccessGate.isSyncAllowed() && hasSharkScopeAccess(network))) {
                SwingUtilities.invokeLater(() -> {
                    setState(HUDState.NO_ACCESS);
                    setStatusText(MessageFormat.format(HUDState.NO_ACCESS.getMessage(), AppConstants.SUBSCRIPTION_NAME, network));
                });
                return;
            }
        }

        // post a refresh of the player stats on the table
        if (fromPositionFile) {
            loadPositionSummaries(positionFile);
        } else {
            loadHandSummaries(network);
        }
    }

    /**
     * Builds summaries from the current hand. With no hand it does nothing; fast-fold tables only
     * show the disabled state.
     */
    private void loadHandSummaries(PokerNetwork network) {
        if (currentHand == null) {
            return;
        }
        if (fastFold) {
            SwingUtilities.invokeLater(() -> setStateAndStatus(HUDState.DISABLED_FAST_FOLD));
            return;
        }
        // Sets the filter from the current size and type on the first call only; the filter is
        // then read back below.
        sendStatsQuery(tableSize, gameType);
        final Map<Integer, Player> seatPlayerMap = currentHand.getSeatPlayerMap();
        final boolean isTournament = tableType == TableType.TOURNAMENTS;
        final String tableSizeDisplay = SharkScopeFilters.encodeFilter(hudView.getFilter());
        // Values are captured on the EDT before the work goes to the single HUD thread.
        final int finalHeroSeatNumber = currentHand.findHeroSeatNumber();
        final String tournamentNumber = currentHand.getTournament().getTournamentNumber();
        final Hand taskHand = currentHand;
        final TableSize taskTableSize = tableSize;
        final GameType taskGameType = gameType;
        final ChipType taskChipType = chipType;
        final String taskTableName = tableName;
        final boolean taskSharkScopeAllEnabled = sharkScopeAllEnabled;
        // The single HUD thread builds the task, submits it at high priority and blocks until it
        // finishes; interrupts and task failures are logged and the state is left as it was.
        hudExecutor.submit(() -> {
            HudSummaryBuilder hudSummaryBuilder = new HudSummaryBuilder(seatPlayerMap, taskHand, network, taskTableSize, taskGameType, isTournament, tableType, taskChipType, false, taskTableName, tableSizeDisplay, tournamentNumber, taskSharkScopeAllEnabled, sharkScopePlayers);
            FutureTask<TableHudSummaries> future = DatabaseTaskService.getInstance().submitTask(hudSummaryBuilder, DatabaseTaskPriority.HIGH);
            try {
                final TableHudSummaries newTableState = future.get();
                SwingUtilities.invokeLater(() -> {
                    // The hero seat captured on submission is re-applied, since a newer hand may
                    // have changed it in the meantime.
                    setHeroSeat(finalHeroSeatNumber);
                    setRotation(seatRotation);
                    if (!tenPlayerFixed) {
                        // Reads the field when the task runs on the EDT, so this is normally a
                        // no-op unless the size has changed.
                        setTableSize(tableSize);
                    } else {
                        setTableSize(TableSize.TEN_PLAYERS);
                    }
                    setTableState(newTableState);
                });
            } catch (InterruptedException | ExecutionException e) {
                Log.error("Table hud summaries task error", e);
            }
        });
    }

    /**
     * Event-bus handler that may run off the EDT; only success responses pass, and the model
     * update is moved to the EDT.
     */
    @Subscribe
    public void onPlayerUpdate(final PlayerStatsEvent event) {
        if (!(event.getResponse() instanceof SharkScopePlayerQuerySuccessResponse success)) {
            return;
        }
        final SharkScopePlayerInfo playerInfo = success.getPlayerInfo();
        final Player player = event.getPlayer();
        SwingUtilities.invokeLater(() -> applyPlayerUpdate(player, playerInfo));
    }

    @Override
    public String toString() {
        return "TableHUD{" +
                "windowTitle='" + windowTitle + '\'' +
                ", tableKey=" + tableKey +
                ", mostRecentHand=" + currentHand +
                '}';
    }

    /**
     * Derives the filter from size and game type and shows its encoded form on the control frame.
     */
    private void sendStatsQuery(TableSize tableSize, GameType gameType) {
        if (statsQuerySent) {
            return;
        }
        String filter = SharkScopeFilters.findFilter(tableSize, gameType);
        String filterDisplay = SharkScopeFilters.encodeFilter(filter);
        hudView.setFilter(filter, filterDisplay);
        statsQuerySent = true;
    }

    /**
     * Either full access or access for this network's name is enough.
     */
    private boolean hasSharkScopeAccess(PokerNetwork pokerNetwork) {
        final String network = SharkScopeHttp.networkName(pokerNetwork);
        boolean fullAccess = SharkScopeController.getInstance().hasPermission(new FullHudAccess());
        boolean siteAccess = SharkScopeController.getInstance().hasPermission(new GenericAccess(network));
        return (fullAccess || siteAccess);
    }

    /**
     * Switches the HUD to position-file input and reloads; must run on the EDT, and any
     * RuntimeException is logged, leaving the fields set so far in place.
     */
    public void applyPositionFile(PositionFile positionFile) {
        WindowHelper.checkEventDispatchThread();
        try {
            fromPositionFile = true;
            this.positionFile = positionFile;
            int maxSeats = positionFile.getMaxseats();
            tableName = NumberUtils2.formatTableNumber(positionFile.getPcpTableNumber());
            // A game type already known from a hand is kept in preference to the file's.
            if (gameType == null) {
                gameType = positionFile.getGameType();
            }
            fastFold = positionFile.isZoom();
            // Tournaments keep any chip type already set and use CASH if none; other tables take
            // the file's chip type.
            if (positionFile.getTableType() == TableType.TOURNAMENTS) {
                if (chipType == null) {
                    chipType = ChipType.CASH;
                }
            } else {
                chipType = positionFile.getChipType();
            }
            TableSize tableSize = TableSize.valueOf(maxSeats);
            if (tenPlayerFixed) {
                tableSize = TableSize.TEN_PLAYERS;
            }
            // Seat frames are built before heroSeat is taken from the file, so their first layout
            // rotates around the previous hero seat.
            setTableSize(tableSize);
            sendStatsQuery(tableSize, positionFile.getGameType());
            heroSeat = positionFile.getHeroSeatNumber();
            // Overwrites the rotation chosen in setTableSize with the room layout directly, even
            // when it is NONE.
            seatRotation = tableSource.getLayout(tableSize);
            // With no game type from either source, the HUD is marked unsupported and no reload
            // happens.
            if (gameType == null) {
                state = HUDState.DISABLED_UNSUPPORTED_GAME_TYPE;
                setStatusText(state.getMessage());
                Log.warning("Can't show HUD on unsupported game type: " + positionFile.getFormat() + " " + positionFile.getGame());
                return;
            }
            refreshHud();
        } catch (RuntimeException rte) {
            Log.error(rte);
        }
    }

    /**
     * Runs on the caller's thread; the database task is awaited on the HUD thread, then the result
     * is applied on the EDT.
     */
    private void loadPositionSummaries(PositionFile positionFile) {
        // Unlike the hand path, every value is read when this runs, and currentHand may be null
        // when no hand has arrived.
        final String hudFilter = SharkScopeFilters.encodeFilter(hudView.getFilter());
        ImmutableMap<Integer, Player> seatPlayerMap = buildSeatPlayers(positionFile);
        final String tournamentNumber = positionFile.getTournamentNumber();
        final HudSummaryBuilder hudSummaryBuilder = new HudSummaryBuilder(seatPlayerMap, currentHand, tableSource.getNetwork(), tableSize, gameType,
                tableType == TableType.TOURNAMENTS, tableType, chipType, fastFold, tableName, hudFilter, tournamentNumber, sharkScopeAllEnabled, sharkScopePlayers);
        final FutureTask<TableHudSummaries> future = DatabaseTaskService.getInstance().submitTask(hudSummaryBuilder, DatabaseTaskPriority.HIGH);
        hudExecutor.submit(() -> {
            try {
                final TableHudSummaries newTableState = future.get();
                SwingUtilities.invokeLater(() -> {
                    setTableState(newTableState);
                    // The background colour is applied after the state, so seats are repainted
                    // with current data.
                    applyBackgroundColor();
                });
            } catch (InterruptedException | ExecutionException e) {
                Log.error(e);
            }
        });
    }

    /**
     * Turns the file's seats into players on this room's network, skipping blank names; a repeated
     * seat number keeps the last player.
     */
    private ImmutableMap<Integer, Player> buildSeatPlayers(PositionFile positionFile) {
        Map<Integer, Player> map = new HashMap<>();
        for (PositionFileSeat seatInfo : positionFile.getSeats()) {
            if (StringUtils.isNotBlank(seatInfo.getPlayerName())) {
                map.put(seatInfo.getSeatNumber(), new Player(this.tableSource.getNetwork(), seatInfo.getPlayerName()));
            }
        }
        return ImmutableMap.copyOf(map);
    }


}
