/*
 * Holds the replay state of one hand for a replayer panel: the loaded hand model, the current
 * stage, the hero seat and the per-seat HUD statistics. The stage counts the actions already
 * played, from 0 up to the action count. setStage fires a "stage" property change for listeners,
 * and the street, pot and stack queries build a ReplayerCursor from the hand model at that stage.
 * HUD maps are built either synchronously or on a SwingWorker and are assigned under hudLock. A
 * one-shot timer started by loadHand turns the HUD off and on again to force a refresh. Most
 * getters dereference handData, so loadHand must run first.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.Table;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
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

public class HandReplayerModel {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final HandReplayerPanel replayer;

    /**
     * Number of actions already replayed: 0 is before the first action, and the action count means
     * the end of the hand.
     */
    private int stage = 0;
    private boolean hudEnabled = false;
    private boolean showAtHandStart = Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_AT_HAND_START);

    /**
     * Stays null until loadHand runs; getHand and setStage check for this, and most other
     * accessors do not.
     */
    private ReplayerHandModel handData = null;
    // Volatile to allow minimal synchronization, used in concurrent modification.
    private volatile Map<Integer, PlayerHudSummary> hudStats = new HashMap<>();

    /**
     * Stays 0 when the hero matches no seat.
     */
    private int heroSeat = 0;
    private int speedFactor = 1;
    private int stepSize = 1;

    /**
     * Backing field for setCardsVisible and isCardsVisible.
     */
    private boolean refreshPending = false;
    private final String blankText = "";
    /**
     * Guards each replacement of hudStats by fetchHudStats and by the worker's done().
     */
    private final Object hudLock = new Object();



    public HandReplayerModel(HandReplayerPanel replayer) {
        this.replayer = replayer;
    }

    public Hand getHand() {
        if (handData == null) return null;
        return handData.getHand();
    }
    public void loadHand(Hand hand) {
        Objects.requireNonNull(hand);
        // The stage is reset by direct assignment, so no "stage" event fires for the new hand.
        stage = 0;
        setHandData(new ReplayerHandModel(hand));
        heroSeat = 0;
        // The first seat whose player equals the hero wins.
        for  (SeatPlayer seatPlayer2: hand.getSeatPlayer())
        {
            if (seatPlayer2.getPlayer().equals(hand.getHero()))
            {
                heroSeat = seatPlayer2.getSeatNumber();
                break;
            }
        }


        refreshHudsIfEnabled();

        // Each call starts its own 12-second timer. RefreshTimerListener stops its timer after the
        // first tick, so each timer gives one refresh.
        if (AppConstants.REFRESH_REPLAYER_HUDS || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            Timer t = new Timer(12000, new RefreshTimerListener());
            t.start();
        }

    }

    public void setCardsVisible(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public boolean isCardsVisible() {
        return refreshPending;
    }

    public List<ReplayerAction> getActions() {
        return handData.getActions();
    }

    public String getPlayerLabel(Player player) {
        return handData.getPosition(player);
    }

    public boolean isSittingOut(Player player) {
        // Tournament hands always report false. Otherwise any seat entry for the player that is
        // sitting out gives true.
        if (handData.getHand().isTournament()) return false;
        for  (SeatPlayer seatPlayer: handData.getHand().getSeatPlayer())
        {
            if (seatPlayer.getPlayer().equals(player) )
            {
                if (seatPlayer.isSittingOut()) return true;
                }
        }
        return false;
    }

    private void refreshHudsIfEnabled() {
        Hand hand = getHand();
        // This does nothing while no hand is loaded or the HUD is off. The table built next is
        // discarded, because refreshHudsAsync builds its own.
        if (hand == null) return;
        if (!hudEnabled) return;
        buildStatsFilter(hand);
        refreshHudsAsync(true);
    }



    /**
     * Builds the HUD map on the calling thread. If building fails, the error is logged and the
     * previous map is returned unchanged.
     */
    public Map<Integer, PlayerHudSummary> fetchHudStats () {
        Hand hand = getHand();
        Table table = buildStatsFilter(hand);

        try {
            synchronized (hudLock) {
                hudStats = PlayerHudBuilder.buildHuds(hand, table);
            }

        } catch (Exception e) {
            Log.error("Cannot get player statistics: " + e.getMessage());
        }



        return hudStats;
    }

    /**
     * Calculates HUDs asynchronously and (when calculated), calls the replayer to refresh.
     *
     * @param refreshPanels true if the replayer's panels must be refreshed
     */
    public void refreshHudsAsync(boolean refreshPanels) {


        // The hand and the table are captured here, on the caller's thread, so the worker builds
        // HUDs for the hand that was current at this call even if another hand is loaded later.
        Hand hand = getHand();
        if (hand == null) return;
        Table table = buildStatsFilter(hand);
        SwingWorker<Map<Integer, PlayerHudSummary>, Void> worker = new SwingWorker<Map<Integer, PlayerHudSummary>, Void>() {


            protected Map<Integer, PlayerHudSummary> computeHuds() {
                return PlayerHudBuilder.buildHuds (hand, table);
            }

            @Override
            protected void done() {
                // done() runs on the event dispatch thread. get() rethrows a background failure as
                // an ExecutionException, which is logged here and leaves hudStats as it was.
                try {
                    // Swap in the new HUD map under the lock.
                    synchronized (hudLock) {
                        hudStats = get();
                    }
                    // Panels are repainted only when the caller asked for it; a call with false
                    // just replaces the map.
                    if (refreshPanels) {
                        replayer.refreshPlayerPanels();
                        replayer.repaint();
                    }
                } catch (InterruptedException | ExecutionException ex) {
                    Log.error("Fetch HUD data error", ex);
                }
            }

            @Override
            protected Map<Integer, PlayerHudSummary> doInBackground() {
                return computeHuds();
            }
        };
        worker.execute();
    }

    /**
     * The table is keyed by name, type, size, network, chip type (PLAY_MONEY for play-money hands,
     * otherwise CASH), the fast-fold flag and the game type, with -1 passed as the last argument.
     */
    public Table buildStatsFilter(Hand hand) {
        return Table.getOrCreate(
                hand.getTableName(),
                hand.getTableType(),
                hand.getTableDeclaration().getTableSize(),
                hand.getPokerNetwork(), hand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH,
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
        refreshHudsIfEnabled();
        // Panels repaint straight away with the current map. An async build started above repaints
        // them again when its result arrives.
        replayer.refreshPlayerPanels();
        replayer.repaint();
    }

    public boolean isShowAtHandStart() {
        return showAtHandStart;
    }

    public void setShowAtHandStart(boolean showAtHandStart) {
        this.showAtHandStart = showAtHandStart;
    }

    public ReplayerHandModel getHandData() {
        return handData;
    }

    public void setHandData(ReplayerHandModel handData) {
        this.handData = handData;
    }

    public int getActionCount() {
        return getActions().size();
    }

    public int getSpeedFactor() {
        return speedFactor;
    }

    /**
     * Stores its argument as speedFactor, which getSpeedFactor returns.
     */
    public void setStartStreet(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    public int getStepSize() {
        return stepSize;
    }

    /**
     * Stores its argument as stepSize, which getStepSize returns.
     */
    public void setStartAction(int stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Maps an eight-player table to the nine-player layout and a five-player table to the
     * six-player layout; every other size is returned unchanged. A null hand, table declaration or
     * size throws NullPointerException.
     */
    public static TableSize getDisplayTableSize(Hand hand) {
        Objects.requireNonNull(hand);
        TableDeclaration td = hand.getTableDeclaration();
        Objects.requireNonNull(td);
        TableSize tableSize = td.getTableSize();
        Objects.requireNonNull(tableSize);

        if (tableSize == TableSize.EIGHT_PLAYERS) {
            return TableSize.NINE_PLAYERS;
        } else if (tableSize == TableSize.FIVE_PLAYERS) {
            return TableSize.SIX_PLAYERS;
        }
        return tableSize;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        // A call made before any hand is loaded is ignored.
        if (handData == null) return;

        Objects.requireNonNull(handData.getActions());

        // A stage outside 0..action count throws IllegalArgumentException. PropertyChangeSupport
        // fires the event only when the old and new values differ.
        Preconditions.checkArgument(stage >= 0 && stage <= handData.getActions().size());
        final int oldValue = this.stage;
        this.stage = stage;
        propertyChangeSupport.firePropertyChange("stage", oldValue, stage);
    }

    public void addStageListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Returns the stage just after the first action of the street. For example, if the first FLOP
     * action has index 5, the result is stage 6. The result is -1 when the street never occurs.
     */
    public int findStageIndex(Street street) {
        for (int i = 0; i < handData.getActions().size(); i++) {
            if (handData.getActions().get(i).getStreet() == street) {
                return i + 1;
            }
        }
        return -1;
    }

    public boolean isAtFlopOrLater() {
        // At the end of the hand this is always true, even for a hand that ended preflop;
        // otherwise the street of the last played action decides.
        if (getStage() == getActions().size()) {
            return true;
        } else {
            Street currentStreet = getCurrentStreet();
            return EnumSet.of(Street.FLOP, Street.RIVER, Street.TURN, Street.POSTPLAY).contains(currentStreet);
        }
    }

    public boolean isAtTurnOrLater() {
        if (getStage() == getActions().size()) {
            return true;
        } else {
            Street currentStreet = getCurrentStreet();
            return EnumSet.of(Street.RIVER, Street.TURN, Street.POSTPLAY).contains(currentStreet);
        }
    }

    public boolean isAtRiverOrLater() {
        if (getStage() == getActions().size()) {
            return true;
        } else {
            Street currentStreet = getCurrentStreet();
            return EnumSet.of(Street.RIVER, Street.POSTPLAY).contains(currentStreet);
        }
    }

    /**
     * Stage 0 gives PREFLOP; any other stage gives the street of action stage-1. For example,
     * stage 3 reads the action at index 2.
     */
    public Street getCurrentStreet() {
        if (getStage() == 0) {
            return Street.PREFLOP;
        } else {
            return getActions().get(getStage() - 1).getStreet();
        }
    }

    public Player getPlayerAt(int seat) {
        return handData.getPlayersBySeat().get(seat);
    }

    public long getPlayerStack(int seat) {
        // Looks up the player seated at the seat, then that player's stack in the hand model.
        return handData.getStacks().get(handData.getPlayersBySeat().get(seat));
    }

    public boolean isSeatInHand(int i) {
        // A fresh cursor is built at the current stage on every call; nothing is cached between
        // calls.
        final ReplayerCursor replayerCursor = buildHandState();
        return replayerCursor.isInHand(i);
    }

    private ReplayerCursor buildHandState() {
        return new ReplayerCursor(handData, getStage());
    }

    public long getTotalPot() {
        return buildHandState().getTotalPot();
    }

    /**
     * Returns the cursor's remaining stack for seat i at the current stage.
     */
    public long getSeatBet(int i) {
        ReplayerCursor replayerCursor = buildHandState();

        return replayerCursor.getRemainingStack(i);

    }

    public long getStreetContribution(int i, Street street) {
        ReplayerCursor replayerCursor = buildHandState();
        return replayerCursor.getBetAmount((i), street);
    }

    public void goToEnd() {
        setStage(handData.getActions().size());
    }

    public void goToStart() {
        setStage(0);
    }

    public boolean isAtEnd() {
        return getStage() == handData.getActions().size();
    }

    public int getHeroSeat () {
        return heroSeat;
    }

    public int getButtonSeat () {
        // Returns the first seat whose position is BUTTON, or -1 if no seat has it.
        for (SeatPlayer seatPlayer : handData.getHand().getSeatPlayer())
        {
            if (seatPlayer.getPosition() == Position.BUTTON)
                return seatPlayer.getSeatNumber();
        }
        return -1;
    }

    public Map<Integer, PlayerHudSummary> getHudStats() {
        return hudStats;
    }

    /**
     * Refreshes the HUD once, 12 seconds after loadHand, by switching it off and on again.
     * Switching it back on starts a fresh async build through refreshHudsIfEnabled.
     */
    class RefreshTimerListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // The toggle runs on the event dispatch thread. That includes the 500 ms pause between
            // the off and on steps, and an interrupt during the pause is ignored.
            SwingUtilities.invokeLater(() -> {
                if (!hudEnabled) return;
                setHudEnabled(false);
                try {
                    Thread.sleep(500);
                } catch (Exception e1) {
                }
                setHudEnabled(true);
                Log.info("Refreshed replayer HUDs.");


            });

            ((Timer) e.getSource()).stop();
        }
    }





}
