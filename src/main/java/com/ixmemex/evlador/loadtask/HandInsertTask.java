/*
 * Decides whether one parsed hand is stored and tells the consumer the outcome. When tracking is
 * off, the import limit is reached or the account lacks the hand's network, the consumer gets a
 * null id and nothing is written. Otherwise HandRecorder runs on the database server and the
 * consumer gets its id. Interruption reaches the caller; other failures are only logged with the
 * hand.
 */
package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.database.HandRecorder;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableResizedEvent;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeAccount;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeUtil;
import com.ixmemex.evlador.sharkscope.ValidationException;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

public class HandInsertTask extends LoadTask
{

    private final Hand hand;
    private final File file;

    public HandInsertTask(Hand hand, File file)
    {
        this.hand = hand;
        this.file = file;
    }

    @Override
    @SneakyThrows
    public void load(final HandConsumer executionContext)
    {
        try
        {
            // The three checks below share one outcome: onHand with a null id, so the consumer
            // still sees the hand but it is not stored.
            if (!Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED))
            {
                executionContext.onHand(null, hand, file);
                return;
            }

            if (reachedImportLimit(hand.getPokerNetwork()))
            {
                executionContext.onHand(null, hand, file);
                return;
            }

            if (AppSettings.SHARKSCOPE_AUTHENTICATED)
            {
                String networkArgument = SharkScopeUtil.networkDisplayName(hand.getPokerNetwork());
                // check permission to import hands from this network
                SharkScopeAccount sharkScopeAccount = SharkScopeService.getInstance().getUserInfo();
                // A null account skips this check and lets the hand through.
                if (sharkScopeAccount != null && !sharkScopeAccount.allowsTicketNetwork(networkArgument))
                {
                    executionContext.onHand(null, hand, file);
                    return;
                }
            }

            Callable<Integer> callable = () -> HandRecorder.recordHand(hand);
            // get() blocks until the low-priority insert has run; a failure inside recordHand
            // arrives as ExecutionException and is logged below.
            Integer handId = DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.LOW).get();
            if (handId != null && (handId < 0)) {
                Log.info("Skipping a deleted hand insertion: " + hand.getHandNumber());
            } else {
                executionContext.onHand(handId, hand, file);
            }
        }
        catch (InterruptedException e) { //NOSONAR
            // load declares no checked exceptions, so @SneakyThrows lets this checked
            // InterruptedException reach the caller, unlike other exceptions, which are only
            // logged.
            throw new InterruptedException();
        }
        catch (Exception e)
        {
            Log.error("Hand: " + hand.toString());
            Log.error(e);
        }
    }


    /**
     * Returns true once an authenticated account without full or per-network access has 100 or
     * more stored hands: 99 gives false, 100 gives true. Unauthenticated users are never limited.
     * The service's busy flag makes a hit sticky, so later calls return true without querying the
     * database.
     */
    private boolean reachedImportLimit(PokerNetwork pokerNetwork)
    {
        if (!AppSettings.SHARKSCOPE_AUTHENTICATED)
        {
            return false;
        }

        SharkScopeService sharkScopeService = SharkScopeService.getInstance();

        if (sharkScopeService.hasPermission(new FullHandTrackerAccess()))
        {
            return false;
        }

        String networkArgument = SharkScopeUtil.networkDisplayName(pokerNetwork);

        if (sharkScopeService.hasPermission(new ValidationException(networkArgument)))
        {
            return false;
        }

        if (sharkScopeService.isBusy()) {
            return true;
        }

        boolean reached = false;

        try
        {
            Callable<Boolean> callable = () -> StatisticsQueries.getInstance().countHands() >= 100;
            // Runs at high priority because this thread waits on it; if the count fails, reached
            // stays false and the hand is imported.
            reached = DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.HIGH).get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            Log.error(e);
        }

        if (reached)
        {
            sharkScopeService.setBusy(true);
            Log.warning("Reached import limit of 100 hands. Upgrade to a SharkScope gold subscription to remove this limit.");
            AppEventBus.getInstance().post(new TableResizedEvent());
            return true;
        }

        return false;
    }
}
