/*
 * Runs the HUD overlay for one poker table window. A full instance shares a RecentHandsTracker
 * with other instances for the same normalized table key, builds a HudPanel control frame and
 * registers itself on the application event bus; a dummy instance builds none of these, and its
 * display methods return early. Hands arrive through setHand, or seat data through
 * applyPositionFile, and these set the hero seat, game and table size; setTableSize builds one
 * PlayerFrame per seat. reloadHud submits a PlayerHudSummaryTask to the database server and waits
 * for it on one shared background thread. setTableState then applies the result on the Swing event
 * thread, keeps any manual rotation, and calls repaintSeats to place and show each seat frame.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.PlayerSharkScopeEvent;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.Offset;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.positionfile.PlayerSeat;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.ResponseException;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerQuerySuccessResponse;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeUtil;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.NumberUtils2;
import com.ixmemex.evlador.windowtitle.TitleParser;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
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

public class TableHud implements PlayerFrameListener {

    /**
     * Keys of the form network/table/maxPlayers for which the preferred-seat dialog has already
     * been shown. The map is static, so each key warns once per process across all tables. It is
     * used only as a set, and its values are always true.
     */
    private static final Map<String, Boolean> warnedSeatKeys = new ConcurrentHashMap<>();
    /**
     * One single-thread executor shared by every TableHud. Stats loads from all tables wait on it
     * one at a time, in submission order, so that future.get() blocks this thread and not the
     * Swing event thread.
     */
    private static final ExecutorService updateExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "HUD Update Thread"));
    /**
     * One RecentHandsTracker per normalized table key. Every HUD created for that table reuses the
     * same tracker through computeIfAbsent, and no code here removes entries.
     */
    private static final ConcurrentHashMap<TableKey, RecentHandsTracker> panelCacheByTable = new ConcurrentHashMap<>();

    private final TableType tableType;

    @NotNull
    private final PokerRoomInfo tableSource;
    @NotNull
    private final TableKey tableKey;
    private final HudPanel hudPanel;
    /**
     * Window that shows the board cards. updateFromHandSummary opens it, and it closes when the
     * HUD is hidden or when the post-hand timer fires.
     */
    private final MuckedCardsWindow hudLayer = new MuckedCardsWindow();
    private final String windowTitle;
    /**
     * Replaced as a whole by setTableState, which rejects null, so this field is never null.
     */
    @NotNull
    private TableHudSummaries tableState = new TableHudSummaries();
    private boolean hudVisible = false;
    private boolean heroHidden = false;
    /**
     * Keyed by physical seat number, 1 to maxPlayers as built in setTableSize. The seat number
     * each frame displays is the rotated one from rotateSeat.
     */
    private final Map<Integer, PlayerFrame> seatPanels = new HashMap<>();
    /**
     * Table window bounds used to place every frame. A dummy HUD holds a 1x1 placeholder at the
     * origin.
     */
    private Rectangle bounds;
    private HUDState hudState = HUDState.NO_DATA;
    /**
     * Hero seat taken from the last hand or from the position file. It can be below 1 or above the
     * table size, and rotateSeat handles both cases.
     */
    private int heroSeat;
    @NotNull
    private PreferredSeat tableRotation = PreferredSeat.SEAT_NEGATIVE_ONE;
    private Hand hand;
    /**
     * Set by overrideTable. When present, getActiveTableKey returns it in place of tableKey.
     */
    private TableKey overrideTableKey;
    /**
     * Latch that makes updateHeaderStats set the filter only once per HUD.
     */
    private boolean headerStatsShown = false;
    /**
     * Once applyPositionFile sets this, setHand stops updating seat, size, name and fast-fold from
     * hands, and reloadHud loads stats from the position file instead.
     */
    private boolean positionFileMode = false;
    private PositionInfo positionFile;
    private boolean fastFold = false;
    private ChipType chipType;
    private volatile GameType gameType;
    private String tableName;
    private TableSize tableSize = TableSize.UNKNOWN;

    /**
     * Null for a dummy HUD; a full HUD shares this tracker through panelCacheByTable.
     */
    private final RecentHandsTracker panelCache;

    private volatile boolean sharkScopeForced = false;
    /**
     * Names of players whose SharkScope section the user has turned on, through onShown and
     * onHidden. This live map is handed to every summary task.
     */
    private final Map<String, Boolean> sharkScopeEnabled = new ConcurrentHashMap<>();

    /**
     * Names of players whose SharkScope data arrived through onPlayerAction. shouldHide reports
     * true for these names.
     */
    private final Map<String, Boolean> autoFetchedNames = new ConcurrentHashMap<>();

    private boolean dummy = false;
    /**
     * Set once a tournament hero sits beyond the declared size. After that, setHand,
     * loadStatsAsync and applyPositionFile keep the table at TEN_PLAYERS.
     */
    private boolean finalTable = false;

    private volatile boolean updating = false;

    /**
     * Net manual rotation from rotateSeatsForward and rotateSeatsBackward, wrapped so that
     * heroSeat plus this value stays within the seats. While it is nonzero, setTableState realigns
     * each new result.
     */
    private volatile int rotationOffset = 0;

    /**
     * Time of the first setHudVisible call on a disabled site; 0 means none has happened yet. It
     * anchors the 20-second window in which the control panel stays shown.
     */
    private volatile long startTime = 0L;

    /**
     * Delay, 5.5 seconds, after a hand before the shown cards and the board window are hidden
     * again.
     */
    public static final int updateDelayMillis = 5500;

    public boolean isDummy() {
        return dummy;
    }

    /**
     * Matches only PokerStars titles, by case-sensitive substring: 5-card draw, badugi, 2-7 triple
     * draw, razz, and any title containing "Limit Stud". Every other network returns false.
     */
    private boolean isUnsupportedGame(@NotNull String windowTitle, PokerNetwork pokerNetwork) {
        if (!pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return false;
        }

        if (windowTitle.contains("5-Card Draw")) {
            return true;
        }

        // remove badugi
        if (windowTitle.contains("- Limit Badugi")) {
            return true;
        }

        // Remove Triple draw games
        if (windowTitle.contains("Triple Draw 2-7")) {
            return true;
        }

        // Remove razz
        if (windowTitle.contains("- Limit Razz")) {
            return true;
        }
        return windowTitle.contains("Limit Stud");
    }

    /**
     * Dummy HUD: no frames, with null panelCache and hudPanel, and no event-bus registration.
     * Methods that touch the frames check dummy first and return.
     */
    private TableHud(@NotNull String mainWindowTitle, @NotNull PokerRoomInfo roomInfo, @NotNull TableKey tableKey, @NotNull TableType tableType) {
        WindowUtils.checkEventDispatchThread();
        Log.info("Creating dummy empty HUD for table where network=" + roomInfo.getPokerNetwork().toString() + ", room='" + roomInfo.getRoomDisplayName() + "', tableName='" + tableKey.getTableName() + "', windowTitle='" + mainWindowTitle + "'");
        this.windowTitle = mainWindowTitle;
        this.tableType = tableType;
        this.tableSource = roomInfo;
        this.tableKey = tableKey;
        this.bounds = new Rectangle(0, 0, 1, 1);
        this.panelCache = null;
        this.dummy = true;
        this.hudPanel = null;
    }

    /**
     * Full HUD. The shared tracker must exist before HudPanel is built, because the panel receives
     * it. The disabled checks run before showStatus so the right message appears. Registering on
     * the bus comes last, after every field is set, because bus events reach onPlayerAction.
     */
    private TableHud(@NotNull String mainWindowTitle, @NotNull PokerRoomInfo roomInfo, @NotNull TableKey tableKey, @NotNull Rectangle mainWindowBounds, @NotNull TableType tableType) {
        WindowUtils.checkEventDispatchThread();
        PokerNetwork pokerNetwork = roomInfo.getPokerNetwork();
        Log.info("Creating HUD for table where network=" + pokerNetwork.toString() + ", room='" + roomInfo.getRoomDisplayName() + "', tableName='" + tableKey.getTableName() + "', windowTitle='" + mainWindowTitle + "', bounds='" + mainWindowBounds + "'");
        this.windowTitle = mainWindowTitle;
        this.tableType = tableType;
        this.tableSource = roomInfo;
        this.tableKey = tableKey;
        this.bounds = mainWindowBounds;
        TableKey baseKey = tableKey.withNormalizedName();
        // Normalizing the key makes variants of one table name share a tracker. A tracker with a
        // HandFlagUpdater is created only for the first HUD of that table.
        this.panelCache = panelCacheByTable.computeIfAbsent(baseKey, k -> new RecentHandsTracker(new HandFlagUpdater()));
        this.hudPanel = new HudPanel(this, tableKey, tableType, panelCache);
        if (isUnsupportedGame(mainWindowTitle, pokerNetwork)) {
            hudState = HUDState.DISABLED_UNSUPPORTED_GAME_TYPE;
        }
        if (pokerNetwork == PokerNetwork.PARTY_POKER) {
            String roomName = roomInfo.getRoomDisplayName();

            // PartyPoker cash games are disabled only when the room's display name equals
            // "PartyPoker", ignoring case, and the title parser says the title is not a
            // tournament.
            if (roomName != null && roomName.equalsIgnoreCase("PartyPoker")) {
                TitleParser parser = WindowTitleParsers.getParser(pokerNetwork);
                boolean isTournament = parser.isTournamentTitle(mainWindowTitle);

                if (!isTournament) {
                    hudState = HUDState.DISABLED_PARTYPOKER_CASH_GAMES;
                }
            }
        }
        // Shows the NO_DATA message unless one of the checks above chose a disabled state.
        showStatus(hudState.getMessage());
        hudPanel.positionFrame();
        AppEventBus.getInstance().register(this);
    }

    @NotNull
    public static TableHud create(PokerRoomWindow tableWindow, boolean createDummy) {
        String title = tableWindow.getWindowTitle();
        if (!createDummy) {
            return new TableHud(title, tableWindow.getPokerRoomInfo(), tableWindow.getTableKey(), tableWindow.getBounds(), tableWindow.getTableType());
        }
        return new TableHud(title, tableWindow.getPokerRoomInfo(), tableWindow.getTableKey(), tableWindow.getTableType());
    }

    /**
     * Linear search of the summary list that returns the first summary whose player equals the
     * given one, skipping empty seats. It returns null when the player is not at this table.
     */
    private static PlayerHudSummary findSeatForPlayer(Player player, TableHudSummaries tableState) {
        for (PlayerHudSummary panelStats : tableState.getSummaryList()) {
            if (panelStats == null || panelStats.getPlayer() == null) continue;
            if (panelStats.getPlayer().equals(player)) {
                return panelStats;
            }
        }
        return null;
    }

    /**
     * Builds a new seat-ordered TreeMap in which every summary for this player becomes
     * seat.withSharkScope(info), and installs it through setTableState so rotation alignment and
     * the repaint run. It then marks the name as auto-fetched, which makes shouldHide true, and
     * refreshes each frame showing that player.
     */
    private void applyPlayerAction(Player player, SharkScopePlayerInfo info) {
        WindowUtils.checkEventDispatchThread();
        PlayerHudSummary seat = findSeatForPlayer(player, tableState);
        // The player is not seated at this table, so nothing changes.
        if (seat == null) return;

        PlayerHudSummary updated = seat.withSharkScope(info);
        Map<Integer, PlayerHudSummary> current = tableState.getSummaryMap();
        Map<Integer, PlayerHudSummary> newSummaries = Maps.newTreeMap();
        for (Map.Entry<Integer, PlayerHudSummary> entry : current.entrySet()) {
            int seatNum = entry.getKey();
            PlayerHudSummary existing = entry.getValue();
            if (existing != null && existing.getPlayer().equals(player)) {
                newSummaries.put(seatNum, updated);
            } else {
                newSummaries.put(seatNum, existing);
            }
        }
        ImmutableMap<Integer, PlayerHudSummary> immutable = ImmutableMap.copyOf(newSummaries);
        setTableState(new TableHudSummaries(tableState.getPokerNetwork(), immutable));
        for (PlayerFrame panel : seatPanels.values()) {
            PlayerHudSummary stats = panel.getStats();
            if (stats == null || stats.getPlayer() == null) continue;
            if (stats.getPlayer().equals(player)) {
                autoFetchedNames.put(player.getName(), Boolean.TRUE);
                panel.refresh();
            }
        }
    }

    /**
     * SEAT_NEGATIVE_ONE means the room has no preferred seat configured for this size. The method
     * logs a warning and returns null, which stops setTableSize before it builds frames.
     */
    private PreferredSeat resolvePreferredSeat(TableSize size, PokerRoomInfo roomInfo) {
        PreferredSeat preferredSeat = roomInfo.getPreferredSeat(size);
        if (!preferredSeat.equals(PreferredSeat.SEAT_NEGATIVE_ONE)) {
            return preferredSeat;
        }
        String networkName = roomInfo.getPokerNetwork() != null ? roomInfo.getPokerNetwork().getText() : "N/A";
        String tableLabel = tableKey.getTableName();
        Log.warning("HUD for table: '" + tableLabel + "' not updating because preferred seat not found for " + networkName
                + " where table size = " + size);
        // The dialog and the PREFERRED_SEAT_NOT_SET state change run later on the event thread,
        // after the current call chain has returned.
        SwingUtilities.invokeLater(() -> {
            // warn only once per network, table and size
            String warningKey = networkName + "/" + tableLabel + "/" + size.maxPlayers();
            if (!warnedSeatKeys.containsKey(warningKey)) {
                String message = Messages2.getMessage("hud.preferred.seat.not.set", tableLabel, networkName, Integer.valueOf(size.maxPlayers()));
                DialogUtils.showMessageDialog(Launcher.getInstance().getMainFrame(), message, "", Messages2.getMessage("button.close"));
                warnedSeatKeys.put(warningKey, true);
            }
            setState(HUDState.PREFERRED_SEAT_NOT_SET);
            showStatus(HUDState.PREFERRED_SEAT_NOT_SET.getMessage());
        });
        return null;
    }

    /**
     * Layout x and y are fractions of the window, applied to the window height minus 23. For
     * bounds (100, 50, 800x623) and layout (0.5, 0.25): the adjusted height is 600, x = 100 + 400
     * = 500, and y = 50 + 150 = 200, returned as 223 after the 23-pixel shift down.
     */
    private Point seatPointFromLayout(Offset layout) {

        Point location = bounds.getLocation();
        Dimension size = bounds.getSize();
        Dimension adjusted = new Dimension(size.width, size.height - 23);
        int x = (int) Math.round(location.getX() + (adjusted.getWidth() * layout.getX()));
        int y = (int) Math.round(location.getY() + (adjusted.getHeight() * layout.getY()));

        return new Point(x, y + 23);
    }

    /**
     * A disabled HUD state forces newVisible to false. On enabled sites, each seat frame shows
     * only when the HUD is visible and the hero is not hidden, and the control panel follows
     * newVisible. On disabled sites, seat frames are always hidden, and the control panel is
     * forced on for 20 seconds after the first call. For example, a false call at t0 shows it, and
     * a false call at t0 + 25 s hides it.
     */
    public void setHudVisible(boolean newVisible) {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return;
        }
        if (hudState != null && hudState.isDisabled()) {
            newVisible = false;
        }
        hudVisible = newVisible;
        boolean siteExcluded = false;
        PokerNetwork network = tableSource.getPokerNetwork();
        if (HudDisabledSites.isEnabled(network)) {
            for (PlayerFrame p : seatPanels.values()) {
                p.updateVisibility(newVisible && !heroHidden);
            }
            this.hudPanel.setControlVisible(newVisible);
        } else {
            if (startTime == 0) {
                startTime = new Date().getTime();
            }
            for (PlayerFrame p : seatPanels.values()) {
                p.updateVisibility(false);
            }
            // the control panel stays visible for 20 seconds after the first call
            long currentTime = new Date().getTime();
            siteExcluded = currentTime - startTime < 20000L ? true : false;
            this.hudPanel.setControlVisible(newVisible || siteExcluded ? true : false);
        }
        // Hiding the HUD also closes the board window, so it cannot stay up while the overlay is
        // hidden.
        if (!newVisible) {
            hudLayer.close();
        }
    }

    public boolean isHeroHidden() {
        return heroHidden;
    }

    /**
     * Re-applies the current visibility so the new hero flag takes effect at once.
     */
    public void setHeroHidden(boolean heroHidden) {
        WindowUtils.checkEventDispatchThread();
        this.heroHidden = heroHidden;
        setHudVisible(hudVisible);
    }

    public String getStatusText() {
        if (hudPanel != null) {
            return hudPanel.getStatusText();
        }
        return null;
    }

    /**
     * After setting the text it runs positionFrame again, so the control frame is placed for the
     * new text.
     */
    public void showStatus(String newStatus) {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return;
        }
        hudPanel.setStatusText(newStatus);
        hudPanel.positionFrame();
    }

    /**
     * Copies each seat's summary one seat up, with the last seat wrapping to 1, and writes the
     * copy back into the current tableState. rotationOffset follows the hero. For hero 4 on 6
     * seats, offsets 1 and 2 give 5 and 6; a third step would give 7, so the offset becomes -3 and
     * hero plus offset is 1.
     */
    public void rotateSeatsForward() {
        PokerNetwork network = tableSource.getPokerNetwork();
        if (!HudDisabledSites.isEnabled(network)) return;
        // Nothing is rotated before any data has loaded.
        if (hudState == null || HUDState.NO_DATA == hudState || tableState == null) return;

        updating = true;
        Map<Integer, PlayerHudSummary> sourceSummaries = tableState.getSummaryMap();

        int tableSeats = tableSize.maxPlayers();
        int hero = heroSeat;

        Map<Integer, PlayerHudSummary> rotated = new HashMap<>();

        for (int seat = 1; seat <= tableSeats; seat++) {
            PlayerHudSummary data = sourceSummaries.get(seat);
            int target = seat + 1;
            if (target > tableSeats) {
                target = 1;
            }
            rotated.put(target, data);
        }

        rotationOffset += 1;
        if (hero + rotationOffset > tableSeats) {
            rotationOffset = -(hero - 1);
        }

        tableState.setSummaryMap(rotated);
    }

    /**
     * Mirror of rotateSeatsForward: seat 1 wraps to the last seat. For hero 2 on 6 seats, offset
     * -1 gives seat 1; the next step would give 0, so the offset becomes 4 and hero plus offset is
     * 6.
     */
    public void rotateSeatsBackward() {
        PokerNetwork network = tableSource.getPokerNetwork();
        if (!HudDisabledSites.isEnabled(network)) return;
        if (hudState == null || HUDState.NO_DATA == hudState || tableState == null) return;

        updating = true;
        Map<Integer, PlayerHudSummary> sourceSummaries = tableState.getSummaryMap();

        int tableSeats = tableSize.maxPlayers();
        int hero = heroSeat;

        Map<Integer, PlayerHudSummary> rotated = new HashMap<>();

        for (int seat = tableSeats; seat >= 1; seat--) {
            PlayerHudSummary data = sourceSummaries.get(seat);
            int target = seat - 1;
            if (target < 1) {
                target = tableSeats;
            }
            rotated.put(target, data);
        }

        rotationOffset -= 1;
        if (hero + rotationOffset < 1) {
            rotationOffset = tableSeats - hero;
        }

        tableState.setSummaryMap(rotated);
    }

    /**
     * Refreshes the control panel and status first, so that happens even for an unknown size or a
     * disabled state. It then queues one event-thread task per physical seat. The summary map and
     * hero seat are captured before queuing, so every task uses the same snapshot even if
     * tableState is replaced in the meantime. Errors are caught and logged per seat, so one
     * failing seat does not stop the others.
     */
    private void repaintSeats() {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return;
        }
        final float scale = computeScale();
        this.hudLayer.setOpacity(scale);
        refreshDisplay();
        // No frames exist until a table size is known.
        if (tableSize == TableSize.UNKNOWN) {
            return;
        }
        if (this.hudState.isDisabled()) {
            for (PlayerFrame panel : seatPanels.values()) {
                panel.updateVisibility(false);
            }
            return;
        }
        final Map<Integer, PlayerHudSummary> summariesBySeat = this.tableState.getSummaryMap();
        int maxPlayers = tableSize.maxPlayers();
        final int heroSeatNumber = this.heroSeat;
        PokerNetwork network = tableSource.getPokerNetwork();
        boolean siteEnabled = HudDisabledSites.isEnabled(network);

        for (int i = 1; i <= maxPlayers; i++) {
            final int seatNo = i;
            SwingUtilities.invokeLater(() -> {
                try {
                    PlayerHudSummary summary = summariesBySeat.get(seatNo);
                    PlayerFrame panel = seatPanels.get(seatNo);
                    if (panel == null) {
                        return;
                    }
                    // Physical seat to display seat. rotateSeat can switch the table to ten seats
                    // for a tournament final table.
                    int displaySeat = rotateSeat(seatNo, heroSeatNumber, maxPlayers);
                    Preconditions.checkState(displaySeat > 0 && displaySeat <= maxPlayers,
                            "seat number " + seatNo + " on table size " + maxPlayers + " was incorrectly rotated to " + displaySeat + " where heroSeatNumber=" + heroSeatNumber + " and network=" + tableSource.getPokerNetwork());
                    Point targetPosition = seatPointFor(displaySeat, maxPlayers);
                    panel.setStats(summary);
                    panel.setSeatNumber(displaySeat);
                    // The overall scale is divided by the frame's HudScaling X factor; for
                    // example, scale 1.2 with factor 2 gives 0.6.
                    panel.setScale(scale / (float) HudScaling.getScaleX(panel.getFrame()));
                    Point moved = HudScaling.scalePoint(panel.getFrame(), targetPosition, false);
                    panel.moveTo(moved);
                    if (siteEnabled) {
                        panel.updateVisibility(hudVisible && !heroHidden);
                    } else {
                        panel.updateVisibility(false);
                    }
                } catch (Exception e) {
                    Log.error("Error in tableHUD.update()", e);
                }
            });
        }
    }

    /**
     * Looks up the seat's fractional offset by network, theme, table size and display seat, then
     * converts it to screen coordinates. A seat outside 1..maxPlayers throws
     * IllegalArgumentException.
     */
    private Point seatPointFor(int seatNumber, int maxPlayers) {
        Preconditions.checkArgument(seatNumber > 0 && seatNumber <= maxPlayers);
        PokerNetwork network = tableSource.getPokerNetwork();
        Theme theme = ThemeLookup.themeFor(network);
        Offset offset = HudLayout.getSeatOffset(network, theme, tableSize, seatNumber);
        return seatPointFromLayout(offset);
    }

    /**
     * Either negative sentinel returns the physical seat unchanged. With no hero (seat below 1),
     * every seat moves down one; on 6 seats, 1 becomes 6 and 2 becomes 1. A hero above maxPlayers
     * throws for non-tournaments. For tournaments it switches to ten seats through setTableSize,
     * which may rebuild the frames, and then rotates against 10. Every other case is passed to
     * PreferredSeat.toDisplaySeat.
     */
    private int rotateSeat(int originalPosition, int heroSeatNumber, int maxPlayers) {
        WindowUtils.checkEventDispatchThread();
        if (tableRotation.equals(PreferredSeat.SEAT_NEGATIVE_TWO)) {
            return originalPosition;
        } else if (tableRotation.equals(PreferredSeat.SEAT_NEGATIVE_ONE)) {
            return originalPosition;
        } else if (heroSeatNumber < 1) {
            int theSeat = originalPosition;
            theSeat += -1;
            if (theSeat < 1) {
                theSeat = maxPlayers;
            }
            return theSeat;
        } else if (heroSeatNumber > maxPlayers) {
            if (tableType != TableType.TOURNAMENTS) {
                String network = tableSource.getRoomDisplayName();
                String tableName = this.getActiveTableKey().getTableName();
                throw new IllegalStateException("Hero seat number must be between 1 and " + maxPlayers + " but is " + heroSeatNumber + ". Poker room: " + network + ", table name=" + tableName);
            } else {
                maxPlayers = 10;
                this.setTableSize(TableSize.TEN_PLAYERS);
                this.finalTable = true;
                Log.info("Table size fixed to 10, possibly final table in " + tableName);
            }
        }

        return this.tableRotation.toDisplaySeat(originalPosition, heroSeatNumber, maxPlayers);
    }

    private void refreshDisplay() {
        if (dummy) {
            return;
        }
        hudPanel.positionFrame();
        updateStatusText();
    }

    /**
     * Reads the colour preference as JSON and applies it to the control frame and every seat
     * frame, then repaints all seats.
     */
    public void applyBackgroundColor() {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return;
        }
        JSONObject json = new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR));
        Color color = ColorUtils.fromJson(json);
        hudPanel.setFrameBackground(color);
        for (PlayerFrame panel : seatPanels.values()) {
            panel.getFrame().setBackground(color);
            panel.refresh();
        }
        repaintSeats();
    }

    /**
     * A repeated size is a no-op, so frames are rebuilt only when the size changes. The size is
     * stored before the preferred seat is resolved. If none is configured, the method returns with
     * tableSize already updated and the existing frames left in place.
     */
    private void setTableSize(TableSize newSize) {
        if (tableSize == newSize) {
            // no point constructing frames a second time
            return;
        }
        tableSize = newSize;
        PreferredSeat tableRotation = resolvePreferredSeat(newSize, tableSource);
        if (tableRotation == null) {
            return;
        }
        setTableRotation(tableRotation);
        if (tableType == TableType.TOURNAMENTS && newSize != TableSize.TEN_PLAYERS && newSize.maxPlayers() > 0 && heroSeat > newSize.maxPlayers()
                && !tableRotation.equals(PreferredSeat.SEAT_NEGATIVE_TWO) && !tableRotation.equals(PreferredSeat.SEAT_NEGATIVE_ONE)) {
            // hero sits beyond the declared size, possibly a final table: build ten seats instead
            this.finalTable = true;
            // The recursive call cannot recurse again, because the condition excludes TEN_PLAYERS.
            setTableSize(TableSize.TEN_PLAYERS);
            return;
        }
        // Old frames are hidden and disposed before their replacements are created.
        for (PlayerFrame panel : seatPanels.values()) {
            panel.updateVisibility(false);
            panel.dispose();
        }
        Map<Integer, PlayerFrame> newPanels = new HashMap<>();
        for (int i = 1; i <= newSize.maxPlayers(); i++) {
            final PlayerFrame panel = new PlayerFrame(i, newSize, gameType, tableType == TableType.TOURNAMENTS, getActiveTableKey().getTableName(), this);
            // Dragging moves the frame and saves its position under the frame's display seat, the
            // network, and the table size and window bounds read at drag time.
            panel.setMoveListener(point -> {
                panel.moveTo(point);
                HudLayout.saveWindowPosition(panel.getFrame(), panel.getSeatNumber(), getActiveTableKey().getNetwork(), getTableSize(), getBounds());
            });
            // Initial placement only; repaintSeats later sets stats, scale and visibility.
            int seatNo = rotateSeat(i, heroSeat, newSize.maxPlayers());
            Point location = seatPointFor(seatNo, newSize.maxPlayers());
            panel.setSeatNumber(seatNo);
            panel.moveTo(location);
            newPanels.put(i, panel);
        }
        // The field is final, so the map is refilled in place rather than replaced.
        seatPanels.clear();
        seatPanels.putAll(newPanels);
    }

    /**
     * Returns true if any seat frame, or the control frame, is active.
     */
    public boolean isAnySeatVisible() {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return false;
        }
        for (PlayerFrame frame : seatPanels.values()) {
            if (frame.isActive()) {
                return true;
            }
        }
        return hudPanel.isFrameActive();
    }

    /**
     * Unregisters and disposes every seat frame, then disposes the control frame. The disposed
     * frames stay in seatPanels.
     */
    public void clearPanels() {
        WindowUtils.checkEventDispatchThread();
        if (dummy) {
            return;
        }
        for (PlayerFrame panel : seatPanels.values()) {
            panel.unregister();
            panel.dispose();
        }
        hudPanel.disposeFrame();
    }

    @NotNull
    public TableKey getActiveTableKey() {
        if (overrideTableKey != null) {
            return overrideTableKey;
        } else {
            return tableKey;
        }
    }

    /**
     * Unchanged bounds return early, so moving nothing costs no repaint. Otherwise it moves the
     * board window next to the table and repositions every seat.
     */
    public void setBounds(Rectangle newBounds) {
        if (dummy) {
            return;
        }
        if (bounds.equals(newBounds)) {
            return;
        }
        bounds = newBounds;
        hudLayer.positionNear(newBounds);
        repaintSeats();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * With panel resizing off the scale is 1. Otherwise it is the window width over 700: 1050 px
     * gives 1.5 and 350 px gives 0.5.
     */
    private float computeScale() {
        final float scale;
        if (!Preferences.getBoolean(UserDefaults.RESIZE_HUD_PANELS)) {
            scale = 1f;
        } else {
            int width = getBounds().getSize().width;
            scale = width / 700.0F;
        }
        return scale;
    }

    /**
     * The state is recorded even on a dummy HUD, which has no panel to update.
     */
    private void setState(HUDState newState) {
        hudState = newState;
        if (dummy) {
            return;
        }
        hudPanel.setState(newState);
    }

    /**
     * Requires seat frames and a visible HUD on an enabled site. The board window opens only when
     * the first board card is set. Equity is shown only if the hand went to showdown and the
     * player's summary has an all-in street. Each call starts its own one-shot Swing timer, which
     * after updateDelayMillis closes the board window and hides every seat frame.
     */
    public void updateFromHandSummary(final HandSummary handSummary) {
        final Hand hand = handSummary.getHand();
        WindowUtils.checkEventDispatchThread();
        if (seatPanels.isEmpty()) {
            return;
        }
        if (!hudVisible || HudDisabledSites.isDisabled(tableSource.getPokerNetwork())) {
            return;
        }
        if (Preferences.getBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD)) {
            Card[] board = hand.getBoard();
            boolean show = board[0] != null;
            if (show) {
                hudLayer.show(board, bounds);
            }
        }

        for (Map.Entry<Player, Cards> entry : hand.getCardsMap().entrySet()) {
            Player player = entry.getKey();
            PlayerFrame seatPanel = seatForPlayer(player);
            if (seatPanel == null) {
                continue;
            }
            boolean equityAvailable = false;
            double equityPct = 0;
            if (hand.wentToShowdown()) {
                HandPlayerSummary detailForPlayer = handSummary.getPlayerSummary(player);
                if (detailForPlayer != null && detailForPlayer.getAllInStreet() != null) {
                    equityPct = detailForPlayer.getEquityPercentage();
                    equityAvailable = true;
                }
            }
            seatPanel.showStats(entry.getValue(), equityAvailable, equityPct);
        }

        Timer timer = new Timer(updateDelayMillis, e -> {
            hudLayer.close();
            for (PlayerFrame seatPanel : seatPanels.values()) {
                seatPanel.hide();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Unlike findSeatForPlayer, this searches the frames' current stats rather than the table
     * summaries, and returns the frame itself.
     */
    @Nullable
    private PlayerFrame seatForPlayer(Player player) {
        for (PlayerFrame panel : seatPanels.values()) {
            PlayerHudSummary panelStats = panel.getStats();
            if (panelStats != null && panelStats.getPlayer().equals(player)) {
                return panel;
            }
        }
        return null;
    }

    /**
     * Priority: a user-disabled site wins, then empty data, then displaying data. With no data, if
     * a recent table has the same name, it shows the select-table prompt, but only when the status
     * is blank or still the NO_DATA message, so other messages are kept. With data, it shows
     * either the three averaged table stats or an empty status.
     */
    private void updateStatusText() {
        if (dummy) {
            return;
        }
        if (HudDisabledSites.isDisabled(tableSource.getPokerNetwork())) {
            setState(HUDState.DISABLED_BY_USER);
            String msg = Messages2.getMessage("hud.hud.manually.disabled") + ": " + tableSource.getPokerNetwork().getText();
            showStatus(msg);
            return;
        }
        if (tableState.getSummaryList().isEmpty()) {
            setState(HUDState.NO_DATA);
            Log.info("'" + windowTitle + "' table HUD setup to no data - state.");
            if (Services.getInstance().getAppRegistry() != null && Services.getInstance().getAppRegistry().getRecentTables() != null && !Services.getInstance().getAppRegistry().getRecentTables().isEmpty()) {
                Map<TableKey, ?> current = Services.getInstance().getAppRegistry().getRecentTables();
                String text = getStatusText();
                for (TableKey key : current.keySet()) {
                    // Compares with tableKey's name, falling back to tableName only when tableKey
                    // is null.
                    if (key.getTableName().equals(tableKey != null ? tableKey.getTableName() : tableName)) {
                        if (!StringUtils.isBlank(text) && !HUDState.NO_DATA.getMessage().equals(text)) {
                            return;
                        }
                        showStatus(Messages2.getMessage("hud.selecttable"));
                        return;
                    }
                }
            }
        } else {
            if (hudState == null || hudState == HUDState.NO_DATA) {
                Log.info("'" + windowTitle + "' table HUD set to displaying data - state.");
            }
            setState(HUDState.DISPLAYING_DATA);
            boolean showTableStats = Preferences.getBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD);
            if (showTableStats) {
                List<PlayerHudSummary> summaryList = tableState.getSummaryList();
                double vpip = new HudStatisticAverager().averageFirstStat(summaryList);
                double pfr = new HudStatisticAverager().averageSecondStat(summaryList);
                double af = new HudStatisticAverager().averageThirdStat(summaryList);
                NumberFormat percentFormat = NumberFormats.optionalPercentFormat(false);
                showStatus("Table " +
                        "VPiP " + percentFormat.format(vpip) + "  " +
                        "PFR " + percentFormat.format(pfr) + "  " +
                        "Agg " + percentFormat.format(af));
            } else {
                showStatus("");
            }
        }
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    /**
     * Installs the new summaries and repaints. While a manual rotation is active, incoming seats
     * are shifted so the hero stays where the user rotated them. If no summary in one of the maps
     * is marked hero, that map's hero seat stays 0, so the shift becomes the other map's hero seat
     * or its negation.
     */
    public void setTableState(@NotNull TableHudSummaries state) {
        WindowUtils.checkEventDispatchThread();
        Objects.requireNonNull(state);
        if (rotationOffset != 0 && tableState != null) {
            // keep the manual rotation: shift the new seats back by the distance the hero moved
            Map<Integer, PlayerHudSummary> currentSummaries = state.getSummaryMap();
            int targetSeat = 0;
            for (int seat : currentSummaries.keySet()) {
                PlayerHudSummary summary = currentSummaries.get(seat);
                if (summary != null && summary.isHero()) {
                    targetSeat = seat;
                    break;
                }
            }
            int currentSeat = 0;
            for (int seat : tableState.getSummaryMap().keySet()) {
                PlayerHudSummary summary = tableState.getSummaryMap().get(seat);
                if (summary != null && summary.isHero()) {
                    currentSeat = seat;
                    break;
                }
            }
            // Example: hero was at seat 3 and arrives at seat 5 on a 6-seat table: shift -2, seat 5
            // goes to 3, seat 1 to 6 + (1 - 2) = 5.
            int shift = currentSeat - targetSeat;
            if (shift != 0) {
                Map<Integer, PlayerHudSummary> newSummaries = new HashMap<>();
                // The wrap size comes from the hand's declared table, or tableSize when there is
                // no hand.
                int maxSeats = getHand() != null ? getHand().getTableDeclaration().getTableSize().maxPlayers() : tableSize.maxPlayers();
                for (int seat : currentSummaries.keySet()) {
                    int newSeat = seat + shift;
                    // Wrap-around: with 6 seats, seat 5 and shift 3 give 8 % 6 = 2; seat 2 and
                    // shift -4 give 6 + (-2) = 4.
                    if (newSeat > maxSeats) {
                        newSeat = newSeat % maxSeats;
                    } else if (seat + shift < 1) {
                        newSeat = maxSeats + newSeat;
                    }
                    newSummaries.put(newSeat, currentSummaries.get(seat));
                }
                state.setSummaryMap(newSummaries);
            }
        }
        tableState = state;
        repaintSeats();
    }

    /**
     * Same as setState, but it also shows the state's own message, as used for the fast-fold case.
     */
    private void applyState(HUDState newState) {
        setState(newState);
        if (dummy) {
            return;
        }
        hudPanel.setStatusText(newState.getMessage());
        hudPanel.positionFrame();
    }

    private void setHeroSeat(int heroSeatNumber) {
        WindowUtils.checkEventDispatchThread();
        this.heroSeat = heroSeatNumber;
    }

    private void setTableRotation(@NotNull PreferredSeat preferredSeat) {
        this.tableRotation = preferredSeat;
    }

    public Hand getHand() {
        return hand;
    }

    /**
     * The hand must be non-null. Chip type always comes from the play-money flag, and PokerStars
     * hands always set the game type. Outside position-file mode the hand also sets fast-fold,
     * table name, game type, hero seat and table size. Once finalTable is set, the size stays at
     * ten.
     */
    public void setHand(Hand hand) {
        WindowUtils.checkEventDispatchThread();
        this.hand = hand;
        this.chipType = hand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH;
        if (hand.getPokerNetwork() == PokerNetwork.POKER_STARS) {
            this.gameType = hand.getGameType();
        }
        if (!positionFileMode) {
            this.fastFold = hand.isFastFold();
            this.tableName = hand.getTableName();
            this.gameType = hand.getGameType();
            setHeroSeat(hand.findHeroSeatNumber());
            if (!finalTable) {
                setTableSize(hand.getTableDeclaration().getTableSize());
            }
        }
    }

    /**
     * Adds the summary to the shared tracker on the event thread, so all HUDs for the table see
     * it.
     */
    public void onHandSummary(final HandSummary handSummary) {
        SwingUtilities.invokeLater(() -> panelCache.add(handSummary));
    }

    /**
     * Switches to another table's key and adopts that table's most recent hand from HudController,
     * if there is one, before reloading.
     */
    public void overrideTable(TableKey tableKey) {
        Log.info("Overriding table " + this.tableKey.getTableName() + " with " + tableKey.getTableName());
        this.overrideTableKey = tableKey;
        Hand recent = HudController.getInstance().getMostRecentHand(tableKey);
        if (recent != null) {
            setHand(recent);
        }
        reloadHud();
    }

    public boolean isSharkScopeForced() {
        return sharkScopeForced;
    }

    /**
     * Reloads at once so the forced flag reaches the next summary task. disableSharkScopeForAll
     * does not reload, so turning it off takes effect on the next reload.
     */
    public void enableSharkScopeForAll() {
        sharkScopeForced = true;
        reloadHud();
    }

    public void disableSharkScopeForAll() {
        sharkScopeForced = false;
    }

    /**
     * PlayerFrame callbacks are keyed by player name. A frame shows SharkScope when forced for all
     * or when its player's name is enabled.
     */
    @Override
    public boolean shouldShow(PlayerFrame panel) {
        return sharkScopeForced || sharkScopeEnabled.containsKey(panel.getStats().getPlayer().getPlayer().getName());
    }

    @Override
    public void onShown(PlayerFrame panel) {
        String name = panel.getStats().getPlayer().getPlayer().getName();
        sharkScopeEnabled.put(name, true);
        Log.info("SharkScope search enabled for player: " + name);
    }

    @Override
    public boolean shouldHide(PlayerFrame panel) {
        // True once SharkScope data for this name has arrived through applyPlayerAction.
        return autoFetchedNames.containsKey(panel.getStats().getPlayer().getPlayer().getName());
    }

    @Override
    public void onHidden(PlayerFrame panel) {
        String name = panel.getStats().getPlayer().getPlayer().getName();
        sharkScopeEnabled.remove(name);
        Log.info("SharkScope search disabled for player: " + name);
    }

    /**
     * Nothing happens while the HUD preference is off. When SharkScope is authenticated but
     * neither full nor site access is granted, it shows NO_ACCESS with the app name and network
     * formatted in. Otherwise it loads from the position file or from the last hand.
     */
    public void reloadHud() {
        WindowUtils.checkEventDispatchThread();
        if (!Preferences.getBoolean(UserDefaults.HUD_ENABLED)) {
            return;
        }
        final PokerNetwork network = tableKey.getNetwork();
        if (AppSettings.SHARKSCOPE_AUTHENTICATED && !checkSharkScopeAllowed(network)) {
            SwingUtilities.invokeLater(() -> {
                setState(HUDState.NO_ACCESS);
                showStatus(MessageFormat.format(HUDState.NO_ACCESS.getMessage(), AppSettings.APP_NAME, network));
            });
            return;
        }
        if (positionFileMode) {
            loadPositionFileStats(positionFile);
        } else {
            loadStatsAsync(network);
        }
    }

    /**
     * Needs a hand. Fast-fold tables show a disabled state and load nothing. Every mutable field
     * is copied into finals on the event thread before submission, so the background task works on
     * one consistent snapshot; sharkScopeEnabled is passed as the live concurrent map. A failure
     * is logged and the HUD stays unchanged.
     */
    private void loadStatsAsync(final PokerNetwork pokerNetwork) {
        if (hand == null) {
            return;
        }
        if (fastFold) {
            SwingUtilities.invokeLater(() -> applyState(HUDState.DISABLED_FAST_FOLD));
            return;
        }
        updateHeaderStats(tableSize, gameType);
        final Map<Integer, Player> seatPlayers = hand.getSeatPlayerMap();
        final boolean isTournament = tableType == TableType.TOURNAMENTS;
        final String filterName = SharkScopeFilters.translateFilterName(hudPanel.getFilterName());
        final int heroSeat = hand.findHeroSeatNumber();
        final String tournamentId = hand.getTournament().getTournamentNumber();
        final Hand taskHand = hand;
        final TableSize taskTableSize = tableSize;
        final GameType taskGameType = gameType;
        final ChipType taskChipType = chipType;
        final String taskTableName = tableName;
        final boolean taskSharkScopeForced = sharkScopeForced;
        updateExecutor.submit(() -> {
            try {
                PlayerHudSummaryTask task = new PlayerHudSummaryTask(
                        seatPlayers,
                        taskHand,
                        pokerNetwork,
                        taskTableSize,
                        taskGameType,
                        isTournament,
                        tableType,
                        taskChipType,
                        false,
                        taskTableName,
                        filterName,
                        tournamentId,
                        taskSharkScopeForced,
                        sharkScopeEnabled);
                // Submitted to the database server at HIGH priority and awaited on the HUD update
                // thread.
                FutureTask<TableHudSummaries> future = DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.HIGH);
                TableHudSummaries stats = future.get();
                SwingUtilities.invokeLater(() -> {
                    setHeroSeat(heroSeat);
                    setTableRotation(tableRotation);
                    // Usually a no-op, because the size was already set from the hand; a final
                    // table stays pinned to ten seats.
                    if (!finalTable) {
                        setTableSize(tableSize);
                    } else {
                        setTableSize(TableSize.TEN_PLAYERS);
                    }
                    setTableState(stats);
                });
            } catch (InterruptedException | ExecutionException e) {
                Log.error("TableHUD error", e);
            }
        });
    }

    @Subscribe
    public void onPlayerAction(PlayerSharkScopeEvent event) {
        Object obj = event.getSharkScopeStats();
        if (!(obj instanceof SharkScopePlayerQuerySuccessResponse)) {
            return;
        }
        SharkScopePlayerQuerySuccessResponse response = (SharkScopePlayerQuerySuccessResponse) obj;
        SharkScopePlayerInfo info = response.getPlayerInfo();
        final Player player = event.getPlayer();
        SwingUtilities.invokeLater(() -> applyPlayerAction(player, info));
    }

    @Override
    public String toString() {
        return "TableHUD{" +
                "windowTitle='" + windowTitle + '\'' +
                ", tableKey=" + tableKey +
                ", mostRecentHand=" + hand +
                '}';
    }

    /**
     * Sets the header filter once per HUD. The SharkScope filter name is picked from table size
     * and game, and shown both as is and translated.
     */
    private void updateHeaderStats(TableSize size, GameType game) {
        if (headerStatsShown) {
            return;
        }
        String original = SharkScopeFilters.findFilterName(size, game);
        String translated = SharkScopeFilters.translateFilterName(original);
        hudPanel.setFilter(original, translated);
        headerStatsShown = true;
    }

    /**
     * Either full HUD access or a site-specific permission, keyed by the network's display name,
     * allows stats.
     */
    private boolean checkSharkScopeAllowed(PokerNetwork network) {
        String siteName = SharkScopeUtil.networkDisplayName(network);
        boolean hasGeneralAccess = SharkScopeService.getInstance().hasPermission(new FullHudAccess());
        boolean hasSiteSpecificAccess = SharkScopeService.getInstance().hasPermission(new ResponseException(siteName));
        return hasGeneralAccess || hasSiteSpecificAccess;
    }

    /**
     * Switches this HUD permanently to position-file mode. gameType is filled only if unset.
     * Tournaments keep their chip type, or CASH when none is set; other tables take the file's
     * chip type. setTableSize runs before heroSeat and tableRotation are taken from the file, so
     * the first placement uses the old values; the repaint after loading uses the new ones. Any
     * RuntimeException is logged.
     */
    public void applyPositionFile(PositionInfo positionInfo) {
        WindowUtils.checkEventDispatchThread();
        try {
            positionFileMode = true;
            this.positionFile = positionInfo;
            int maxseats = positionInfo.getMaxseats();
            tableName = NumberUtils2.formatTableNumber(positionInfo.getPcpTableNumber());
            if (gameType == null) {
                gameType = positionInfo.getGameType();
            }
            fastFold = positionInfo.isZoom();
            if (positionInfo.getTableType() == TableType.TOURNAMENTS) {
                if (chipType == null) {
                    this.chipType = ChipType.CASH;
                }
            } else {
                this.chipType = positionInfo.getChipType();
            }
            TableSize tableSize = TableSize.valueOf(maxseats);
            if (finalTable) {
                tableSize = TableSize.TEN_PLAYERS;
            }
            setTableSize(tableSize);
            updateHeaderStats(tableSize, positionInfo.getGameType());
            heroSeat = positionInfo.getHeroSeatNumber();
            tableRotation = tableSource.getPreferredSeat(tableSize);
            // Neither a hand nor the file gave a game type, so the HUD is disabled and no stats
            // are loaded.
            if (gameType == null) {
                hudState = HUDState.DISABLED_UNSUPPORTED_GAME_TYPE;
                showStatus(hudState.getMessage());
                Log.warning("Can't show HUD on unsupported game type: " + positionInfo.getFormat() + " " + positionInfo.getGame());
                return;
            }
            reloadHud();
        } catch (RuntimeException e) {
            Log.error(e);
        }
    }

    /**
     * Called on the event thread; the database result is awaited on the HUD update thread, so the
     * UI does not block while the stats load.
     */
    private void loadPositionFileStats(PositionInfo positionInfo) {
        String filter = hudPanel.getFilterName();
        filter = SharkScopeFilters.translateFilterName(filter);
        ImmutableMap<Integer, Player> players = buildSeatPlayers(positionInfo);
        final String tournamentId = positionInfo.getTournamentNumber();
        PlayerHudSummaryTask task = new PlayerHudSummaryTask(
                players,
                hand,
                tableSource.getPokerNetwork(),
                tableSize,
                gameType,
                tableType == TableType.TOURNAMENTS,
                tableType,
                chipType,
                fastFold,
                tableName,
                filter,
                tournamentId,
                sharkScopeForced,
                sharkScopeEnabled);
        // Submitted from the event thread; only the wait runs on the HUD update thread.
        FutureTask<TableHudSummaries> future = DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.HIGH);
        updateExecutor.submit(() -> {
            try {
                final TableHudSummaries stats = future.get();
                SwingUtilities.invokeLater(() -> {
                    setTableState(stats);
                    // Re-applies the colour preference and repaints once more after the new state
                    // is in place.
                    applyBackgroundColor();
                });
            } catch (InterruptedException | ExecutionException e) {
                Log.error(e);
            }
        });
    }

    /**
     * Only seats with a non-blank player name are included. If two entries share a seat number,
     * the later one wins before the immutable copy is made.
     */
    private ImmutableMap<Integer, Player> buildSeatPlayers(PositionInfo positionInfo) {
        Map<Integer, Player> map = new HashMap<>();
        for (PlayerSeat seatData : positionInfo.getSeats()) {
            if (StringUtils.isNotBlank(seatData.getPlayerName())) {
                Player player = new Player(tableSource.getPokerNetwork(), seatData.getPlayerName());
                map.put(seatData.getSeatNumber(), player);
            }
        }
        return ImmutableMap.copyOf(map);
    }

}
