/*
 * Consumer thread for the import pipeline: it takes ImportTasks off a blocking queue and executes
 * each one with itself as the callback target. Tasks report results through onHand and
 * onTournamentSummary. These post a parse event on the app event bus and pass listeners an
 * IntFlagPair of the source id and a flag, which is true for a tournament summary and false for a
 * hand.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.TournamentParsedEvent;
import com.ixmemex.evlador.importer.ImportTask;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

public class HandConsumer extends Thread {

    private final BlockingQueue<ImportTask> queue;
    private final List<Consumer<? super IntFlagPair>> listeners = new ArrayList<>();

    /**
     * Only this class waits on this monitor and nothing notifies it, so each wait lasts the full 5
     * seconds unless the thread is interrupted.
     */
    private final Object maintenanceLock = new Object();

    public HandConsumer(BlockingQueue<ImportTask> queue) {
        super("Hand Consumer");
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The task is taken before the maintenance check, so it is held rather than lost
                // until the flag clears.
                final ImportTask task = this.queue.take();
                // Blocks the queue while a database maintenance operation runs, checking the flag
                // every 5 seconds.
                while (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
                    synchronized (maintenanceLock) {
                        Log.info("Database maintenance operation in progress, suspending hand insertions.");
                        maintenanceLock.wait(5000);
                    }
                }
                task.execute(this);
            } catch (InterruptedException e) {
                //noinspection DuplicateStringLiteralInspection
                Log.info("HandConsumer interrupted - exiting");
                // Exceptions other than InterruptedException are not caught here and also end the
                // thread.
                break;
            }
        }
    }

    public void onTournamentSummary(int sid, TournamentSummary summary) {
        AppEventBus.getInstance().post(new TournamentParsedEvent(summary));
        notifyListeners(new IntFlagPair(sid, true));
    }

    private void notifyListeners(IntFlagPair flagPair) {
        for (final Consumer<? super IntFlagPair> listener : listeners) {
            listener.accept(flagPair);
        }
    }

    public void addListener(Consumer<IntFlagPair> listener) {
        listeners.add(listener);
    }

    /**
     * Appends to the same list as addListener, but also accepts consumers of a supertype of
     * IntFlagPair.
     */
    public void addConsumer(Consumer<? super IntFlagPair> consumer) {
        listeners.add(consumer);
    }

    public void onHand(Integer sid, Hand hand, File file) {
        AppEventBus.getInstance().post(new HandParsedEvent(hand, file));
        // A null sid still posts the event but skips the listeners.
        if (sid != null) {
            notifyListeners(new IntFlagPair(sid, false));
        }
    }

}
