/*
 * Manages one seat's HUD overlay: a main window holding the seated player's stats panel and a
 * cards window placed above it for mucked cards. The panel is rebuilt when the summaries or scale
 * change, when the frame goes from hidden to shown, or when a join event matches the current
 * player. Dragging only proposes a new location to the move callback, while moveFrames moves both
 * windows together. Most methods assert the event dispatch thread. The constructor registers on
 * the application event bus, so unregister must be called to stop event delivery.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.PlayerJoinedEvent;
import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.hud.HudOverlayFrame;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.base.Objects;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;
import org.jetbrains.annotations.Nullable;

public class PlayerFrame {

  /**
   * Background of the cards window; the main window instead uses the user's HUD colour preference.
   */
  public static final Color BACKGROUND_COLOR = CommunityCardsWindow.backgroundColor;

  private final HudOverlayFrame frame;
  private final MuckedCardsPanel cardsPanel;
  private final HudOverlayFrame cardsFrame;
  private final boolean tournament;
  private final int seatNumber;
  private final DragHandler dragHandler;
  private final PlayerFrameKey frameKey;
  /**
   * Null means an empty seat, which shows the no-stats panel and affects visibility.
   */
  private PlayerHudSummary summary = null;
  private PlayerHudSummary secondarySummary = null;
  /**
   * Font scale passed to panel builds and the cards panel; changing it through setScale triggers a
   * rebuild.
   */
  private float scale = 1.0f;
  /**
   * Starts equal to seatNumber but can be changed by setSeat, while seatNumber stays fixed and
   * labels the window and the no-stats panel.
   */
  private int seat;

  private final HudPanelBuilder theme = HudPanelBuilder.create();
  /**
   * Null until set, and while null a drag has no effect.
   */
  private Consumer<Point> moveCallback = null;
  private final HudVisibility owner;
  private boolean alwaysOnTop = false;

  public PlayerFrame(int seatNumber,
                     TableSize tableSize,
                     GameType gameType,
                     boolean tournament,
                     String sharedAttachWindowId,
                     HudVisibility owner,
                     boolean alwaysOnTop) {
    WindowHelper.checkEventDispatchThread();

    this.seatNumber = seatNumber;
    this.seat = seatNumber;
    this.tournament = tournament;
    this.owner = owner;
    this.alwaysOnTop = alwaysOnTop;
    // The window title shows the seat one-based, e.g. seatNumber 0 becomes "seat 1".
    this.frame = new HudOverlayFrame(
        false,
        HudColors.transparentIfDark(loadBackgroundColor()),
        "HUD Player Frame: " + sharedAttachWindowId + " seat " + (1 + seatNumber),
        alwaysOnTop);

    if (SystemUtils.IS_OS_MAC) {
      frame.setJMenuBar(MenuBars.createMenuBar());
    }

    JPanel panel = new JPanel();
    panel.setBackground(HudColors.transparentIfDark(loadBackgroundColor()));
    frame.setContentPane(panel);

    // The drag offset is added to the current location and passed on without moving the frame,
    // e.g. a frame at (100,200) dragged by (5,-3) proposes (105,197).
    DragHandler.MoveCallback cb = offset -> {
      Point location = getFrame().getLocation();
      Point newLocation = new Point(location.x + offset.x, location.y + offset.y);
      if (moveCallback != null) {
        moveCallback.accept(newLocation);
      }
    };

    this.dragHandler = new DragHandler(cb);

    this.frame.addMouseListener(dragHandler);
    this.frame.addMouseMotionListener(dragHandler);
    // The name-colour hover highlight is installed only on Windows.
    if (SystemUtils.IS_OS_WINDOWS)
      installHoverHighlight(this.frame);

    cardsPanel = new MuckedCardsPanel(true);
    cardsFrame = createCardsFrame();
    // sharedAttachWindowId becomes the table id and must be non-null because the key rejects
    // nulls.
    this.frameKey = new PlayerFrameKey(tournament ? TableType.TOURNAMENTS : TableType.RING_GAMES, gameType, tableSize, sharedAttachWindowId);

    // Registration comes last so events are only delivered to a fully built frame.
    AppEventBus.getInstance().register(this);
  }

  protected HudVisibility getOwner() {
    return owner;
  }

  @Subscribe
  public void onPlayerEvent(PlayerJoinedEvent event) {
    // Guava delivers events on the posting thread, so the check and refresh are moved onto the
    // event dispatch thread; only a join by this frame's current player triggers a rebuild.
    SwingUtilities.invokeLater(() -> {
      Player event1 = event.getPlayer();
      if (summary != null && event1.equals(summary.getPlayer().getPlayer())) {
        refreshPanel();
      }
    });
  }

  private void installHoverHighlight(JFrame f) {
    MouseAdapter hl = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        theme.setNameColor(AppConstants.HIGHLIGHT_COLOR);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        theme.setNameColor(Color.WHITE);
      }
    };
    f.addMouseListener(hl);
    f.addMouseMotionListener(hl);
  }

  public void setMoveCallback(Consumer<Point> callback) {
    this.moveCallback = callback;
  }

  /**
   * The colour is parsed from the stored JSON preference on every call.
   */
  private static Color loadBackgroundColor() {
    String colourPreference = Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR);
    JSONObject preferences = new JSONObject(colourPreference);
    return NightViewColors.colorFromJson(preferences);
  }

  /**
   * Both windows shift by the same delta, keeping their relative offset, e.g. moving the frame
   * from (100,100) to (120,90) moves cards at (105,60) to (125,50).
   */
  public void moveFrames(Point location) {
    WindowHelper.checkEventDispatchThread();

    int xDiff = location.x - frame.getX();
    int yDiff = location.y - frame.getY();
    Point cardsLocation = new Point(cardsFrame.getX() + xDiff, cardsFrame.getY() + yDiff);

    frame.setLocation(location);
    cardsFrame.setLocation(cardsLocation);
  }

  /**
   * Ignored while the main window is hidden; equity text is set only preflop, scaled by 100 and
   * formatted with one decimal place.
   */
  public void showCards(Cards cards, boolean preflop, double equity) {
    WindowHelper.checkEventDispatchThread();

    if (!frame.isVisible()) {
      return;
    }

    cardsFrame.setVisible(true);
    cardsPanel.setFontScale(scale);
    cardsPanel.setCards(cards);
    cardsPanel.setEquityVisible(preflop);
    if (preflop) {
      cardsPanel.setEquityText(NumberFormats.getPercentFormat(true, 1).format(100.0 * equity));
    }
    // Packing before reading the size makes the position below use the new card layout.
    cardsFrame.pack();

    Dimension cardsSize = cardsFrame.getSize();
    Dimension frameSize = frame.getSize();
    Point frameLocation = frame.getLocation();

    // The cards are centred horizontally above the frame with their bottom edge at its top, e.g. a
    // frame at (300,400), 200 wide, with cards 80 by 50 puts them at (360,350).
    int newCardsX = frameLocation.x + (frameSize.width - cardsSize.width) / 2;
    int newCardsY = frameLocation.y - cardsSize.height;

    cardsFrame.setLocation(newCardsX, newCardsY);
  }

  private HudOverlayFrame createCardsFrame() {
    HudOverlayFrame cardsFrame =  new HudOverlayFrame(
        false,
        BACKGROUND_COLOR,
        "Player Cards", alwaysOnTop);
    cardsFrame.setContentPane(cardsPanel);
    cardsFrame.pack();
    return cardsFrame;
  }

  public void disposeCardsFrame() {
    WindowHelper.checkEventDispatchThread();

    if (cardsFrame != null) {
      cardsFrame.setVisible(false);
      cardsFrame.dispose();
    }
  }

  public void setScale(float scale) {
    WindowHelper.checkEventDispatchThread();

    // Exact float comparison; an unchanged scale causes no rebuild.
    if (scale != this.scale) {
      this.scale = scale;
      refreshPanel();
    }
  }

  public void updateVisibility(boolean playerFramesVisible) {
    WindowHelper.checkEventDispatchThread();

    boolean currentlyVisible = frame.isVisible();
    boolean showHero = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)) != HeroStatsPreference.DONT_SHOW;
    boolean isLive = summary != null && summary.getLive();
    boolean showWarning = Preferences.getBoolean(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE);
    boolean isEmpty = summary == null;

    // Visible only when frames are globally on, the seat has a summary or the no-stats warning is
    // enabled, and it is not a live hero seat while hero stats are set to DONT_SHOW.
    boolean shouldBeVisible = playerFramesVisible && (showWarning || !isEmpty) && (showHero || !isLive);

    if (shouldBeVisible != currentlyVisible) {
      frame.setVisible(shouldBeVisible);
    }
    // A rebuild happens only on a hidden-to-shown change, and the cards window is disposed
    // whenever frames are globally hidden.
    if (shouldBeVisible && !currentlyVisible) {
      refreshPanel();
    }
    if (!playerFramesVisible) {
      disposeCardsFrame();
    }
  }

  public boolean isFrameActive() {
    WindowHelper.checkEventDispatchThread();

    return frame.isActive();
  }

  public void refreshPanel() {
    WindowHelper.checkEventDispatchThread();

    // A new handler bound to the current summaries is built on each refresh, so menus and left
    // clicks always act on what the panel shows.
    HudMouseHandler hudMouseHandler = new HudMouseHandler(this, getPlayerSummary(), getSecondarySummary());

    JPanel newPanel;
    if (summary == null) {
      newPanel = theme.buildNoStatsPanel(dragHandler, seatNumber, scale);
    } else {
      TableGroupFilter iconRule = getIconRule();
      newPanel = theme.buildPanel(summary, scale, iconRule, tournament, hudMouseHandler, dragHandler);
    }
    // The content pane is replaced rather than updated, and pack resizes the window to the new
    // panel.
    frame.setContentPane(newPanel);
    frame.pack();
  }

  /**
   * Resolved on each call from the frame key's game type and table size.
   */
  public TableGroupFilter getIconRule() {
    return IconRuleStore.matchScope(frameKey.getGameType(), frameKey.getTableSize());
  }

  public PlayerFrameKey getFrameKey() {
    return frameKey;
  }

  /**
   * Both windows are attached to the same native table window.
   */
  public void setWindowId(long parentWindowId) {
    frame.attachToTable(parentWindowId);
    cardsFrame.attachToTable(parentWindowId);
  }

  public HudOverlayFrame getFrame() {
    WindowHelper.checkEventDispatchThread();

    return frame;
  }

  public PlayerHudSummary getPlayerSummary() {
    WindowHelper.checkEventDispatchThread();

    return summary;
  }

  public PlayerHudSummary getSecondarySummary() {
    WindowHelper.checkEventDispatchThread();

    return secondarySummary;
  }

  public void setPlayers(@Nullable PlayerHudSummary summary, @Nullable PlayerHudSummary secondarySummary) {
    WindowHelper.checkEventDispatchThread();

    // Uses null-tolerant equality on the primary summary only, so a changed secondary summary
    // alone is ignored.
    if (Objects.equal(summary, this.summary)) {
      return;
    }

    this.summary = summary;
    this.secondarySummary = secondarySummary;
    refreshPanel();

    if (summary == null) {
      return;
    }

    // If the shared popup stays open, is visible and shows this same player at this same table
    // key, it is re-shown with the new summaries; any mismatch or missing value stops here.
    HudPopupFrameController instance = HudPopupFrameController.getInstance();
    if (!instance.isStaysOpen()) {
      return;
    }
    if (!instance.isVisible()) {
      return;
    }

    PlayerFrameKey currentGameInfo = instance.getCurrentGameInfo();
    PlayerHudSummary currentPlayer = instance.getCurrentPlayer();
    if (currentPlayer == null) {
      return;
    }

    SeatedPlayer thatPlayer = currentPlayer.getPlayer();
    if (thatPlayer == null || currentGameInfo == null) {
      return;
    }

    if (!thatPlayer.equals(summary.getPlayer())) {
      return;
    }

    if (!currentGameInfo.equals(this.getFrameKey())) {
      return;
    }

    // A null event is passed because this refresh is not triggered by a mouse action.
    instance.showForPlayer(
        null,
        summary,
        secondarySummary,
        this.getIconRule(),
        currentGameInfo);
  }

  /**
   * Disposes both windows but does not leave the event bus; call unregister as well.
   */
  public void disposeFrames() {
    WindowHelper.checkEventDispatchThread();

    frame.dispose();
    cardsFrame.dispose();
  }

  public int getSeat() {
    return seat;
  }

  public void setSeat(int seat) {
    this.seat = seat;
  }

  /**
   * After this, onPlayerEvent no longer receives join events.
   */
  public void unregister() {
    AppEventBus.getInstance().unregister(this);
  }
}
