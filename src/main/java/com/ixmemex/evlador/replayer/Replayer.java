/*
 * Replays one parsed hand step by step for a ReplayerPanel view. The position is the stage, a
 * count of how many actions from the HandReplayModel's list have been shown. Each pot, stack, bet
 * and fold query is recomputed by scanning the actions up to that stage. Changing the stage fires
 * a "stage" property change to listeners. HUD data per seat comes from PlayerHudFactory, either
 * synchronously or on a SwingWorker, and is swapped into a volatile map under a lock. setHand must
 * come first, since most methods read the model.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerTable;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Preconditions;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.model.TableSize;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class Replayer {

  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );
  private final ReplayerPanel view;

  /**
   * Actions already shown: 0 is before the first action, and actions.size() is the end of the
   * hand.
   */
  private int stage = 0;

  private boolean hudEnabled = false;
  private boolean showAtHandStart = Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_AT_HAND_START);
  private HandReplayModel state = null;

  /**
   * Volatile so readers that don't take the lock still see the latest map set by either refresh
   * path.
   */
  private volatile Map<Integer, PlayerHudSummary> playerHuds = new HashMap<>();
  /**
   * Left at 0 when no seat in the hand holds the hero.
   */
  private int heroSeat = 0;
  private int playbackSpeed = 1;
  private int hudScale = 1;
  private boolean loading = false;

  private final String defaultDescription = "";
  private final Object lock = new Object();

  public Replayer(ReplayerPanel view) {
    this.view = view;
  }

  public Hand getHand() {
    if (state == null) {
      return null;
    } else {
      return state.getHand();
    }
  }

  /**
   * Resets the stage and model, finds the hero's seat, then asks for HUDs, which load only while
   * the HUD is enabled.
   */
  public void setHand(Hand hand) {
    Objects.requireNonNull(hand);

    stage = 0;
    setState(new HandReplayModel(hand));
    heroSeat = 0;
    for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
      if (seatPlayer.getPlayer().equals(hand.getHero())) {
        heroSeat = seatPlayer.getSeatNumber();
        break;
      }
    }

    refreshHuds();
    // With SharkScope in use, a timer fires once after 12 seconds and toggles the HUD off and on,
    // which triggers another reload.
    if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {

      // Refresh the HUDs once more after a delay.
      final Timer timer = new Timer(12000, new RefreshListener());
      timer.start();

    }
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public boolean isLoading() {
    return loading;
  }

  public List<ReplayerAction> getActions() {
    return state.getActions();
  }

  public String getPlayerDescription(final Player seatPlayer) {
    return state.getPosition(seatPlayer);
  }

  public Map<Integer, PlayerHudSummary> getPlayerHuds() {
    return playerHuds;
  }

  public int getHeroSeat() {
    return heroSeat;
  }

  public int getStage() {
    return stage;
  }

  /**
   * Ignored when no hand is loaded. The allowed range includes actions.size(), and any value
   * outside it throws IllegalArgumentException. PropertyChangeSupport skips equal old and new
   * values, so setting the same stage notifies no one.
   */
  public void setStage(final int newStage) {
    if (state == null) {
      return;
    }
    final List<ReplayerAction> actions = state.getActions();

    Objects.requireNonNull(actions);
    Preconditions.checkArgument(newStage >= 0 && newStage <= actions.size());

    final int oldStage = stage;
    stage = newStage;
    propertyChangeSupport.firePropertyChange("stage", oldStage, newStage);
  }

  public void addListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Returns the stage just after the street's first action, so setStage shows that action. For
   * example, if the first flop action is at index 4 the result is 5. Returns -1 when the street
   * has no action.
   */
  public int indexOfStreet(final Street street) {
    for (int i = 0; i < state.getActions().size(); i++) {
      if (state.getActions().get(i).getStreet() == street) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * At the final stage this is true whatever streets the hand reached; otherwise the street of the
   * last shown action decides.
   */
  public boolean isOnFlopOrLater() {
    if (getStage() == getActions().size()) {
      return true;
    }
    final Street street = getCurrentStreet();
    final EnumSet<Street> streets = EnumSet.of(Street.FLOP, Street.RIVER, Street.TURN, Street.POSTPLAY);
    return streets.contains(street);
  }

  public boolean isOnTurnOrLater() {
    if (getStage() == getActions().size()) {
      return true;
    }
    final Street street = getCurrentStreet();
    final EnumSet<Street> streets = EnumSet.of(Street.RIVER, Street.TURN, Street.POSTPLAY);
    return streets.contains(street);
  }

  public boolean isOnRiverOrLater() {
    if (getStage() == getActions().size()) {
      return true;
    }
    final Street street = getCurrentStreet();
    final EnumSet<Street> streets = EnumSet.of(Street.RIVER, Street.POSTPLAY);
    return streets.contains(street);
  }

  /**
   * At stage 3 this reads the action at index 2.
   */
  public Street getCurrentStreet() {
    if (getStage() == 0) {
      return Street.PREFLOP;
    }
    final ReplayerAction action = getActions().get(getStage() - 1);
    return action.getStreet();
  }

  public Player getPlayerAt(int seat) {
    return state.getSeatPlayers().get(seat);
  }

  /**
   * The value is unboxed, so a seat with no stack entry throws NullPointerException.
   */
  public long getStack(int seat) {
    return state.getRemainingStacks().get(state.getSeatPlayers().get(seat));
  }

  public int getButtonSeat() {
    // find out seat of button
    for (SeatPlayer seatPlayer : state.getHand().getSeatPlayer()) {
      if (seatPlayer.getPosition() == Position.BUTTON) {
        return seatPlayer.getSeatNumber();
      }
    }

    return -1;
  }

  /**
   * An empty seat is never in the hand. A seated player stays in until one of their FOLDS actions
   * has been shown, matched by name.
   */
  public boolean isSeatInHand(int seat) {
    Player player = getPlayerAt(seat);
    if (player == null) {
      return false;
    }

    boolean result = true;
    List<ReplayerAction> actions = getActions();
    for (int i = 0; i < getStage(); i++) {
      ReplayerAction action = actions.get(i);
      if (player.getName().equals(action.getPlayerName())) {
        if (action.getActionType() == ReplayerActionType.FOLDS) {
          result = false;
          break;
        }
      }
    }

    return result;
  }

  /**
   * The pot is the ante total plus every seated player's stake on the four betting streets so far.
   * WINS actions sit on POSTPLAY, so the pot is not reduced once it is awarded.
   */
  public long getPot() {
    long pot = state.getAnteTotal();

    for (final Player player : state.getSeatPlayers().values()) {
      pot += getStreetContribution(player, Street.PREFLOP);
      pot += getStreetContribution(player, Street.FLOP);
      pot += getStreetContribution(player, Street.TURN);
      pot += getStreetContribution(player, Street.RIVER);
    }

    return pot;
  }

  /**
   * For example, a remaining stack of 1000, 300 put in preflop and 600 won gives 1300.
   */
  public long getProfit(int seat) {
    final Player player = getPlayerAt(seat);
    long profit = getStack(seat);
    profit -= getStreetContribution(player, Street.PREFLOP);
    profit -= getStreetContribution(player, Street.FLOP);
    profit -= getStreetContribution(player, Street.TURN);
    profit -= getStreetContribution(player, Street.RIVER);
    profit += getWinnings(player);
    return profit;
  }

  /**
   * A RAISES_TO amount replaces the running total as the player's whole bet on the street, while
   * other actions add to it. For example, post 50, raise to 300, then call 200 gives 500.
   */
  private long getStreetContribution(final Player player, final Street street) {
    long result = 0;

    List<ReplayerAction> actions = getActions();
    for (int i = 0; i < getStage(); i++) {
      final ReplayerAction action = actions.get(i);

      if (action.getStreet() != street) {
        continue;
      }

      if (player.getName().equals(action.getPlayerName())) {
        if (action.getActionType() == ReplayerActionType.RAISES_TO) {
          result = action.getAmount();
        } else {
          result += action.getAmount();
        }
      }
    }

    return result;
  }

  /**
   * This stays 0 until a WINS action on POSTPLAY has been shown.
   */
  private long getWinnings(final Player player) {
    long result = 0;

    List<ReplayerAction> actions = getActions();
    for (int i = 0; i < getStage(); i++) {
      final ReplayerAction action = actions.get(i);

      if (action.getStreet() != Street.POSTPLAY) {
        continue;
      }

      if (player.getName().equals(action.getPlayerName())) {
        if (action.getActionType() == ReplayerActionType.WINS) {
          result += action.getAmount();
        }
      }
    }

    return result;
  }

  /**
   * Works the same way as getStreetContribution for one seat and street, but skips actions with no
   * player name and WINS actions.
   */
  public long getStreetBet(final int seat, final Street streetFilter) {
    final List<ReplayerAction> actions = getActions();
    final Player player = getPlayerAt(seat);

    long result = 0;

    for (int i = 0; i < getStage(); i++) {
      final ReplayerAction action = actions.get(i);

      if (action.getStreet() != streetFilter) {
        continue;
      }

      if (action.getPlayerName() == null) {
        continue;
      }

      if (!action.getPlayerName().equals(player.getName())) {
        continue;
      }

      if (action.getActionType() == ReplayerActionType.WINS) {
        continue;
      }

      if (action.getActionType() == ReplayerActionType.RAISES_TO) {
        result = action.getAmount();
      } else {
        result += action.getAmount();
      }
    }

    return result;
  }

  public void goToEnd() {
    setStage(state.getActions().size());
  }

  public void goToStart() {
    setStage(0);
  }

  public boolean isAtEnd() {
    return getStage() == state.getActions().size();
  }

  /**
   * Tournament hands never report a player as sitting out.
   */
  public boolean isSittingOut(Player player) {
    if (state.getHand().isTournament()) {
      return false;
    }
    for (SeatPlayer seatPlayer : state.getHand().getSeatPlayer()) {
      if (seatPlayer.getPlayer().equals(player) && seatPlayer.isSittingOut()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Starts an asynchronous reload that repaints the view when it finishes.
   */
  private void refreshHuds() {
    final Hand hand = getHand();
    if (hand == null) {
      return;
    }
    if (!hudEnabled) {
      return;
    }
    buildTableInfo(hand);
    reloadHuds(true);
  }

  /**
   * Blocks the caller while all HUDs are built. A failure is logged and the previous map is
   * returned.
   */
  public Map<Integer, PlayerHudSummary> refreshPlayerHuds() {
    final Hand hand = getHand();
    final PokerTable tableInfo = buildTableInfo(hand);
    try {
      synchronized (lock) {
        playerHuds = PlayerHudFactory.createPlayerHuds(hand, tableInfo);
      }
    } catch (Exception ex) {
      Log.error("Cannot get player statistics: " + ex.getMessage());
    }
    return playerHuds;
  }

  /**
   * Builds HUDs on a worker thread and installs them in done(), which Swing runs on the event
   * dispatch thread. The view is updated only when refresh is true. A failed build is logged and
   * leaves the old map in place.
   */
  public void reloadHuds(final boolean refresh) {
    final Hand hand = getHand();
    if (hand == null) {
      return;
    }
    final PokerTable tableInfo = buildTableInfo(hand);
    new SwingWorker<Map<Integer, PlayerHudSummary>, Void>() {
      protected Map<Integer, PlayerHudSummary> createHuds() {
        return PlayerHudFactory.createPlayerHuds(hand, tableInfo);
      }

      @Override
      protected void done() {
        try {
          synchronized (lock) {
            playerHuds = get();
          }
          if (refresh) {
            view.updateHud();
            view.repaint();
          }
        } catch (InterruptedException | ExecutionException e) {
          Log.error(e);
        }
      }

      @Override
      protected Map<Integer, PlayerHudSummary> doInBackground() {
        return createHuds();
      }
    }.execute();
  }

  /**
   * The chip type comes from the play-money flag, and -1 is passed as the last argument.
   */
  public PokerTable buildTableInfo(final Hand hand) {
    return PokerTable.getOrCreate(
      hand.getTableName(),
      hand.getTableType(),
      hand.getTableDeclaration().getTableSize(),
      hand.getPokerNetwork(),
      hand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH,
      hand.isFastFold(),
      hand.getTableDeclaration().getGameType(),
      -1
    );
  }

  public boolean isHudEnabled() {
    return hudEnabled;
  }

  public void setHudEnabled(boolean hudEnabled) {
    this.hudEnabled = hudEnabled;
    refreshHuds();
    view.updateHud();
    view.repaint();
  }

  public boolean isShowAtHandStart() {
    return showAtHandStart;
  }

  public void setShowAtHandStart(boolean showAtHandStart) {
    this.showAtHandStart = showAtHandStart;
  }

  public HandReplayModel getState() {
    return state;
  }

  public void setState(HandReplayModel state) {
    this.state = state;
  }

  public int getActionCount() {
    return getActions().size();
  }
  
  public int getPlaybackSpeed() {
    return playbackSpeed;
  }

  public void setPlaybackSpeed(int playbackSpeed) {
    this.playbackSpeed = playbackSpeed;
  }

  public int getHudScale() {
    return hudScale;
  }

  public void setHudScale(int hudScale) {
    this.hudScale = hudScale;
  }

  /**
   * Eight-player tables map to the nine-player size and five-player tables to the six-player size;
   * other sizes pass through. A null hand, declaration or size throws NullPointerException.
   */
  public static TableSize getDisplayTableSize(final Hand hand) {
    Objects.requireNonNull(hand);
    TableDeclaration declaration = hand.getTableDeclaration();
    Objects.requireNonNull(declaration);
    TableSize tableSize = declaration.getTableSize();
    Objects.requireNonNull(tableSize);
    if (tableSize == TableSize.EIGHT_PLAYERS) {
      return TableSize.NINE_PLAYERS;
    } else if (tableSize == TableSize.FIVE_PLAYERS) {
      return TableSize.SIX_PLAYERS;
    }
    return tableSize;
  }

  /**
   * On the event dispatch thread, disables the HUD and re-enables it half a second later, forcing
   * a reload. It then stops its own timer so it fires once.
   */
  class RefreshListener implements ActionListener {

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      SwingUtilities.invokeLater(() -> {
        setHudEnabled( false);
        try {
          Thread.sleep(500);
        } catch (Exception e) {
          // ignore
        }
        setHudEnabled(true);
        Log.info("Refreshed replayer HUDs.");
      });
      ((Timer) actionEvent.getSource()).stop();
    }
  }

}
