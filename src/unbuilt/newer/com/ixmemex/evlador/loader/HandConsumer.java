/*
 * A single consumer thread takes import tasks from the shared queue and executes them one at a
 * time, passing itself so that a task can call notifyHand or notifyTournamentSummary. While the
 * database maintenance preference is set, it holds the task it has already taken and checks again
 * every five seconds. Each notification posts an event on the application bus and then calls the
 * registered consumers in order on this thread.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.TournamentParsedEvent;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.importer.ImportTask;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

public class HandConsumer extends Thread{

    private final BlockingQueue<ImportTask> q;
    private final List<Consumer<HandNotification>> consumers = new ArrayList<>();

    private final Object maintenanceLock = new Object();

    public HandConsumer(BlockingQueue<ImportTask> q) {
        super("Hand Consumer");
        this.q = q;
    }

    @Override
    public void run() {
        long lastTime = System.currentTimeMillis();
        // Loops until interrupted; any other exception thrown by a task is not caught here and
        // ends the thread.
        while (true) {
            try {
                ImportTask task = q.take();
                // Logs the queue size at most every two seconds, and checks only when a task
                // arrives.
                if (System.currentTimeMillis() - lastTime > 2000) {
                    Log.info("Hand consumer queue size: " + q.size());
                    lastTime = System.currentTimeMillis();
                }

                if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
                    do {
                        synchronized (maintenanceLock) {
                            Log.info("Database maintenance operation in progress, suspending hand insertions.");
                            // Nothing shown notifies maintenanceLock, so this is a five-second
                            // pause between preference checks.
                            maintenanceLock.wait(5000);
                        }
                    } while (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS));
                }

                task.execute(this);

            } catch (InterruptedException ex) {
                Log.info("HandConsumer interrupted - exiting");
                return;
            }
        }
    }

    public void notifyTournamentSummary(int id, TournamentSummary tournamentSummary) {
        AppEventBus.getInstance().post(new TournamentParsedEvent(tournamentSummary));
        dispatch(new HandNotification(id, true));
    }

    private void dispatch(HandNotification notification) {
        for (Consumer<HandNotification> consumer : consumers) {
            consumer.accept(notification);
        }
    }

    public void addConsumer(Consumer<HandNotification> consumer) {
        consumers.add(consumer);
    }

    public void notifyHand(Integer handId, Hand hand, File file) {
        AppEventBus.getInstance().post(new HandParsedEvent(hand, file));

        // A hand without a database id still posts its event, but no consumer is notified.
        if (handId != null) {
            dispatch(new HandNotification(handId, false));
        }
    }
}
