/*
 * Decides whether one parsed hand may be stored, stores it on the database thread and passes the
 * resulting id to the HandConsumer. With hand tracking off, over the SharkScope import limit, or
 * on a network the SharkScope ticket excludes, the consumer gets a null id instead. Real-money
 * hands that exceed the stakes limit of a limited edition or an enabled preference flag are
 * dropped with a warning and never reach the consumer. Outside those modes, and in the SharkScope
 * edition, no stakes limit applies.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.ImportLimitReachedEvent;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.CustomAccess;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.SmallStakesChecker;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.SmallStakesCheckerSelector;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class HandImportTask extends ImportTask {
    private final Hand hand;
    private final File file;

    private final boolean tadqqEnabled;
    private final boolean testDetailsEnabled;

    public HandImportTask(final Hand hand, final File file) {
        // Both flags are read once, when the task is built, so later preference changes do not
        // affect this task.
        this.tadqqEnabled = Preferences.getBoolean(UserDefaults.TADQQSST);
        this.testDetailsEnabled = Preferences.getBoolean(UserDefaults.TESTDET);

        this.hand = hand;
        this.file = file;
    }

    public Hand getHand() {
        return hand;
    }

    @Override
    public void execute(final HandConsumer handConsumer) {
        try {
            boolean isHandTrackingEnabled = Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED);
            if (!isHandTrackingEnabled) {
                handConsumer.onHand(null, hand, file);
                return;
            }

            if (!hand.isPlayMoney() && (AppConstants.SMALL_STAKES_EDITION || tadqqEnabled || testDetailsEnabled || AppConstants.MICRO_STAKES_EDITION)) {

                if (hand.isTournament() && !AppConstants.SHARKSCOPE_EDITION) {

                    // New verification using tournament properties
                    GameProperties gameProperties = hand.getProperties();
                    if (gameProperties != null) {
                        final Object property = gameProperties.get(GameProperties.Key.TOURNAMENT_BUY_IN);
                        if (property != null) {
                            // A property that is not a Long throws ClassCastException here, which
                            // the outer catch logs, and the hand is not passed on.
                            Long buyInInCents = (Long) property;

                            // Buy-ins are in cents: under the micro limit 1000 passes and 1100 is
                            // rejected; otherwise the cap is 3000, so 2500 passes and 3100 is
                            // rejected. Rejected hands return without calling the consumer.
                            if ((AppConstants.MICRO_STAKES_EDITION || testDetailsEnabled) && buyInInCents > 1000) {
                                Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Micro Stakes limited up to $11 dollar buy-in tournaments.");
                                return;
                            }

                            if (buyInInCents > 3000) {
                                Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Small Stakes limited up to $30 dollar buy-in tournaments.");
                                return;
                            }
                        }

                    }

                    // This second check, on the buy-in parsed from the raw text, runs after the
                    // first, so a tournament must pass both.
                    SmallStakesChecker smallStakesChecker = SmallStakesCheckerSelector.getSmallStakesChecker(hand.getPokerNetwork());
                    if (smallStakesChecker != null) {
                        long buyInInCents = smallStakesChecker.getBuyInCents(hand.getHandHistoryText());

                        if ((AppConstants.MICRO_STAKES_EDITION || testDetailsEnabled) && buyInInCents > 1000) {
                            Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Micro Stakes limited up to $10 dollar buy-in tournaments.");
                            return;
                        }

                        if (buyInInCents > 3000) {
                            Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Small Stakes limited up to $30 dollar buy-in tournaments.");
                            return;
                        }
                    }
                } else if (!AppConstants.SHARKSCOPE_EDITION) {
                    // Hand is ring game, check stakes of table
                    long bigBlindAmount = hand.getBigBlindAmount();

                    // Unlike the tournament checks, the micro cap here ignores the test-details
                    // flag. Example: a big blind of 25 fails this cap of 10 in the micro stakes
                    // edition, but passes the general cap of 100 elsewhere.
                    if (AppConstants.MICRO_STAKES_EDITION && bigBlindAmount > 10) {
                        Log.warning("Not processing this ring games hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Micro Stakes limited up to $0.05/$0.10 tables.");
                        return;
                    }

                    if (bigBlindAmount > 100) {
                        Log.warning("Not processing this ring games hand: " + hand.getHandNumber() + " from table: " + hand.getTableName() + ", Small Stakes limited up to $0.5/$1.00 tables.");
                        return;
                    }
                }
            }

            if (isImportLimitReached(hand.getPokerNetwork())) {
                handConsumer.onHand(null, hand, file);
                return;
            } else if (AppConstants.SHARKSCOPE_EDITION) {
                String shortNetworkName = SharkScopeHttp.networkName(hand.getPokerNetwork());

                SharkScopeController sharkScopeController = SharkScopeController.getInstance();
                SharkScopeUserInfo userInfo = sharkScopeController.getUserInfo();
                if (userInfo != null && !userInfo.allowsNetworkViaTicket(shortNetworkName)) {
                    handConsumer.onHand(null, hand, file);
                    return;
                }
            }


            // future.get blocks this thread until the database thread has inserted or found the
            // hand, so the consumer sees the stored id.
            final Callable<Integer> callable = () -> BaseTable.getOrInsertHand(hand);
            final Future<Integer> future = DatabaseServer.getInstance().submitCallable(callable);
            Integer handId = future.get();
            // A negative id, which the log treats as a deleted hand, is skipped without calling
            // the consumer; a null id is still passed on.
            if (handId != null && handId < 0) {
                Log.info("Skipping a deleted hand insertion: " + hand.getHandNumber());
            } else {
                handConsumer.onHand(handId, hand, file);
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(new InterruptedException());
        } catch (Exception e) {
            Log.error("Hand: " + hand.toString());
            Log.error(e);
        }
    }

    /**
     * True only in the SharkScope edition, outside demo mode, without full or per-network custom
     * access, and when the stale flag is set or at least 100 hands are stored. Example: at 99
     * hands it returns false; at 100 it sets the stale flag, warns, posts ImportLimitReachedEvent
     * and returns true, and later calls answer from the flag without a query.
     */
    private boolean isImportLimitReached(PokerNetwork pokerNetwork) {
        if (!AppConstants.SHARKSCOPE_EDITION) {
            return false;
        }

        final SharkScopeController controller = SharkScopeController.getInstance();
        if (DemoMode.isDemo() || controller.hasPermission(new FullHandTrackerAccess())) {
            return false;
        }

        if (controller.hasPermission(new CustomAccess(SharkScopeHttp.networkName(pokerNetwork)))) {
            return false;
        }

        if (controller.isStale()) {
            return true;
        }

        boolean result = false;
        try {
            final Callable<Boolean> callable = () -> {
                HandStatisticsQuery query = HandStatisticsQuery.getInstance();
                Integer handCount = query.countHands();
                // A null count fails on unboxing; that failure, like an interrupted wait, is
                // logged and leaves result false, so the hand is imported.
                return handCount >= 100;
            };
            final Future<Boolean> future = DatabaseServer.getInstance().submitCallableWithPriority(callable, DatabaseTaskPriority.HIGH);
            result = future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.error(e);
        }

        if (result) {
            controller.setStale(true);
            Log.warning("Reached import limit of 100 hands. Upgrade to a SharkScope gold subscription to remove this limit.");
            AppEventBus.getInstance().post(new ImportLimitReachedEvent());
            return true;
        }

        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast checks nothing at run time, and T is inferred as an unchecked type at
        // the call site; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
