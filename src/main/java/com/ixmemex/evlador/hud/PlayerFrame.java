/*
 * Manages one seat's HUD: an undecorated stats frame and a separate cards frame placed above it.
 * refresh rebuilds the stats frame's content from the current PlayerHudSummary, the scale and the
 * icon rule set for this table's game type and size. When no summary is set, it builds a no-stats
 * panel instead. A drag does not move the frame directly; the drag handler passes the requested
 * location to the move listener, and moveTo then shifts both frames together. The instance
 * registers with AppEventBus when it is built, unregister removes it, and most methods check that
 * they run on the event dispatch thread.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.PlayerEvent;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.hud.UndecoratedFrame;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.ColorUtils;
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
   * The cards frame uses the same colour as the MuckedCardsWindow background.
   */
  public static final Color borderColor = MuckedCardsWindow.backgroundColor;

  private final UndecoratedFrame frame;
  private final MuckedCardsPanel cardsPanel;
  private final JFrame cardsFrame;
  private final boolean tournament;
  /**
   * Zero-based seat position, shown as seatIndex+1 in the frame title and passed to the no-stats
   * panel. It never changes, while seatNumber starts equal to it and can be changed separately.
   */
  private final int seatIndex;
  private final MouseDragHandler dragHandler;
  private final PlayerFrameKey frameKey;
  /**
   * Null means no player is assigned: refresh then shows the no-stats panel, and updateVisibility
   * treats the seat as empty.
   */
  private PlayerHudSummary stats = null;
  private float scale = 1;
  private int seatNumber;
  private final HudRenderer theme = HudRenderer.create();
  /**
   * Receives the location a drag asks for. It stays null until setMoveListener is called, and
   * while it is null a drag has no effect.
   */
  private Consumer<Point> moveListener = null;
  private final PlayerFrameListener listener;

  public PlayerFrame(final int seatIndex, final TableSize tableSize, final GameType gameType, final boolean tournament,
                     final String tableId, final PlayerFrameListener listener) {
    WindowUtils.checkEventDispatchThread();

    this.seatIndex = seatIndex;
    this.seatNumber = seatIndex;
    this.tournament = tournament;
    this.listener = listener;

    // The background colour is read from the preferences only here, when the frame is built.
    this.frame = new UndecoratedFrame(false, loadBackgroundColor(), "HUD Player Frame: " + tableId + " seat " + (seatIndex+1));
    if (SystemUtils.IS_OS_MAC) {
      this.frame.setJMenuBar(MenuBars.createMenuBar());
    }

    final JPanel contentPane = new JPanel();
    contentPane.setBackground(loadBackgroundColor());
    frame.setContentPane(contentPane);

    // Computes the target as the frame's current location plus the drag offset; for example, a
    // frame at (200,300) dragged by (4,-3) asks for (204,297). Moving the frame is left to the
    // listener.
    final MouseDragHandler.DragCallback callback = panDelta -> {
      final Point originalLocation = getFrame().getLocation();
      final Point newLocation = new Point(originalLocation.x + panDelta.x, originalLocation.y + panDelta.y);
      if (PlayerFrame.this.moveListener != null) {
        PlayerFrame.this.moveListener.accept(newLocation);
      }
    };
    dragHandler = new MouseDragHandler(callback);
    frame.addMouseListener(dragHandler);
    frame.addMouseMotionListener(dragHandler);

    // The hover highlight on the player name is added only on Windows.
    if (SystemUtils.IS_OS_WINDOWS) {
      addHoverHighlight(frame);
    }

    cardsPanel = new MuckedCardsPanel(true);
    // cardsPanel must exist before this call, because createCardsFrame installs it as the cards
    // frame's content.
    cardsFrame = createCardsFrame();

    frameKey = new PlayerFrameKey(tournament ? TableType.TOURNAMENTS : TableType.RING_GAMES, gameType, tableSize, tableId);

    // Registering lets onPlayerEvent receive player events; unregister undoes this.
    AppEventBus.getInstance().register(this);
  }

  protected PlayerFrameListener getListener() {
    return listener;
  }

  @Subscribe
  public void onPlayerEvent(final PlayerEvent event) {
    // The event may arrive off the event dispatch thread, so the check and the refresh are moved
    // onto that thread. stats is read there too, so a summary cleared in the meantime is seen as
    // null.
    SwingUtilities.invokeLater(() -> {
      final Player player = event.getPlayer();
      if (stats == null) {
        return;
      }
      // Only an event for the player in this seat rebuilds the panel.
      if (player.equals(stats.getPlayer().getPlayer())) {
        refresh();
      }
    });
  }

  private void addHoverHighlight(final JFrame frame) {
    final MouseAdapter mouseAdapter = new MouseAdapter() {

      @Override
      public void mouseEntered(MouseEvent e) {
        theme.setNameColor(Color.YELLOW);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        theme.setNameColor(Color.WHITE);
      }
    };
    frame.addMouseListener(mouseAdapter);
    frame.addMouseMotionListener(mouseAdapter);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setMoveListener(final Consumer<Point> handler) {
    this.moveListener = handler;
  }

  /**
   * The preference must hold a colour as JSON; a malformed value makes the JSONObject constructor
   * throw, and then the frame cannot be built.
   */
  private static Color loadBackgroundColor() {
    final String colorJson = Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR);
    return ColorUtils.fromJson(new JSONObject(colorJson));
  }

  /**
   * Moves the cards frame by the same offset as the stats frame, so it keeps its place relative to
   * it. dX and dY must be taken before setLocation changes the frame's position. For example,
   * moving the frame from (200,300) to (210,290) shifts a cards frame at (180,250) to (190,240).
   */
  public void moveTo(final Point location) {
    WindowUtils.checkEventDispatchThread();

    final int dX = location.x - frame.getX();
    final int dY = location.y - frame.getY();
    final Point cardsFrameNewLocation = new Point(cardsFrame.getX() + dX, cardsFrame.getY() + dY);
    frame.setLocation(location);
    cardsFrame.setLocation(cardsFrameNewLocation);
  }

  /**
   * Does nothing while the stats frame is hidden. Otherwise it shows the cards frame, fills it in,
   * and packs it so that its size is known before placing it. equity is a fraction that is
   * multiplied by 100 before formatting.
   */
  public void showStats(final Cards cards, final boolean isAllIn, final double equity) {
    WindowUtils.checkEventDispatchThread();

    if (!frame.isVisible()) {
      return;
    }

    cardsFrame.setVisible(true);

    cardsPanel.setScale(scale);
    cardsPanel.setCards(cards);
    cardsPanel.setEquityVisible(isAllIn);
    if (isAllIn) {
      cardsPanel.setEquity(NumberFormats.percentFormat(true, 1).format(equity * 100.0));
    }
    cardsFrame.pack();
    final Dimension cardsFrameSize = cardsFrame.getSize();
    final Dimension frameSize = frame.getSize();
    final Point frameLocation = frame.getLocation();
    // Centres the cards frame horizontally just above the stats frame. For a frame at (200,300)
    // that is 120 wide, with a cards frame of 80×40: x = 200 + (120-80)/2 = 220 and y = 300-40 =
    // 260.
    final Point location = new Point(frameLocation.x + (frameSize.width - cardsFrameSize.width) / 2,
      frameLocation.y - cardsFrameSize.height);
    cardsFrame.setLocation(location);
  }

  private JFrame createCardsFrame() {
    final UndecoratedFrame frame = new UndecoratedFrame(false, borderColor, "Player Cards");
    frame.setContentPane(cardsPanel);
    frame.pack();
    return frame;
  }

  /**
   * Hides and disposes only the cards frame; the stats frame's visibility is handled by
   * updateVisibility.
   */
  public void hide() {
    WindowUtils.checkEventDispatchThread();

    if (cardsFrame != null) {
      cardsFrame.setVisible(false);
      cardsFrame.dispose();
    }
  }

  /**
   * The float comparison is exact, so any different value triggers a full refresh.
   */
  public void setScale(float scale) {
    WindowUtils.checkEventDispatchThread();

    if (scale == this.scale) {
      return;
    }
    this.scale = scale;
    refresh();
  }

  /**
   * The stats frame should show only when all of these hold: the table window is active,
   * HudController has player panels enabled, there is a player or the no-stats message is enabled,
   * and the seat is not the hero's while the hero preference is DONT_SHOW.
   */
  public void updateVisibility(final boolean siActiveWindow) {
    WindowUtils.checkEventDispatchThread();

    final boolean isVisibleNow = frame.isVisible();
    final HeroStatsPreference hpref = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE));
    final boolean showHeroStats = hpref != HeroStatsPreference.DONT_SHOW;
    final boolean isHeroPlayer = (stats != null && stats.isHero());
    final boolean showNoStatsMessage = Preferences.getBoolean(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE);
    final boolean isAnyPlayerInFrame = stats != null;
    final boolean shouldBeVisible = siActiveWindow && (showNoStatsMessage || isAnyPlayerInFrame) &&
        HudController.getInstance().isShowPlayerPanels() && (showHeroStats || !isHeroPlayer);
    if (shouldBeVisible != isVisibleNow) {
      frame.setVisible(shouldBeVisible);
    }
    // The content is rebuilt when the frame becomes visible, so it reflects any changes made while
    // it was hidden.
    if (shouldBeVisible && !isVisibleNow) {
      refresh();
    }
    // An inactive table window also hides the cards frame, which the stats frame's setVisible call
    // does not cover.
    if (!siActiveWindow) {
      hide();
    }
  }

  public boolean isActive() {
    WindowUtils.checkEventDispatchThread();
    return frame.isActive();
  }

  /**
   * Replaces the whole content pane and repacks, so the frame's size follows the new panel. A new
   * mouse handler and game filter are created on each call.
   */
  public void refresh() {
    WindowUtils.checkEventDispatchThread();

    final PlayerHudMouseHandler mouseHandler = new PlayerHudMouseHandler(this, getStats());
    final JPanel contentPane;
    if (stats == null) {
      contentPane = theme.buildNoStatsPanel(dragHandler, seatIndex, scale);
    } else {
      final GameFilter gameFilter = buildGameStats();
      contentPane = theme.buildPanel(stats, scale, gameFilter, tournament, mouseHandler, dragHandler);
    }
    frame.setContentPane(contentPane);
    frame.pack();
  }

  /**
   * Looks up the icon rule set for the game type and table size held in the frame key.
   */
  public GameFilter buildGameStats() {
    return IconRuleManager.findRuleSetFor(frameKey.getGameType(), frameKey.getTableSize());
  }

  public PlayerFrameKey getFrameKey() {
    return frameKey;
  }

  public UndecoratedFrame getFrame() {
    WindowUtils.checkEventDispatchThread();
    return frame;
  }

  public PlayerHudSummary getStats() {
    WindowUtils.checkEventDispatchThread();
    return stats;
  }

  /**
   * A summary equal to the current one is ignored, which avoids a rebuild. After a change, the
   * popup is shown again with the new stats only when all of these hold: the popup controller
   * keeps its popup open, the popup is visible, and its current hand and context belong to this
   * player and this frame key.
   */
  public void setStats(@Nullable final PlayerHudSummary stats) {
    WindowUtils.checkEventDispatchThread();

    if (Objects.equal(stats, this.stats)) {
      return;
    }
    this.stats = stats;
    refresh();

    // Clearing the summary only refreshes the frame and leaves the popup as it is.
    if (stats == null) {
      return;
    }

    final HudPopupFrameController hudPopupFrameController = HudPopupFrameController.getInstance();
    if (!hudPopupFrameController.isStaysOpen()) {
      return;
    }
    if (!hudPopupFrameController.isPopupVisible()) {
      return;
    }
    final PlayerFrameKey context = hudPopupFrameController.getCurrentPlayerContext();
    final PlayerHudSummary currentHand = hudPopupFrameController.getCurrentHand();
    if (currentHand == null) {
      return;
    }
    final SeatedPlayer currentHandPlayer = currentHand.getPlayer();
    if (currentHandPlayer == null || context == null) {
      return;
    }
    if (!currentHandPlayer.equals(stats.getPlayer())) {
      return;
    }
    if (!context.equals(getFrameKey())) {
      return;
    }
    final GameFilter gameFilter = buildGameStats();
    hudPopupFrameController.showForPlayer(null, stats, gameFilter, context);
  }

  /**
   * Disposes both frames but leaves the event bus registration, which unregister removes.
   */
  public void dispose() {
    WindowUtils.checkEventDispatchThread();

    frame.dispose();
    cardsFrame.dispose();
  }

  public int getSeatNumber() {
    return seatNumber;
  }

  /**
   * Changes only seatNumber; seatIndex keeps its value from construction.
   */
  public void setSeatNumber(final int seatNumber) {
    this.seatNumber = seatNumber;
  }

  public void unregister() {
    AppEventBus.getInstance().unregister(this);
  }
}
